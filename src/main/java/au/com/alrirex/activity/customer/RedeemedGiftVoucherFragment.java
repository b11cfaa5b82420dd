/*
 * Read-only tab of CustomerInfoActivity listing the gift vouchers owned by the current customer.
 * Each voucher becomes a group in an expandable list, and onResume reloads the vouchers and opens
 * every group.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import app.db.mgr.GiftVoucherMgr;
import app.ui2.BaseFragment;
import app.ui3.GiftVoucherRedeemAdapter;
import app.util.LogUtil;

import au.com.alrirex.db.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class RedeemedGiftVoucherFragment extends BaseFragment {

  CustomerInfoActivity customerActivity;

  ExpandableListView redeemList;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    LogUtil.logDebug("RedeemedGiftVoucherFragment", "onCreateView");

    // set root view
    rootView = inflater.inflate(R.layout.gift_voucher_redeem_list, container, false);

    // get component
    customerActivity = (CustomerInfoActivity) getActivity();
    redeemList = rootView.findViewById(R.id.redeem_list);

    return rootView;
  }

  @Override
  public void onResume() {
    // Reloads on each resume so changes made elsewhere show. A customer that is not saved yet gets
    // an empty voucher list.
    super.onResume();

    // refresh voucher data
    BaseEntity customer = customerActivity.customerEntity;
    List vouchers;
    if (customer == null) {
      // for new customer
      vouchers = new ArrayList<>();
    } else {
      // load voucher record
      vouchers = GiftVoucherMgr.findByOwnerCustomerId(customer.getId());
    }
    LogUtil.logDebug("RedeemedGiftVoucherFragment", "voucher size : " + vouchers.size());

    // set adapter
    GiftVoucherRedeemAdapter adapter = new GiftVoucherRedeemAdapter(customerActivity);
    // Each voucher becomes a group; the adapter is given to the list only after its groups are
    // added.
    adapter.addGroups(vouchers);
    redeemList.setAdapter(adapter);

    // open all groups
    for (int i = 0; i < adapter.getGroupCount(); i++) {
      redeemList.expandGroup(i);
    }
  }
}
