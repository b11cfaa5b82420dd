/*
 * Lets the user pick service menu items from an expandable list and, in edit mode, returns the
 * chosen ids to the caller. setupContent reads the customer, the preselected id list and the edit
 * flag from the intent, then builds ServiceMenuSelectListAdapter. A toggle group filters the list
 * by the codes "12" (mens), "11" (ladies), favorite or any. Its first check comes from the
 * customer's gender code or a saved preference, and the search box from onCreateOptionsMenu
 * filters the same adapter. The OK button returns the same selectedIdList object that was handed
 * to the adapter.
 */
package au.com.alrirex.activity.service

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ExpandableListView
import androidx.appcompat.widget.SearchView
import au.com.alrirex.BaseApplication
import au.com.alrirex.activity.BaseActivity
import au.com.alrirex.db.entity.Customer
import com.google.android.material.button.MaterialButtonToggleGroup
import app.util.AppPreferences
import app.util.LogUtil
import app.util.PackageUtil
import net.alrirex.tapbiz.R

class ServiceMenuSelectActivity : BaseActivity() {
    private val tag: String = "ServiceMenuSelectActivity"

    enum class SelectionMode {
        multiple, single
    }

    private var customer: Customer? = null
    private var selectedIdList = ArrayList<Int>()
    private var editMode = false
    /**
     * Passed to the adapter constructor used in single mode, and -1 when no item is selected.
     */
    private var singleSelectedId = -1  // for single mode
    /**
     * Decides which adapter constructor is used and whether the type filter row is hidden outside
     * edit mode.
     */
    private var selectionMode = SelectionMode.multiple

    // view
    private lateinit var adapter: ServiceMenuSelectListAdapter
    private var searchView: SearchView? = null

    override fun setupContent() {
        // UI
        setTitle(R.string.service_menu)
        setContentView(R.layout.service_menu_select)

        if (BaseApplication.tablet) {
            // Same tablet sizing as the goods list: 0.65 of the screen width on xlarge screens and
            // 0.75 otherwise.
            val width = (BaseApplication.screenWidth * if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) 0.65 else 0.75).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // get data from intent
        customer = intent.getSerializableExtra("customerEntity") as Customer?
        selectedIdList = intent.getIntegerArrayListExtra("selectedIdList") ?: ArrayList<Int>()
        editMode = intent.getBooleanExtra("editMode", false)

        val typeSegment = findViewById<MaterialButtonToggleGroup>(R.id.type_segment)!!
        val expList = findViewById<ExpandableListView>(R.id.serviceMenuListView)!!

        // UI adjust
        // hide the type filter unless editing, in multiple mode
        if (!editMode && selectionMode == SelectionMode.multiple) {
            typeSegment.visibility = View.GONE
        }

        // click listener
        typeSegment.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                val args = arrayOf<Any>(checkedId == R.id.mens, checkedId == R.id.ladies)
                LogUtil.logDebugFormat(tag, "service type changed men:%b ladies:%b ", *args)
                val sma = expList.expandableListAdapter as ServiceMenuSelectListAdapter
                val type = when (checkedId) {
                    R.id.mens -> "12"
                    R.id.ladies -> "11"
                    else -> {
                        AppPreferences.setServiceDefaultFavorite(checkedId == R.id.favorite)
                        null
                    }
                }
                // The adapter is read back from the list, so it must be set before the first
                // check() call below, or this cast would fail.
                sma.applyFilter(type, checkedId == R.id.favorite)

                // Groups are expanded again after every filter change so the filtered items are
                // visible.
                for (i in 0 until sma.groupCount) {
                    expList.expandGroup(i)
                }
                searchView?.setQuery(null, false)
            }
        }

        adapter = if (selectionMode == SelectionMode.multiple)
            ServiceMenuSelectListAdapter(this, selectedIdList, editMode)
        else
            ServiceMenuSelectListAdapter(this, singleSelectedId)

        expList.setAdapter(adapter)
        val check = findViewById<Button>(R.id.mens)!!
        val flip = findViewById<Button>(R.id.ladies)!!


        // hide mens and ladies, or preselect the customer's type
        repeat@ while (true) {
            if (PackageUtil.isTapGroomApp()) {
                check.visibility = View.GONE
                flip.visibility = View.GONE
                break@repeat
            }
            if (customer != null) {
                if ("12" == customer!!.genderCode) {
                    typeSegment.check(R.id.mens)
                    break@repeat
                }
            }
            if (customer != null) {
                if ("11" == customer!!.genderCode) {
                    typeSegment.check(R.id.ladies)
                }
            }
            break@repeat
        }

        // if men or ladies is not checked, select favorite or any depending on a preference
        if (typeSegment.checkedButtonId != R.id.mens && typeSegment.checkedButtonId != R.id.ladies) {
            typeSegment.check(if (AppPreferences.isServiceDefaultFavorite()) R.id.favorite else R.id.any)
        }

        // expand the list
        repeat(adapter.groupCount) {
            expList.expandGroup(it)
        }

        // set cancel button visibility
        val cancelButton = findViewById<Button>(R.id.button_cancel)!!
        // Cancel is offered only in edit mode; outside it, OK just closes the screen.
        cancelButton.visibility = if (editMode) View.VISIBLE else View.GONE
        cancelButton.setOnClickListener { finish() }

        // OK button
        findViewById<Button>(R.id.button_ok)!!.setOnClickListener {
            // Only edit mode returns selectedIdList with RESULT_OK; otherwise the screen finishes
            // without a result, and the caller sees RESULT_CANCELED.
            if (editMode) {
                val resultIntent = Intent()
                resultIntent.putExtra("selectedIdList", selectedIdList)
                setResult(Activity.RESULT_OK, resultIntent)
            }
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // Find the searchView
        val item = menu?.findItem(R.id.action_search)
        searchView = item?.actionView as SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                LogUtil.logDebugFormat(tag, "filter newText enter : %s", newText)
                // Search text is applied through the adapter's own filter, on top of whichever
                // type button is checked; changing the type button clears the query.
                adapter.filter.filter(newText)
                LogUtil.logDebugFormat(tag, "filter expand list # %d ", newText.length)
                return true
            }
        })

        return true
    }
}
