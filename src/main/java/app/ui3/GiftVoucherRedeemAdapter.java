/*
 * Backs an expandable list in which each gift voucher sale is a group header showing its id,
 * expiry and remaining value, and its redemptions are the child rows showing value and payment
 * date. Vouchers are kept in a map sorted by id, and each maps to its list of redemptions.
 * Positions come from the map's key order, so group position 0 is always the voucher with the
 * lowest id. Data enters through addGroups and addChildren, which both go through the same
 * id-ordered map.
 */
package app.ui3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.util.FormatUtil;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

public class GiftVoucherRedeemAdapter extends BaseExpandableListAdapter {
    private Context context;
    private SortedMap<GiftVoucherSale, List<GiftVoucherRedeem>> groups;
    /**
     * Orders and matches vouchers by id alone, so two distinct voucher objects with the same id
     * count as one key, and a voucher with a null id fails on compare.
     */
    Comparator<GiftVoucherSale> idComparator = new Comparator<GiftVoucherSale>() {
        @Override
        public int compare(GiftVoucherSale gv0, GiftVoucherSale gv1) {
            return gv0.getId().compareTo(gv1.getId());
        }
    };

    public GiftVoucherRedeemAdapter(Context context) {
        this.context = context;
        groups = new TreeMap<>(idComparator);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the voucher at this position first, then indexes its redemption list.
        return groups.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        GiftVoucherRedeem item = (GiftVoucherRedeem)getChild(groupPosition, childPosition);
        // Child ids are the redemption entity ids, which is what lets hasStableIds report true.
        return item.getId();
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A new view is inflated for every child, and convertView is not reused.
        View v = LayoutInflater.from(context).inflate(R.layout.gift_voucher_redeem_list_record,
                parent, false);

        GiftVoucherRedeem gvr = (GiftVoucherRedeem)getChild(groupPosition, childPosition);
        TextView redeemValue = v.findViewById(R.id.redeem_value);
        redeemValue.setText(FormatUtil.formatNumberPlain(gvr.getRedeemValue()));

        TextView redeemDate = v.findViewById(R.id.redeem_date);
        redeemDate.setText(FormatUtil.formatDateOnly(gvr.getPayment().getPaymentDateTime()));

        return v;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Copies the sorted keys into an array on every call and picks by index. For example, with
        // vouchers of ids 12, 3 and 7, position 0 is id 3, position 1 is id 7 and position 2 is id
        // 12.
        return groups.keySet().toArray(new GiftVoucherSale[0])[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        BaseEntity item = (BaseEntity)getGroup(groupPosition);
        // Falls back to 0 when the voucher has no id.
        if (item != null && item.getId() != null)
            return item.getId();
        else
            return 0;
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.gift_voucher_redeem_list_group_header,
                parent, false);

        GiftVoucherSale gv = (GiftVoucherSale)getGroup(groupPosition);
        TextView voucherId = v.findViewById(R.id.voucher_id);
        voucherId.setText(gv.getDisplayId());
        TextView expireDate = v.findViewById(R.id.expire_date);
        // Expiry is shown as a full date, including the year.
        expireDate.setText(FormatUtil.formatDateOnly(gv.getExpiryDate()));
        TextView currentValue = v.findViewById(R.id.current_value);
        currentValue.setText(FormatUtil.formatNumberPlain(gv.getRemainingValue()));

        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from entity ids rather than positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Putting a voucher that is already present (same id) replaces its redemption list. The list
     * the voucher returns is stored as is, so later addChildren calls append to that same list
     * object. A voucher with no list gets an empty one so that getChildrenCount never sees null.
     * Neither add method calls notifyDataSetChanged.
     */
    public void addGroups(List<GiftVoucherSale> groups) {
        for (GiftVoucherSale gvs : groups) {
            List<GiftVoucherRedeem> list = gvs.getGiftVoucherRedeemList();
            this.groups.put(gvs, list != null ? list : new ArrayList<GiftVoucherRedeem>());
        }
    }

    /**
     * Each redemption is filed under its own voucher by id. If no group exists yet, one is created
     * with the redemption as its first child, so a voucher can appear as a group even if addGroups
     * never saw it. Duplicates are appended again rather than skipped.
     */
    public void addChildren(List<GiftVoucherRedeem> children) {
        for (GiftVoucherRedeem gvr : children) {
            GiftVoucherSale gvs = gvr.getGiftVoucher();
            List<GiftVoucherRedeem> list = groups.get(gvs);
            if (list == null) {
                list = new ArrayList<>();
                list.add(gvr);
                groups.put(gvs, list);
            } else {
                list.add(gvr);
            }
        }
    }
}
