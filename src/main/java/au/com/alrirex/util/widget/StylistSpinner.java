/*
 * Spinner listing stylists from EntityCache that can take extra entries: a non-named entry and a
 * kennel entry, each gated by an AppPreferences flag, a no-show entry, and a blank or all-stylists
 * entry at the top. Every change edits the backing list and then sets a fresh ArrayAdapter over
 * it. Selection is matched by id, and the added entries other than kennel have a null id.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.WeeklySchedule;

import app.util.EntityCache;
import app.util.LogUtil;
import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class StylistSpinner extends AppCompatSpinner {

    Context context;
    /**
     * Starts as the very list EntityCache.getStylists() returns, so adding special items here adds
     * them to that list too, until setTopBlank swaps in a private copy.
     */
    List<WeeklySchedule> stylists = EntityCache.getStylists();

    public StylistSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    /**
     * Static and taking any list, so callers can add both special entries to a list outside a
     * spinner.
     */
    public static void addAllSpecialItems(Context context, List<WeeklySchedule> stylists) {
        addSpecialItems(context, stylists, true, true);
    }

    /**
     * Scans first so repeated calls add nothing twice: a non-named entry is recognised by a null
     * id plus the non_named text, a kennel entry by id -11. Each is then added only when its
     * preference is on, it is missing and its flag argument asks for it; when both are added,
     * non-named comes before kennel.
     */
    private static void addSpecialItems(Context context, List<WeeklySchedule> stylists, boolean addNonNamed, boolean addKennel) {
        boolean hasNonNamed = false;
        boolean hasKennel = false;
        for (WeeklySchedule stylist : stylists) {
            if (stylist.getId() == null && context.getString(R.string.non_named).equals(stylist.getName())) {
                hasNonNamed = true;
            } else if ((new Integer(-11)).equals(stylist.getId())) {
                // kennel entries use the id -11
                hasKennel = true;
            }
        }
        LogUtil.logDebugFormat("StylistSpinner", "setting NonNamed/kennel %b %b %b %b", AppPreferences.isShowNonNamedStylist(), hasNonNamed, AppPreferences.isUseKennel(), hasKennel);
        if (AppPreferences.isShowNonNamedStylist() && !hasNonNamed && addNonNamed) {
            WeeklySchedule nonNamed = new WeeklySchedule();
            nonNamed.setName(context.getString(R.string.non_named));
            stylists.add(nonNamed);
        }
        LogUtil.logDebugFormat("StylistSpinner", "setting NonNamed/kennel size:%d", stylists.size());
        if (AppPreferences.isUseKennel() && !hasKennel && addKennel) {
            WeeklySchedule kennel = new WeeklySchedule();
            kennel.setId(-11);
            kennel.setName(context.getString(R.string.kennel));
            stylists.add(kennel);
        }
    }

    /**
     * Drops the last entry when its id is null, which covers a trailing non-named, no-show or top
     * entry, but keeps it when it is the only one. An empty list makes get throw
     * IndexOutOfBoundsException.
     */
    public void removeTrailingBlank() {
        WeeklySchedule last = stylists.get(stylists.size()-1);
        if (last.getId() == null) {
            if (stylists.size() != 1) {
                stylists.remove(stylists.size() - 1);
            }
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    /**
     * Selects the first position whose id equals id, with null matching the first null-id entry;
     * with no match the selection is left as it was.
     */
    public void selectById(Integer id) {
        for (int i = 0; i < stylists.size(); i++) {
            LogUtil.logDebug("StylistSpinner", id + " " + stylists.get(i).getId());
            if ((id == null && stylists.get(i).getId() == null) ||
                (id != null && id.equals(stylists.get(i).getId()))) {
                setSelection(i);
                break;
            }
        }
    }

    public void refreshWithKennel() {
        addSpecialItems(context, stylists, false, true);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    // no show option
    public void addNoShow() {
        LogUtil.logDebug("StylistSpinner", "setting NoShow,,,");
        WeeklySchedule noshow = new WeeklySchedule();
        noshow.setName(context.getString(R.string.no_show));
        // Appended only when the last entry has a non-null id, so a second call, or a list ending
        // in the non-named entry, adds nothing; the adapter is rebuilt either way.
        if (stylists.get(stylists.size()-1).getId() != null) {
            stylists.add(stylists.size(), noshow);
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void refreshWithNonNamed() {
        addSpecialItems(context, stylists, true, false);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    public void refreshWithSpecialItems() {
        addAllSpecialItems(context, stylists);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    /**
     * Replaces the backing list with a new copy of the cached stylists plus str at index 0, so
     * special entries added earlier to this spinner are dropped and later additions stay out of
     * the cache's list.
     */
    public void setTopBlank(String str) {
        stylists = new ArrayList<>();
        for (WeeklySchedule stylist : EntityCache.getStylists()) {
            stylists.add(stylist);
        }
        WeeklySchedule topBlank = new WeeklySchedule();
        topBlank.setName(str);
        stylists.add(0, topBlank);
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, stylists));
    }

    @Override
    public WeeklySchedule getSelectedItem() {
        return (WeeklySchedule) super.getSelectedItem();
    }

    public boolean isValidSelection() {
        // Position 0 counts as not chosen, matching a top entry from setTopBlank, unless the cache
        // holds exactly one stylist.
        if (EntityCache.getStylists().size() == 1 || getSelectedItemPosition() != 0) return true;
        return false;
    }

    public void selectStylist(WeeklySchedule stylist) {
        // A null stylist throws NullPointerException.
        selectById(stylist.getId());
    }

    public void addAllStylistOption() {
        setTopBlank(context.getString(R.string.all_stylist, context.getString(R.string.stylist)));
    }
}
