/*
 * Shows tip totals for the bookings held by VelviNixActivity. refreshView splits each tip by
 * tipType into a withheld group (PRINT_OFF) and a direct group, and by whether a settle date is set
 * into settled or outstanding, then writes the sums to the summary TextViews. The same list feeds
 * VelviNixSummaryListAdapter, which regroups the tips by stylist into settled and outstanding
 * totals for the ListView rows. onCreateView must run before refreshView so that the lateinit
 * views exist. onResume asks the host TermDataActivity to force a refresh of the SUMMARY page.
 */
package velvinix

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import app.ui2.BaseFragment
import app.util.AppConstants
import app.util.EntityCache
import app.util.FormatUtil
import au.com.alrirex.activity.TermDataActivity
import au.com.alrirex.activity.account.VelviNixActivity
import au.com.alrirex.db.entity.Booking
import net.alrirex.tapbiz.R

class VelviNixSummaryFragment : BaseFragment() {

    private lateinit var stylistSummaryList: ListView
    private lateinit var withholdSettled: TextView
    private lateinit var withholdOutstanding: TextView
    private lateinit var withholdTotal: TextView
    private lateinit var directSettled: TextView
    private lateinit var directTotal: TextView
    private lateinit var totalSettled: TextView
    private lateinit var totalOutstanding: TextView
    private lateinit var totalTip: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // inflate layout
        rootView = inflater.inflate(R.layout.tip_review_summary, container, false)
        // get view objects
        stylistSummaryList = rootView.findViewById<View>(R.id.stylist_tip_list) as ListView
        withholdSettled = rootView.findViewById<View>(R.id.withhold_settled) as TextView
        withholdOutstanding = rootView.findViewById<View>(R.id.withhold_outstanding) as TextView
        withholdTotal = rootView.findViewById<View>(R.id.withhold_total) as TextView
        directSettled = rootView.findViewById<View>(R.id.direct_settled) as TextView
        directTotal = rootView.findViewById<View>(R.id.direct_total) as TextView
        totalSettled = rootView.findViewById<View>(R.id.total_settled) as TextView
        totalOutstanding = rootView.findViewById<View>(R.id.total_outstanding) as TextView
        totalTip = rootView.findViewById<View>(R.id.tip_total) as TextView
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // activity is null when the fragment is not attached, and then the forced refresh is
        // skipped.
        val context = activity as TermDataActivity?
        context?.refreshPagesForced(TermDataActivity.RefreshTarget.SUMMARY, true)
    }

    /**
     * Rebuilds the list adapter and every summary figure from scratch on each call, so repeated
     * refreshes never add to earlier totals.
     */
    override fun refreshView() {
        val context = requireActivity() as VelviNixActivity
        val tipList = context.tipList
        stylistSummaryList.adapter = VelviNixSummaryListAdapter(requireActivity(), tipList)
        // get summary
        var tmpWithholdSettled = 0.0
        var tmpWithholdTotal = 0.0
        var tmpDirectSettled = 0.0
        var tmpDirectTotal = 0.0
        // For example, PRINT_OFF tips of 10 (settled) and 5 (not) plus a direct tip of 8 (settled)
        // give withheld settled 10, withheld total 15 and direct total 8.
        for (tip in tipList) {
            if (tip.tipType == AppConstants.PRINT_OFF) {
                if (tip.tipSettleDate != null) tmpWithholdSettled += tip.tip.toDouble()
                tmpWithholdTotal += tip.tip.toDouble()
            } else {
                if (tip.tipSettleDate != null) tmpDirectSettled += tip.tip.toDouble()
                tmpDirectTotal += tip.tip.toDouble()
            }
        }
        withholdSettled.text = FormatUtil.formatNumber(tmpWithholdSettled, true)
        // Outstanding is derived rather than summed; in the example it is 15 - 10 = 5.
        withholdOutstanding.text =
            FormatUtil.formatNumber(tmpWithholdTotal - tmpWithholdSettled, true)
        withholdTotal.text = FormatUtil.formatNumber(tmpWithholdTotal, true)
        directSettled.text = FormatUtil.formatNumber(tmpDirectSettled, true)
        // Direct outstanding has no view of its own, but it is still included in totalOutstanding
        // below.
        directTotal.text = FormatUtil.formatNumber(tmpDirectTotal, true)
        totalSettled.text =
            FormatUtil.formatNumber(tmpWithholdSettled + tmpDirectSettled, true)
        // In the example, 8 - 8 + 15 - 10 gives a total outstanding of 5, while total settled is
        // 18 and the total tip is 23.
        totalOutstanding.text = FormatUtil.formatNumber(
            tmpDirectTotal - tmpDirectSettled + tmpWithholdTotal - tmpWithholdSettled,
            true
        )
        totalTip.text = FormatUtil.formatNumber(tmpWithholdTotal + tmpDirectTotal, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // list adapter for stylist listview
    class VelviNixSummaryListAdapter(private val ctx: Context, tipList: List<Booking>) :
        BaseAdapter() {

        // key : stylist id
        // value : array of [settled , outstanding]
        private var stylistTotals: MutableMap<Int, DoubleArray>

        private var inflater: LayoutInflater =
            ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Groups tips by stylist id, ignoring tipType. For example, tips of 10 (settled) and 5
         * (outstanding) for one stylist give [10.0, 5.0], which shows a total of 15.
         */
        init {
            this.stylistTotals = HashMap<Int, DoubleArray>()
            for (tip in tipList) {
                if (stylistTotals.get(tip.stylistId) == null)
                    stylistTotals.put(tip.stylistId, doubleArrayOf(0.0, 0.0))
                // Index 0 collects settled tips and index 1 outstanding ones, matching the
                // settled and outstanding slots read in getView.
                val type = if (tip.tipSettleDate != null) 0 else 1
                stylistTotals[tip.stylistId]!![type] =
                    stylistTotals[tip.stylistId]!![type] + tip.tip.toDouble()
            }
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is given, so findViewById runs only
         * once for each new row.
         */
        override fun getView(position: Int, convertView: View?, root: ViewGroup?): View {
            var view: View
            val holder: ViewHolder
            if (convertView == null) {
                view = this.inflater.inflate(R.layout.tip_review_summary_record, root, false)
                holder = ViewHolder(view)
                view.tag = holder
            } else {
                // recycle existing view.
                view = convertView
                holder = convertView.tag as ViewHolder
            }
            // A row's position maps to the stylist id at that index in the HashMap's key order,
            // which stays fixed because the map is filled once in init; getItemId uses the same
            // order.
            val current = stylistTotals.keys.elementAt(position)
            // get from item
            val stylist = EntityCache.findStylistById(current)

            val tmpTip = stylistTotals.get(current)
            val tmpSettled = tmpTip!![0]
            val tmpOutstanding = tmpTip[1]

            holder.stylist.text = stylist.name
            holder.settled.text = FormatUtil.formatNumberPlain(tmpSettled)
            holder.outstanding.text = FormatUtil.formatNumberPlain(tmpOutstanding)
            holder.total.text = FormatUtil.formatNumberPlain(tmpSettled + tmpOutstanding)
            return view
        }

        override fun getItem(position: Int): Double {
            return 0.0
        } // dummy

        /**
         * There is one row per distinct stylist id, and an empty tip list gives an empty list.
         */
        override fun getCount(): Int {
            return stylistTotals.size
        }

        override fun getItemId(position: Int): Long {
            return stylistTotals.keys.elementAt(position).toLong()
        }

        private class ViewHolder(row: View) {
            val stylist: TextView = row.findViewById<View>(R.id.stylist) as TextView
            val settled: TextView = row.findViewById<View>(R.id.settled) as TextView
            val outstanding: TextView = row.findViewById<View>(R.id.outstanding) as TextView
            val total: TextView = row.findViewById<View>(R.id.total) as TextView
        }
    }
}
