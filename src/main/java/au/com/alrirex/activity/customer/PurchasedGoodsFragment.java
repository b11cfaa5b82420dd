/*
 * Read-only tab of CustomerInfoActivity showing the goods the current customer bought. The view is
 * built once in onCreateView, while the data is loaded again on every onResume.
 */
package au.com.alrirex.activity.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import app.db.mgr.ExpenseTotals;
import app.ui2.BaseFragment;
import app.ui3.CustomerPurchasedGoodsAdapter;
import app.util.LogUtil;

import au.com.alrirex.db.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PurchasedGoodsFragment extends BaseFragment {

  CustomerInfoActivity customerActivity;

  ListView purchasedGoodsList;

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    LogUtil.logDebug("PurchasedGoodsFragment", "onCreateView");

    // set root view
    rootView = inflater.inflate(R.layout.customer_purchased_goods_fragment, container, false);

    // get component
    customerActivity = (CustomerInfoActivity) getActivity();
    purchasedGoodsList = rootView.findViewById(R.id.purchasedGoodsList);

    return rootView;
  }

  @Override
  public void onResume() {
    // Reloads on every resume, so purchases added elsewhere show when the user comes back. A
    // customer that is not saved yet gets an empty list, since there is no id to query.
    super.onResume();
    // refresh data
    BaseEntity customer = customerActivity.customerEntity;
    List purchasedGoods;
    if (customer == null) {
      // for new customer
      purchasedGoods = new ArrayList<>();
    } else {
      // load purchased goods
      purchasedGoods = ExpenseTotals.listByCustomer(customer.getId());
    }
    LogUtil.logDebug("PurchasedGoodsFragment", "purchasedGoodsList.size : " + purchasedGoods.size());
    // A new adapter is built each time rather than updating the old one.
    CustomerPurchasedGoodsAdapter adapter = new CustomerPurchasedGoodsAdapter(customerActivity, purchasedGoods);
    purchasedGoodsList.setAdapter(adapter);
  }
}
