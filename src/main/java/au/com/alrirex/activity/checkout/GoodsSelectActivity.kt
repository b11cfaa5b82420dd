/*
 * Shows the goods master list in an expandable list so the user can pick one item, which goes back
 * to the caller as the activity result. setupContent loads the goods, optionally narrowed by the
 * "taxRateId" extra, and hands them to GoodsExpandableAdapter. Two kinds of filtering act on that
 * adapter's filter: the All/Favorite toggle, whose choice is saved in AppPreferences, and the
 * search box built in onCreateOptionsMenu. The toggle and the search text share one filter, so
 * picking a toggle button clears any search text.
 */
package au.com.alrirex.activity.checkout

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
import au.com.alrirex.db.entity.Goods
import com.google.android.material.button.MaterialButtonToggleGroup
import app.db.mgr.GoodsMasterMgr
import app.util.AppPreferences
import app.util.LogUtil
import net.alrirex.tapbiz.R
import app.ui.stylist.GoodsExpandableAdapter

class GoodsSelectActivity : BaseActivity() {
    private val tag = "GoodsSelectActivity"

    private lateinit var gmListAdapter: GoodsExpandableAdapter
    private var searchView: SearchView? = null

    override fun setupContent() {
        // UI
        setTitle(R.string.goods)
        setContentView(R.layout.goods_master_list)

        if (BaseApplication.tablet) {
            // On tablets the window is narrowed to a share of the screen width, for example 1200 ×
            // 0.65 = 780 px on an xlarge screen and 1200 × 0.75 = 900 px on other tablet sizes;
            // the height stays full.
            val width = (BaseApplication.screenWidth * if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE) 0.65 else 0.75).toInt()
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // filtering
        val taxRateId = intent.getIntExtra("taxRateId", -1)
        // A missing extra reads as -1, which means no tax-rate restriction, so every goods row is
        // loaded.
        val gmList = if (taxRateId != -1) {
            GoodsMasterMgr.findByTaxRateId(taxRateId)
        } else {
            GoodsMasterMgr.findAll()
        }

        LogUtil.logDebug(tag, "gmList size() " + gmList.size)

        val expList = findViewById<ExpandableListView>(R.id.GoodsListView)!!
        gmListAdapter = GoodsExpandableAdapter(this, gmList, expList)
        expList.setAdapter(gmListAdapter)
        expList.setTextFilterEnabled(true)


        val filterSegment = findViewById<MaterialButtonToggleGroup>(R.id.filter_segment)!!
        // Only the button being checked acts; the matching uncheck callback for the other button
        // is ignored. Favorite sets the filter to commission-only, and the choice is stored as the
        // next default.
        filterSegment.addOnButtonCheckedListener { group, checkedId, isChecked ->
            if (isChecked) {
                // searchView stays null until onCreateOptionsMenu has run, so this clear and the
                // clearFocus below only take effect once the menu exists.
                searchView?.setQuery(null, false)
                val gmm = gmListAdapter.filter as GoodsExpandableAdapter.ItemFilter
                gmm.setCommissionOnly(checkedId == R.id.filter_favorite)
                AppPreferences.setGoodsDefaultFavorite(checkedId == R.id.filter_favorite)
            }

        }
        // Checking a button here fires the listener above, which applies the saved All/Favorite
        // default before the groups are expanded.
        filterSegment.check(if (AppPreferences.isGoodsDefaultFavorite()) R.id.filter_favorite else R.id.filter_all)

        // expand
        for (i in 0 until gmListAdapter.groupCount) {
            expList.expandGroup(i)
        }

        // focus
        searchView?.clearFocus()
        expList.requestFocus()

        // action
        expList.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val gm = gmListAdapter.getChild(groupPosition, childPosition) as Goods
            val resultIntent = Intent()
            resultIntent.putExtra("goodsMaster", gm)
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            false
        }

        // cancel
        val cancelButton = findViewById<Button>(R.id.button_cancel)!!
        // Cancel finishes without calling setResult, so the caller gets Activity.RESULT_CANCELED
        // and no goods.
        cancelButton.setOnClickListener(View.OnClickListener { finish() })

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
                // Each keystroke re-runs the adapter's filter with the full query text, on top of
                // the commission-only setting chosen with the toggle.
                gmListAdapter.filter.filter(newText)
                LogUtil.logDebugFormat(tag, "filter expand list # %d ", newText.length)
                return true
            }
        })

        return true
    }


}
