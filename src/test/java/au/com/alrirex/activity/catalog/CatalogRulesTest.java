/*
 * Drives the catalog screens and CatalogPhotoMgr under the Robolectric runner. The tests check how
 * a search combines its flags, how a moved entry reorders the list, that the trial limit blocks a
 * new entry, and that the tag, entry and photo screens refuse incomplete input. Entries are added
 * through entry() from CatalogJobsTest. Results are read through CatalogPhotoMgr.search, which
 * with null criteria lists the entries in view order.
 */
package au.com.alrirex.activity.catalog;

import static au.com.alrirex.activity.catalog.CatalogJobsTest.catalog;
import static au.com.alrirex.activity.catalog.CatalogJobsTest.entry;
import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.db.mgr.CatalogPhotoMgr;
import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.HairStyle;
import net.alrirex.tapbiz.R;

/** The catalog's search and order rules, the trial limit, and the checks of the entry, tag and photo screens. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogRulesTest {

    /**
     * Collects the memo of each entry in list order, so an expected order can be compared as a
     * plain list of names.
     */
    static List<String> memos(List<HairStyle> list) {
        List<String> memos = new ArrayList<>();
        for (HairStyle h : list) memos.add(h.getMemo());
        return memos;
    }

    @Test
    public void searchJoinsGendersAndLengthsByOrAndStylesByAndThenAnEntryMovesDown() throws Exception {
        home();
        // Three entries are added in this order, and search lists them newest first: veil, crew,
        // bob.
        entry("bob", true, false, true, false, false);
        entry("crew", false, true, true, false, false);
        entry("veil", true, false, false, true, true);
        HairStyle cri = new HairStyle();
        cri.setLadiesFlg(true);
        cri.setMensFlg(true);
        cri.setShortFlg(true);
        cri.setLongFlg(true);
        // With both gender flags and both length flags set, all three entries match, since each of
        // these groups needs only one of its flags to match.
        assertEquals(List.of("veil", "crew", "bob"), memos(CatalogPhotoMgr.search(cri)));
        cri.setWeddingFlg(true);
        // Adding the wedding style narrows the result to the one entry given that flag, because
        // style flags must all match.
        assertEquals(List.of("veil"), memos(CatalogPhotoMgr.search(cri)));
        // the oldest (last shown) entry onto the newest: it comes first
        List<HairStyle> all = CatalogPhotoMgr.search(null);
        CatalogPhotoMgr.moveViewOrder(all.get(2), all.get(0));
        assertEquals(List.of("bob", "veil", "crew"), memos(CatalogPhotoMgr.search(null)));
    }

    @Test
    public void theTrialLimitStopsANewEntry() throws Exception {
        CatalogPhotoListActivity list = catalog();
        // Fills the catalog to exactly pageLimit entries, so the next new entry is the first one
        // past the limit.
        for (int i = 0; i < AppConstants.pageLimit; i++) entry("e" + i, true, false, false, false, false);
        click(list.controlPanel, R.id.button_regist_new);
        // No detail screen starts; the blocked entry is signalled only by the dialog.
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void anEntryNeedsItsFirstPhotoAndTagsNeedNames() throws Exception {
        CatalogPhotoListActivity list = catalog();
        click(list.controlPanel, R.id.tag_edit);
        ((TextView) list.controlPanel.findViewById(R.id.tag_2_edit)).setText("");
        // Saving with the second tag name blank is refused with a message, and the tag editor
        // stays visible so the name can be corrected.
        click(list.controlPanel, R.id.tag_save);
        assertTrue(dialogTexts().contains(list.getString(R.string.msg_catalog_tag_category_mandate)));
        assertEquals(android.view.View.VISIBLE, list.controlPanel.findViewById(R.id.tag_2_edit).getVisibility());

        click(list.controlPanel, R.id.button_regist_new);
        CatalogPhotoDetailActivity detail = follow(list, CatalogPhotoDetailActivity.class);
        click(detail, R.id.button_save);
        assertTrue(dialogTexts().contains(detail.getString(R.string.msg_mandate_main_photo)));
        assertFalse(detail.isFinishing());
        // Saving without the first photo leaves the detail screen open and stores nothing.
        assertEquals(0, CatalogPhotoMgr.count());

        // no customer photo to pick from
        click(detail, R.id.photo1);
        PhotoSelectActivity select = follow(detail, PhotoSelectActivity.class);
        assertEquals(detail.getString(R.string.msg_no_photo_found), ShadowToast.getTextOfLatestToast());
        // With no photo to choose, the picker closes itself right after its toast.
        assertTrue(select.isFinishing());
    }
}
