/*
 * Shows the tip bookings held by the hosting VelviNixActivity. The user can filter them by stylist
 * and by settled state, sort them by column, tick rows to mark them settled or unsettled, and
 * export the shown rows to CSV. refreshView reads the activity's tipList, applies the stylist
 * filter and then the segment filter, and passes the result with a ListMode to the adapter; that
 * mode decides which row cells show, matching the headers set in the fragment. The adapter owns
 * the shown list and a position-keyed map of ticked rows, which every new list and every sort
 * clears. The settle button saves through BookingMgr and then asks the activity to refresh all
 * pages.
 */
package velvinix

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.opencsv.CSVWriter
import app.db.mgr.BookingMgr
import app.ui.WidgetUtil
import app.ui2.BaseFragment
import app.util.AppConstants
import app.util.DateFormatter
import app.util.LogUtil
import app.util.FileUtil
import app.util.FormatUtil
import au.com.alrirex.BaseApplication
import au.com.alrirex.activity.TermDataActivity
import au.com.alrirex.activity.TermDataActivity.RefreshTarget
import au.com.alrirex.activity.account.PaymentReviewActivity
import au.com.alrirex.activity.account.VelviNixActivity
import au.com.alrirex.db.entity.Booking
import au.com.alrirex.util.widget.StylistSpinner
import com.beardedhen.androidbootstrap.FontAwesomeText
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import net.alrirex.tapbiz.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Collections
import java.util.Date
import java.util.Locale

class VelviNixListFragment : BaseFragment() {
    private lateinit var stylistSpinner: StylistSpinner
    private lateinit var tipMainList: ListView
    private lateinit var tipTypeSegment: MaterialButtonToggleGroup
    private lateinit var settleButton: MaterialButton
    private lateinit var checkBoxHeader: LinearLayout
    private lateinit var directHeader: TextView
    private lateinit var settledHeader: TextView
    private lateinit var selectAllCheckBox: CheckBox
    private lateinit var listAdapter: VelviNixDetailListAdapter

    /**
     * Builds a header row plus one row per shown tip, writes them to a CSV file in the cache
     * directory and hands that file to WidgetUtil.shareFile.
     */
    private fun exportCsv() {
        // startDate and endDate only feed the file name. The rows come from the adapter, so the
        // CSV holds exactly what the list shows, in its current sort order.
        val productList = (activity as VelviNixActivity?)!!.startDate
        val directProductList = (activity as VelviNixActivity?)!!.endDate

        val dataList = arrayListOf<Array<String?>>()
        dataList.add(
            arrayOf(
                getString(R.string.date),
                getString(R.string.customer),
                getString(R.string.stylist),
                getString(R.string.tip),
                getString(R.string.direct),
                getString(R.string.payment)
            )
        )

        val formatter = DateFormatter("yyyy-MM-dd HH:mm", Locale.US)
        // Each row fills the six header columns. The direct column is YES when tipType equals
        // PRINT_ON, and the payment column holds the settle date, or stays empty while the tip is
        // outstanding.
        for (b in listAdapter.tips) {
            val tip = arrayOfNulls<String>(6)
            tip[0] = formatter.format(b.payment.paymentDateTime)
            tip[1] = b.customer.name
            tip[2] = b.stylist.name
            tip[3] = FormatUtil.formatNumberPlain(b.tip)
            tip[4] = if (b.tipType == AppConstants.PRINT_ON) "YES" else ""
            tip[5] = if (b.tipSettleDate == null) "" else formatter.format(b.tipSettleDate)
            dataList.add(tip)
        }

        val sb = StringBuffer("tip_")
        val dateFormatter = DateFormatter("yyyyMMdd", Locale.US)
        LogUtil.logDebugFormat(
            "VelviNixListFragment",
            "start date null ? %b %b",
            productList == null,
            directProductList == null
        )
        sb.append(dateFormatter.format(productList))
        sb.append("_to_")
        sb.append(dateFormatter.format(directProductList))
        // The stylist name is added to the file name only when a specific stylist is filtered,
        // mirroring the condition in refreshView. For example, tip_20240101_to_20240131_Anna.csv,
        // before sanitizing.
        if (stylistSpinner.selectedItem != null && stylistSpinner.selectedItem.id != null) {
            if (stylistSpinner.count > 1) {
                sb.append("_")
                sb.append(stylistSpinner.selectedItem.name)
            }
        }
        sb.append(".csv")
        // Sanitizing covers the whole name, including the stylist name, before it becomes a path
        // in the cache directory.
        val fileName = FormatUtil.sanitizeFileName(sb.toString())
        val file = File(FileUtil.getCacheDir(), fileName)
        LogUtil.logDebugFormat(
            "VelviNixListFragment",
            "data export dir exists : %s %b",
            file.path,
            FileUtil.getCacheDir().exists()
        )

        // An earlier export with the same name is removed first, so createNewFile can succeed and
        // the file holds only this export.
        if (file.exists()) {
            file.delete()
        }

        try {
            if (file.createNewFile()) {
                val writer = CSVWriter(OutputStreamWriter(FileOutputStream(file)))
                try {
                    // Passing false turns off opencsv's quote-all mode, so a field is quoted only
                    // when its content needs it.
                    writer.writeAll(dataList, false)
                } finally {
                    // Closing in finally releases the stream even when writing fails; the
                    // IOException still reaches the catch below.
                    writer.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            showMessage(getString(R.string.msg_error_retry_later, e.message))
            // Returning here skips sharing when the file could not be written.
            return
        }
        WidgetUtil.shareFile(activity, file)
    }

    private fun makeHeaderClickable(view: View) {
        if (view !is TextView) {
            return
        }
        view.paintFlags = view.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Any header click first unticks select-all, because sortBy clears the ticked rows and the
        // box would otherwise stay checked with nothing selected.
        view.setOnClickListener { v ->
            selectAllCheckBox.isChecked = false
            when (v.id) {
                R.id.list_header_date -> listAdapter.sortBy(SortKey.DATE)
                R.id.list_header_tip -> listAdapter.sortBy(SortKey.TIP)
                R.id.list_header_customer -> listAdapter.sortBy(SortKey.CUSTOMER)
                R.id.list_header_direct -> listAdapter.sortBy(SortKey.DIRECT)
                R.id.list_header_settled -> listAdapter.sortBy(SortKey.SETTLED)
                R.id.list_header_stylist -> listAdapter.sortBy(SortKey.STYLIST)
            }
        }
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): android.view.View {
        rootView = inflater.inflate(R.layout.tip_review_list, container, false)

        stylistSpinner = rootView.findViewById<StylistSpinner>(R.id.stylist_spinner)!!
        stylistSpinner.addAllStylistOption()

        tipMainList = rootView.findViewById<ListView>(R.id.tip_main_list)!!
        listAdapter = VelviNixDetailListAdapter(requireActivity())
        tipMainList.adapter = listAdapter
        tipMainList.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, i, _ ->
                val b = listAdapter.tips[i]
                val intent = Intent(activity, PaymentReviewActivity::class.java)
                intent.putExtra("start", b.payment.paymentDateTime)
                intent.putExtra("end", b.payment.paymentDateTime)
                intent.putExtra("selectedId", b.paymentId!!.toInt())
                startActivity(intent)
            }

        checkBoxHeader =
            rootView.findViewById<android.view.View?>(R.id.list_header_check_box) as LinearLayout
        // The checkbox column starts hidden, which matches the ALL mode the adapter starts in.
        checkBoxHeader.visibility = android.view.View.GONE
        directHeader = rootView.findViewById<android.view.View?>(R.id.list_header_direct) as TextView
        settledHeader =
            rootView.findViewById<android.view.View?>(R.id.list_header_settled) as TextView

        settleButton = rootView.findViewById<android.view.View?>(R.id.settle_button) as MaterialButton
        // The button stays disabled until the segment moves off the all view.
        settleButton.isEnabled = false
        settleButton.setOnClickListener {
            // In the outstanding view each ticked booking gets the current time as its settle
            // date; in the settled view the date is cleared, which reverts it. Each booking is
            // saved on its own, and then refreshPages(RefreshTarget.ALL) is called so the pages
            // can show the new state.
            for(b in listAdapter.checkedTips) {
                b.tipSettleDate = if(tipTypeSegment.checkedButtonId == R.id.tip_outstanding) Date() else null
                BookingMgr.updateBooking(b)
            }
            (requireActivity() as VelviNixActivity).refreshPages(RefreshTarget.ALL)
        }

        tipTypeSegment = rootView.findViewById<MaterialButtonToggleGroup>(R.id.tip_type_segment)!!
        // The toggle group reports the button being unchecked as well as the one being checked, so
        // only the isChecked call reconfigures the screen; otherwise each switch would refresh
        // twice.
        tipTypeSegment.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if (isChecked) {
                // Settled mode labels the button Revert and outstanding labels it Pay. The columns
                // hidden here match the row cells the adapter hides in the same mode.
                settleButton.isEnabled = checkedId != R.id.tip_all
                settleButton.text = getString(
                    if (checkedId == R.id.tip_settled) R.string.revert else R.string.pay
                )
                checkBoxHeader.visibility =
                    if (checkedId == R.id.tip_all) View.GONE else View.VISIBLE
                directHeader.visibility =
                    if (checkedId == R.id.tip_outstanding) View.GONE else View.VISIBLE
                settledHeader.visibility =
                    if (checkedId == R.id.tip_outstanding) View.GONE else View.VISIBLE
                refreshView()
            }
        }

        selectAllCheckBox = rootView.findViewById<CheckBox>(R.id.select_all)!!
        // Ticking selects every row that can be settled. Unticking clears all ticks, and this
        // includes the resets done by refreshView and by a header click.
        selectAllCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                listAdapter.selectAllSettleable()
            }else{
                listAdapter.clearChecked()
            }
        }

        stylistSpinner = rootView.findViewById<StylistSpinner>(R.id.stylist_spinner)!!
        // Passing false selects the first entry without animation; any selection event still goes
        // through refreshView.
        stylistSpinner.setSelection(0, false)
        stylistSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                refreshView()
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // nothing to do
            }
        }

        // Each column header becomes an underlined sort control; makeHeaderClickable ignores views
        // that are not TextViews.
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_date)!!)
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_customer)!!)
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_stylist)!!)
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_tip)!!)
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_direct)!!)
        makeHeaderClickable(rootView.findViewById<View>(R.id.list_header_settled)!!)

        val dataExport = rootView.findViewById<MaterialButton>(R.id.button_data_export)
        // The export button is looked up without a null assertion, so a layout without it simply
        // offers no export.
        dataExport?.setOnClickListener { exportCsv() }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        (activity as TermDataActivity?)?.refreshPagesForced(RefreshTarget.DETAIL, true)
    }

    override fun refreshView() {
        // Select-all is reset first so it does not stay checked over a new list whose ticks
        // setTips clears.
        selectAllCheckBox.isChecked = false
        var list = (requireActivity() as VelviNixActivity).tipList

        // The stylist filter applies only when the selected entry has an id and the spinner holds
        // more than one entry; otherwise every tip is kept. Bookings are matched on stylistId2.
        if (stylistSpinner.selectedItem != null && stylistSpinner.selectedItem.id != null) {
            if (stylistSpinner.count > 1) {
                val ll = arrayListOf<Booking>()
                for (b in list) {
                    if (b.stylistId2 == stylistSpinner.selectedItem.id) {
                        ll.add(b)
                    }
                }
                list = ll
            }
        }
        if (tipTypeSegment.checkedButtonId == R.id.tip_all) {
            listAdapter.setTips(list, ListMode.ALL)
        } else {
            val isOutstanding = tipTypeSegment.checkedButtonId == R.id.tip_outstanding
            val l = arrayListOf<Booking>()
            for (b in list) {
                // Outstanding keeps bookings with no settle date, and settled keeps those with
                // one. For example, with settle dates null, D1, null, the outstanding view shows
                // the first and third bookings.
                if ((b.tipSettleDate == null && isOutstanding) || (b.tipSettleDate != null && !isOutstanding)) {
                    l.add(b)
                }
            }
            listAdapter.setTips(l, if (isOutstanding) ListMode.OUTSTANDING else ListMode.SETTLED)
        }
    }

    enum class SortKey {
        DATE, TIP, CUSTOMER, STYLIST, DIRECT, SETTLED
    }

    enum class ListMode {
        ALL, OUTSTANDING, SETTLED
    }

    /**
     * Ticked rows live in checkedStates, keyed by list position rather than by booking. Any change
     * of list or order must therefore clear them, and setTips, selectAllSettleable and sortBy all
     * do.
     */
    class VelviNixDetailListAdapter(private val ctx: Context) : BaseAdapter() {
        private var inflater =
            ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        var tips: List<Booking> = arrayListOf()
            private set
        private var listMode: ListMode = ListMode.ALL
        private val checkedStates = SparseBooleanArray()
        /**
         * Each order field is 1 or -1 and multiplies its column's comparison. sortBy flips it
         * after sorting, so repeated clicks on one header alternate between ascending and
         * descending.
         */
        private var tipOrder = 1
        private var dateOrder = 1
        private var stylistOrder = 1
        private var customerOrder = 1
        private var directOrder = 1
        private var settledOrder = 1

        private class ViewHolder(row: View) {
            val dateView = row.findViewById<View>(R.id.payment_date) as TextView
            val stylistView = row.findViewById<View>(R.id.stylist) as TextView
            val customerView = row.findViewById<View>(R.id.customer) as TextView
            val tipView = row.findViewById<View>(R.id.tip) as TextView
            val directLayout = row.findViewById<View>(R.id.direct_layout) as LinearLayout
            val directIcon = row.findViewById<View>(R.id.direct) as FontAwesomeText
            val checkBoxLayout = row.findViewById<View>(R.id.check_box_layout) as LinearLayout
            val checkBox = row.findViewById<View>(R.id.check_box) as CheckBox
            val settleDateView = row.findViewById<View>(R.id.settle_date) as TextView
        }

        /**
         * Rows are recycled through the ViewHolder stored in the view tag. The checkbox listener
         * is attached once per inflated row and reads its position from the checkbox tag, which is
         * set again on every bind.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewHolder: ViewHolder
            val view: View
            if (convertView == null) {
                view = inflater.inflate(R.layout.tip_review_list_record, parent, false)
                viewHolder = ViewHolder(view)
                viewHolder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    val i = buttonView.tag as Int
                    checkedStates.put(i, isChecked)
                }
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = view.tag as ViewHolder
            }

            val b = tips[position]
            viewHolder.stylistView.text = b.stylist.name
            viewHolder.customerView.text = b.customer.name
            viewHolder.tipView.text = FormatUtil.formatNumberPlain(b.tip)
            viewHolder.directIcon.visibility =
                if (b.tipType == AppConstants.PRINT_ON) View.VISIBLE else View.INVISIBLE

            // Tablets show the long date form and phones the short one; an unsettled tip shows an
            // empty settle date.
            if (BaseApplication.tablet) {
                viewHolder.dateView.text = FormatUtil.formatDateOnly(b.payment.paymentDateTime)
                viewHolder.settleDateView.text =
                    if (b.tipSettleDate == null) "" else FormatUtil.formatDateOnly(b.tipSettleDate!!)
            } else {
                viewHolder.dateView.text = FormatUtil.formatShortDate(b.payment.paymentDateTime)
                viewHolder.settleDateView.text = if (b.tipSettleDate == null) "" else
                    FormatUtil.formatShortDate(b.tipSettleDate!!)
            }

            // Outstanding hides the settle date and direct cells, and all hides the checkbox,
            // matching the header columns set in the fragment.
            viewHolder.settleDateView.visibility =
                if (listMode == ListMode.OUTSTANDING) View.GONE else View.VISIBLE
            viewHolder.checkBoxLayout.visibility =
                if (listMode == ListMode.ALL) View.GONE else View.VISIBLE
            // Direct tips, those with tipType PRINT_ON, cannot be ticked by hand, which matches
            // selectAllSettleable.
            viewHolder.checkBox.isEnabled = b.tipType != AppConstants.PRINT_ON
            viewHolder.directLayout.visibility =
                if (listMode == ListMode.OUTSTANDING) View.GONE else View.VISIBLE
            LogUtil.logDebugFormat(
                TAG,
                "cb: setting check : %d %b",
                position,
                checkedStates[position]
            )
            // The tag must be set before isChecked, because setting isChecked fires the listener,
            // which stores the state under the tag. With a stale tag, a recycled row would
            // overwrite the tick of the position it showed before.
            viewHolder.checkBox.tag = position
            viewHolder.checkBox.isChecked = checkedStates[position]
            return view
        }

        fun clearChecked(){
            checkedStates.clear()
            notifyDataSetChanged()
        }

        val checkedTips: List<Booking>
            get() {
                val l = arrayListOf<Booking>()
                // Only stored entries are walked, and ones set to false by an untick are skipped;
                // each remaining position is mapped back to the current list.
                for(i in 0 until checkedStates.size())
                    if(checkedStates.valueAt(i)) {
                        val pos = checkedStates.keyAt(i)
                        LogUtil.logDebugFormat(TAG, "checked position : %d", pos)
                        l.add(tips[pos])
                    }
                return l
            }

        fun setTips(tipList: List<Booking>, tipListMode: ListMode) {
            this.tips = tipList
            this.listMode = tipListMode
            checkedStates.clear()
            notifyDataSetChanged()
        }

        /**
         * For example, with tips [normal, direct, normal], positions 0 and 2 are ticked and the
         * direct tip at position 1 is left out.
         */
        fun selectAllSettleable(){
            checkedStates.clear()
            for(i in 0 until tips.size)
                if(tips[i].tipType != AppConstants.PRINT_ON)
                    checkedStates.put(i, true)
            notifyDataSetChanged()
        }

        fun sortBy(key: SortKey) {
            checkedStates.clear()
            // The list is sorted in place, so the list object passed to setTips is reordered too.
            Collections.sort(tips, TipComparator(key))
            when (key) {
                // The sort above used the old direction, so flipping afterwards makes the next
                // click on the same column go the other way. Other columns keep their own
                // direction.
                SortKey.DATE -> dateOrder *= -1
                SortKey.TIP -> tipOrder *= -1
                SortKey.CUSTOMER -> customerOrder *= -1
                SortKey.STYLIST -> stylistOrder *= -1
                SortKey.DIRECT -> directOrder *= -1
                SortKey.SETTLED -> settledOrder *= -1
            }
            notifyDataSetChanged()
        }

        private inner class TipComparator(private val key: SortKey) :
            Comparator<Booking?> {
            override fun compare(b0: Booking?, b1: Booking?): Int {
                // Null bookings compare equal, leaving them wherever the sort puts them.
                if (b0 == null || b1 == null) {
                    return 0
                }
                return when (key) {
                    SortKey.DATE -> b0.payment.paymentDateTime.compareTo(b1.payment.paymentDateTime) * dateOrder
                    SortKey.TIP -> b0.tip.compareTo(b1.tip) * tipOrder
                    SortKey.CUSTOMER -> b0.customer.name.compareTo(b1.customer.name) * customerOrder
                    SortKey.STYLIST -> b0.stylist.name.compareTo(b1.stylist.name) * stylistOrder
                    SortKey.DIRECT -> b0.tipType.compareTo(b1.tipType) * directOrder
                    // With settledOrder 1, an unsettled booking compares greater than a settled
                    // one, so unsettled rows go to the end on the first click and to the front on
                    // the next. Two unsettled rows compare equal.
                    SortKey.SETTLED -> if (b0.tipSettleDate == null && b1.tipSettleDate == null) 0 else if (b0.tipSettleDate == null) settledOrder else if (b1.tipSettleDate == null) -1 * settledOrder else b0.tipSettleDate!!.compareTo(
                        b1.tipSettleDate
                    ) * settledOrder
                }
            }
        }

        override fun getCount(): Int {
            return tips.size
        }

        override fun getItem(i: Int): Booking {
            return tips[i]
        }

        override fun getItemId(i: Int): Long {
            // The row id is the booking id, which must be non-null or the assertion throws.
            return getItem(i).id!!.toLong()
        }

        companion object {
            private const val TAG = "VelviNixDetailListAdapter"
        }
    }

    companion object {
    }
}
