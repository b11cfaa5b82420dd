/*
 * Sets up a titled two-page screen holding a summary fragment and a list fragment, and on each
 * loadData call replaces tipList with the bookings TipRepository returns for the given start and
 * end dates, passed through unchanged even when null.
 */
package au.com.alrirex.activity.account

import android.view.View
import au.com.alrirex.activity.TermDataActivity
import au.com.alrirex.db.entity.Booking
import app.db.mgr.TipRepository
import java.util.Date
import net.alrirex.tapbiz.R
import velvinix.VelviNixListFragment
import velvinix.VelviNixSummaryFragment

class VelviNixActivity : TermDataActivity() {
    val views = mutableMapOf<Int, View>()

    /**
     * Being lateinit with no default, reading this before the first loadData call throws.
     */
    lateinit var tipList: List<Booking>

    override fun setupContent() {
        setTitle(R.string.tip)
        setTermLayout(R.layout.term_summary_detail_main_common)
        applyDefaultPreset()
        setupPages(VelviNixSummaryFragment(), VelviNixListFragment(), R.id.summary_layout, R.id.detail_layout, getString(R.string.summary), getString(R.string.detail))
    }

    override fun loadData(start: Date?, end: Date?) {
        tipList = TipRepository.queryTips(start, end)
    }
}
