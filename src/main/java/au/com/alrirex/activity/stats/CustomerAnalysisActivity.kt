/*
 * Customer ranking screen with a search page and a data page. loadData fills dataList from
 * StatsQueries.customerRanking using the ranking chosen in currentMode and the given date range.
 * On every load after the first, it also moves the pager to the data page, so the first load
 * leaves the search page showing.
 */
package au.com.alrirex.activity.stats

import analysis.DataFragment
import analysis.SearchFragment
import android.view.View
import au.com.alrirex.activity.TermDataActivity
import au.com.alrirex.db.entity.SalesSummary
import app.db.mgr.StatsQueries
import java.util.Date
import net.alrirex.tapbiz.R

class CustomerAnalysisActivity : TermDataActivity() {
    enum class CustomerAnalysisType{
        mostPaidTotal, mostPaidAverage, mostTipTotal, mostTipAverage, mostGoodsPurchase, mostVisit, shortIntervalVisit, mostCustomerReferral
    }

    val views = mutableMapOf<Int, View>()

    lateinit var dataList: List<SalesSummary>

    /**
     * Picks which ranking loadData asks for; set it before the next load to get a different list.
     */
    var currentMode = CustomerAnalysisType.mostPaidTotal
    private var firstLoad = true

    override fun setupContent() {
        setTitle(R.string.customer_analysis)
        setTermLayout(R.layout.term_summary_detail_main_common)
        applyDefaultPreset()
        setupPages(SearchFragment(), DataFragment(), R.id.summary_layout, R.id.detail_layout, getString(R.string.search), getString(R.string.data))
    }

    override fun loadData(start: Date?, end: Date?) {
        dataList = StatsQueries.customerRanking(currentMode, start, end)
        // After the first load, switch to the data page
        if (!firstLoad) {
            // The safe call skips the page change when viewPager is null, but firstLoad is still
            // cleared below.
            viewPager?.setCurrentItem(1, true)
        }
        firstLoad = false
    }
}
