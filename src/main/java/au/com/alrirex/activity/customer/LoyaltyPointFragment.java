/*
 * Shows and edits a customer's loyalty points and the rewards those points earn. adjustPoints is
 * the core: it adds or removes points, turns crossed thresholds into LoyaltyReward records (fixed
 * discounts or goods items, depending on preferences) and saves the customer. onCreateView wires
 * an adjust dialog that calls adjustPoints and then refresh, which redraws the point figures,
 * expiry and next reward and reloads the reward history. RewardHistoryAdapter lists the customer's
 * rewards and lets each non-expired one be marked redeemed or reverted, moving goods stock to
 * match.
 */
package au.com.alrirex.activity.customer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.util.widget.MaterialIconButton;

import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.LoyaltyRedeemMgr;
import app.ui.AlertDialogBuilder;
import app.ui2.BaseFragment;
import app.ui3.RewardMessageDialogFragment;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class LoyaltyPointFragment extends BaseFragment {

    private static final String TAG = "CustomerLoyaltyPointFragment";

    // model
    private Customer customer;

    // view
    TextView currentPoint;
    TextView lifetimePoint;
    TextView pointExpiry;
    TextView nextReward;
    TextView lastPointAcquireDate;
    /**
     * Created in onCreateView before the first refresh; refresh reloads it after each adjustment
     * so newly inserted rewards appear.
     */
    RewardHistoryAdapter rewardAdapter;

    /**
     * Applies a signed point change, inserts any rewards it earns and saves the customer; returns
     * null for a zero change, an empty list for a removal, otherwise the rewards created.
     */
    public static List<LoyaltyReward> adjustPoints(Customer customer, int adjustPoint) {
        if (adjustPoint == 0) return null;

        // Reward checks below run on this new total, while customer.getCurrentPoint() still holds
        // the old balance, which goods mode uses as its starting point.
        int current = customer.getCurrentPoint() + adjustPoint;
        LogUtil.logDebugFormat(TAG, "adjust point original : %d offset: %d", customer.getCurrentPoint(), adjustPoint);
        List<LoyaltyReward> lrs = new ArrayList<LoyaltyReward>();
        if (adjustPoint > 0) {
            // Discount mode applies when the reward type is FILTER_OFF and a positive required
            // point is set; the positive check keeps the division and modulo below from dividing
            // by zero. Any other setting takes goods mode.
            if (AppPreferences.getLoyaltyRewardType() == AppConstants.FILTER_OFF && AppPreferences.getLoyaltyDiscountReqPoint() > 0) {
                // One reward per full multiple of the required points: 70 held plus 50 added with
                // 50 required gives 120, so two 50-point rewards and 20 points left.
                int count = current / AppPreferences.getLoyaltyDiscountReqPoint();
                for (int i = 0; i < count; i++) {
                    LoyaltyReward lr = new LoyaltyReward();
                    lr.setCustomerId(customer.getId());
                    lr.setPoint(AppPreferences.getLoyaltyDiscountReqPoint());
                    // GRID_OFF stores the amount as a discount rate; any other discount type
                    // stores it as a fixed value.
                    if (AppPreferences.getLoyaltyDiscountType() == AppConstants.GRID_OFF) {
                        lr.setDiscountRate(AppPreferences.getLoyaltyDiscountAmount());
                    } else {
                        lr.setDiscountValue(AppPreferences.getLoyaltyDiscountAmount());
                    }
                    lr.setAcquireDate(new Date());
                    LoyaltyRedeemMgr.insert(lr);
                    lrs.add(lr);
                }
                current = current % AppPreferences.getLoyaltyDiscountReqPoint();
            } else {
                // query goods order by point
                List<Goods> goods = GoodsMasterMgr.findWithLoyaltyPoints();
                if (goods != null && goods.size() > 0) {
                    // The final element is taken as the largest requirement, which assumes the
                    // list is in ascending point order.
                    int max = goods.get(goods.size() - 1).getLoyaltyPoint();
                    int loop = current / max;
                    LogUtil.logDebugFormat(TAG, "adjust point max : %d loop : %d", max, loop);
                    // Each pass awards goods whose requirement lies above start and at or below
                    // end; the first pass starts from the old balance, later ones from zero, and
                    // the last stops at the remainder. With goods at 10 and 30 points, 25 held
                    // plus 20 gives 45, max 30, loop 1: pass 0 covers 25 to 30 and awards the 30
                    // item, pass 1 covers 0 to 15 and awards the 10 item, leaving 15.
                    for (int i = 0; i <= loop; i++) {
                        int start = i == 0 ? customer.getCurrentPoint() : 0;
                        int end = (i == loop) ? current % max : max;
                        for (Goods g : goods) {
                            int goodsPoint = g.getLoyaltyPoint();
                            LogUtil.logDebugFormat(TAG, "adjust point check if creating LR : start %d < req %d <= end %d ?", start, goodsPoint, end);
                            if (start < goodsPoint && goodsPoint <= end) {
                                LogUtil.logDebug(TAG, "adjust point creating lr");
                                LoyaltyReward lr = new LoyaltyReward();
                                lr.setCustomerId(customer.getId());
                                lr.setPoint(goodsPoint);
                                lr.setGoodsId(g.getId());
                                lr.setAcquireDate(new Date());
                                LoyaltyRedeemMgr.insert(lr);
                                lrs.add(lr);
                            }
                        }
                    }
                    current = current % max;
                } else { // no Goods
                    // With no goods carrying points, the whole balance drops to zero.
                    current = 0;
                }
            }
        } else {
            // A removal floors the balance at zero and creates no rewards.
            current = Math.max(current, 0);
        }

        customer.setCurrentPoint(current);
        // The acquire date is reset for removals as well as additions; refresh derives the point
        // expiry from it.
        customer.setLastPointAcquireDate(new Date());

        // Lifetime points move by the same signed amount and are also floored at zero.
        int lifetimePoint = Math.max(customer.getLifetimePoint() + adjustPoint, 0);
        customer.setLifetimePoint(lifetimePoint);
        // Saves current points, lifetime points and acquire date together; the new rewards were
        // already inserted one by one above.
        CustomerMgr.update(customer);

        return lrs;
    }

    /**
     * Redraws the point fields from the customer and reloads the history; it uses the views and
     * adapter set in onCreateView, so it can only run after that.
     */
    private void refresh() {
        currentPoint.setText(FormatUtil.integerToString(customer.getCurrentPoint()));
        Date expiry = null;
        // Expiry shows only when an expiry period in months is configured and points remain; it is
        // the last acquire date plus that many months.
        if (AppPreferences.getLoyaltyPointExpiry() > 0 && customer.getCurrentPoint() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(customer.getLastPointAcquireDate());
            cal.add(Calendar.MONTH, AppPreferences.getLoyaltyPointExpiry());
            expiry = cal.getTime();
        }

        lifetimePoint.setText(FormatUtil.integerToString(customer.getLifetimePoint()));
        pointExpiry.setText(expiry == null ? getString(R.string.not_available) : FormatUtil.formatDateOnly(expiry));
        lastPointAcquireDate.setText(FormatUtil.formatDateOnly(customer.getLastPointAcquireDate()));
        String rewardText = null;
        // Goods mode here depends only on the reward type, not on the required point value checked
        // in adjustPoints.
        if (AppPreferences.getLoyaltyRewardType() != AppConstants.FILTER_OFF) {
            List<Goods> list = GoodsMasterMgr.findWithLoyaltyPoints();
            // find upcoming reward(goods)
            for (Goods g : list) {
                // Picks the first goods item whose requirement is above the balance, the nearest
                // reward when the list is ascending; if none is above, rewardText stays null and
                // the field is cleared.
                if (customer.getCurrentPoint() < g.getLoyaltyPoint()) {
                    rewardText = String.format(Locale.getDefault(), "%s (%d %s)", g.getName(), g.getLoyaltyPoint(), getString(R.string.point));
                    break;
                }
            }
        } else {
            String discount = AppPreferences.getLoyaltyDiscountType() == AppConstants.GRID_OFF ? FormatUtil.formatPercent(AppPreferences.getLoyaltyDiscountAmount()) : FormatUtil.formatNumber(AppPreferences.getLoyaltyDiscountAmount(), true);
            rewardText = String.format(Locale.getDefault(), "%s %s (%d %s)", discount, getString(R.string.discount), AppPreferences.getLoyaltyDiscountReqPoint(), getString(R.string.point));
        }
        nextReward.setText(rewardText);
        rewardAdapter.reload();
    }

    /**
     * Returns the inherited rootView unchanged when there is no host or customer; otherwise binds
     * the views, wires the adjust dialog and history list, then calls refresh once.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug(TAG, "onCreateView");

        CustomerInfoActivity parent = (CustomerInfoActivity) getActivity();
        if (parent == null) return rootView;
        customer = parent.customerEntity;
        if (customer == null) return rootView;

        rootView = inflater.inflate(R.layout.customer_loyalty_point, container, false);

        currentPoint = (TextView) rootView.findViewById(R.id.current_point);
        pointExpiry = (TextView) rootView.findViewById(R.id.point_expiry);
        lifetimePoint = (TextView) rootView.findViewById(R.id.lifetime_point);
        nextReward = (TextView) rootView.findViewById(R.id.next_reward);
        lastPointAcquireDate = (TextView) rootView.findViewById(R.id.last_point_acquire_date);
        MaterialIconButton adjust = (MaterialIconButton) rootView.findViewById(R.id.adjust_point);
        // Point adjustment is possible only while the loyalty program preference is on.
        adjust.setEnabled(AppPreferences.isUseLoyaltyProgram());
        adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open dialog to input the point to be adjusted
                AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View layout = inflater.inflate(R.layout.loyalty_item_point, null);
                builder.setView(layout);

                // free input of the points to add or remove
                final EditText pointInput = (EditText) layout.findViewById(R.id.point);
                pointInput.setText("");

                builder.setTitle(R.string.adjust_point);
                // Add and Remove share one check: an empty field, text that does not read as an
                // integer, or zero shows an invalid-point message and changes nothing. The
                // returned reward list is unused because refresh reloads the history.
                builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FormatUtil.isEmptyEditText(pointInput) || FormatUtil.readInteger(pointInput) == null || FormatUtil.readInteger(pointInput) == 0) {
                            showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
                            return;
                        }
                        adjustPoints(customer, FormatUtil.readInteger(pointInput));
                        refresh();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // close
                    }
                });
                builder.setNeutralButton(R.string.remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (FormatUtil.isEmptyEditText(pointInput) || FormatUtil.readInteger(pointInput) == null || FormatUtil.readInteger(pointInput) == 0) {
                            showMessage(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
                            return;
                        }
                        // The entered amount is negated so adjustPoints takes the removal branch.
                        adjustPoints(customer, FormatUtil.readInteger(pointInput) * -1);
                        refresh();
                    }
                });
                builder.show();
            }
        });

        ListView rewardHistory = (ListView) rootView.findViewById(R.id.reward_history);
        rewardAdapter = new RewardHistoryAdapter(getActivity(), customer);
        rewardHistory.setAdapter(rewardAdapter);

        refresh();

        return rootView;
    }

    // reward history

    static class RewardHistoryAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<LoyaltyReward> records;
        Customer customer;
        Context context;

        /**
         * Loads the rewards at once so the list is ready when set on the ListView; context must be
         * a BaseActivity, because the send message action casts it to one.
         */
        public RewardHistoryAdapter(Context context, Customer customer) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.customer = customer;
            reload();
        }

        /**
         * Re-queries instead of patching records, so rewards inserted by adjustPoints show up.
         */
        public void reload() {
            records = LoyaltyRedeemMgr.findAllByCustomer(customer.getId());
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            Integer id = ((LoyaltyReward) getItem(position)).getId();
            return id == null ? 0 : id;
        }

        @Override
        public View getView(int position, View view, final ViewGroup parent) {
            if (view == null) {
                // inflate layout for listview record
                view = inflater.inflate(R.layout.loyalty_reward_list_record, parent, false);
            }
            final LoyaltyReward reward = records.get(position);
            TextView point = (TextView) view.findViewById(R.id.point);
            TextView itemName = (TextView) view.findViewById(R.id.item_name);
            TextView acquireDate = (TextView) view.findViewById(R.id.acquire_date);
            TextView redeemDate = (TextView) view.findViewById(R.id.redeem_date);
            MaterialIconButton redeem = (MaterialIconButton) view.findViewById(R.id.mark_as_redeemed);
            redeem.setEnabled(AppPreferences.isUseLoyaltyProgram());
            redeem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show confirm message
                    AlertDialogBuilder builder = new AlertDialogBuilder(context);
                    builder.setTitle(R.string.confirmation);
                    builder.setMessage(context.getString(reward.isAvailable() ? R.string.mark_as_redeemed : R.string.revert_redeemed) + "?");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Availability is read again when OK is pressed: an available reward
                            // gets today's redeem date and, for a goods reward, takes one item
                            // from stock; otherwise the redeem date is cleared and the item
                            // returns to stock. Only a notify is needed because the same reward
                            // object was changed in place.
                            if (reward.getGoodsId() != null) {
                                Goods goods = GoodsMasterMgr.findById(reward.getGoodsId());
                                if (reward.isAvailable()) {
                                    goods.setStock(goods.getStock() - 1);
                                } else {
                                    goods.setStock(goods.getStock() + 1);
                                }
                                GoodsMasterMgr.update(goods);
                            }
                            if (reward.isAvailable()) {
                                reward.setRedeemDate(new Date());
                            } else {
                                reward.setRedeemDate(null);
                            }
                            LoyaltyRedeemMgr.update(reward);
                            RewardHistoryAdapter.this.notifyDataSetChanged();
                        }
                    });
                    // send message
                    if (reward.isAvailable()) {
                        // Sending a reward message is offered only while the reward is still
                        // available.
                        builder.setNegativeButton(R.string.send_message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // pop up msg send dialog
                                RewardMessageDialogFragment df = RewardMessageDialogFragment.newInstance(reward, customer);
                                df.show(((BaseActivity) context).getSupportFragmentManager(), "rewardMessageSendFragment");
                            }
                        });
                    }
                    builder.setNeutralButton(R.string.cancel, null);
                    builder.show();
                }
            });
            point.setText(FormatUtil.integerToString(reward.getPoint()));
            itemName.setText(reward.getRewardItemString());
            acquireDate.setText(FormatUtil.formatDateOnly(reward.getAcquireDate()));
            // Expired rewards show the expired label, hide the redeem button while keeping its
            // space, and get a light gray background; available ones are white, redeemed ones
            // lighter gray.
            redeemDate.setText(reward.isExpired() ? context.getString(R.string.expired) : FormatUtil.formatDateOnly(reward.getRedeemDate()));
            redeem.setVisibility(reward.isExpired() ? View.INVISIBLE : View.VISIBLE);
            view.setBackgroundColor(context.getResources().getColor(reward.isExpired() ? R.color.light_gray : (reward.isAvailable() ? R.color.white : R.color.lighter_gray)));
            return view;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }
    }
}
