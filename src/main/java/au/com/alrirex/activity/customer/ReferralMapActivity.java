/*
 * Draws the customer referral tree and lets the user find and highlight one customer in it.
 * loadReferrals clears the map and walks every referrer depth-first, placing each customer in a
 * grid cell whose column is the referral depth and whose row advances as the walk moves on. The
 * depth and row counters, the per-depth parent map and the current selection are shared state that
 * clearTree resets before each rebuild. A name search is filled from a background query, and
 * choosing a name, or the customer passed in the intent, selects the matching cell and scrolls it
 * to the middle of the view.
 */
package au.com.alrirex.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.db.mgr.CustomerMgr;
import app.ui.AlertDialogBuilder;
import app.ui3.ReferralMapView;
import app.util.LogUtil;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class ReferralMapActivity extends BaseActivity {

    ReferralMapView referralTree;
    Customer baseCustomer;
    Button clearButton;
    AutoCompleteTextView nameSearch;
    /**
     * The single selected cell; clearSelection, the clear button and clearTree reset it.
     */
    ReferralCellView selectedNode;
    /**
     * Depth to the most recent node at that depth that has referrals, used to draw each child's
     * line from its parent.
     */
    Map<Integer, ReferralCellView> nodeByLayer;

    /**
     * Current grid row and the depth of the last placed node, both advanced by addCustomerNode and
     * reset to 0 by clearTree.
     */
    int yLayerIndex = 0;
    int previousXLayerIndex = 0;

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        setTitle(R.string.customer_referral_map);
    }

    @Override
    protected void setupContent(){
        setContentView(R.layout.referral_map);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.map_root);
        baseCustomer = (Customer)getIntent().getSerializableExtra("customerEntity");
        referralTree = new ReferralMapView(this);

        linearLayout.addView(referralTree);

        nameSearch = (AutoCompleteTextView)findViewById(R.id.name);
        // Any focus change, gained or lost, empties the search text.
        nameSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.logDebugFormat(logTag, "focus changed %b %s", hasFocus, nameSearch.getText());
                nameSearch.setText("");
            }
        });
        // Created on the main thread so that the posted runnable below touches the views on that
        // thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug(logTag, "query all names for quick search");
                // The full customer list is queried off the main thread and handed to the UI with
                // handler.post.
                final List<Customer> customers = CustomerMgr.searchDefault(null);
                // not main UI thread, so use handler
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logDebug(logTag, "create arrayAdapter for allCustomer");
                        ArrayAdapter<Customer> arrayAdapter = new ArrayAdapter<Customer>(ReferralMapActivity.this,
                                android.R.layout.simple_dropdown_item_1line, customers);
                        if (nameSearch != null) {
                            nameSearch.setAdapter(arrayAdapter);
                            // Suggestions appear after a single typed character.
                            nameSearch.setThreshold(1);
                            LogUtil.logDebug(logTag, "autocomp adapter size " + arrayAdapter.getCount());
                            nameSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    LogUtil.logDebug(logTag, "item selected " + position + " count : " + parent.getCount());
                                    Customer customer = (Customer) parent.getItemAtPosition(position);
                                    selectCustomer(customer);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // Hides the keyboard using whichever view currently has focus.
                                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                                }
                            });
                        }
                    }
                });
            }
        }).start();

        clearButton = (Button)findViewById(R.id.customer_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameSearch.setText("");
                if(selectedNode != null) {
                    selectedNode.deselect();
                }
                selectedNode = null;
            }
        });

        // The tree must be built before a customer can be selected, because selectCustomer
        // searches the cells already added to the view.
        loadReferrals();

        // if base customer is passed, select that
        if (baseCustomer != null) {
            LogUtil.logDebugFormat(logTag, "base customer : %s", baseCustomer.getName());
            selectCustomer(baseCustomer);
            // Set after loadReferrals, since clearTree empties the search text.
            nameSearch.setText(baseCustomer.getName());
        }
        View refreshButton = findViewById(R.id.button_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReferrals();
            }
        });
    }

    @Override
    protected void onOrientationResume() {
        super.onOrientationResume();
    }

    private void loadReferrals() {
        clearTree();
        // Only customers returned as referrers become roots; an empty result shows a message and
        // leaves the tree empty.
        List<Customer> referralRootCustomers = CustomerMgr.listReferrers();
        if (referralRootCustomers.size() == 0) {
            showInfoRes(R.string.msg_no_referral_registered);
        }
        LogUtil.logDebugFormat(logTag, "referral origin customer number : %d", referralRootCustomers.size());

        for (Customer customer : referralRootCustomers) {
            addCustomerNode(customer, 0);
        }
        referralTree.invalidate();
        if(selectedNode != null) {
            scrollToNode(selectedNode);
        }
    }

    /**
     * Also resets the row and depth counters so a refresh lays nodes out again from row 0.
     */
    private void clearTree() {
        referralTree.clearLines();
        referralTree.removeAllViews();
        selectedNode = null;
        nodeByLayer = new HashMap<>();
        nameSearch.setText("");
        previousXLayerIndex = 0;
        yLayerIndex = 0;
    }

    private void selectCustomer(Customer customer) {

        boolean nodeFound = false;
        for (int i = 0 ; i < referralTree.getChildCount() ; i++) {
            View child = referralTree.getChildAt(i);
            if (child instanceof ReferralCellView) {
                ReferralCellView cell = (ReferralCellView) child;
                // Compares ids as int values rather than with ==, because two Integer objects for
                // the same id need not be the same object.
                if (customer != null && cell.getCustomer().getId().intValue() == customer.getId().intValue()) {
                    nodeFound = true;
                    clearSelection();
                    cell.select();
                    selectedNode = cell;
                    scrollToNode(selectedNode);
                    break;
                }
            }
        }
        // A customer not in the tree is shown a dialog instead, with a button that opens the
        // customer's detail screen.
        if (!nodeFound) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(getString(R.string.information));
            builder.setMessage(getString(R.string.msg_not_found_common, customer.getName()));
            builder.setPositiveButton(R.string.ok, null);
            builder.setNegativeButton(R.string.customer_detail, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(ReferralMapActivity.this, CustomerInfoActivity.class);
                    intent.putExtra("customerEntity", customer);
                    startActivity(intent);
                }
            });
            Dialog dialog = builder.create();
            if (dialog != null && !isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Adds the node, then recurses into each referred customer at depth xLayerIndex + 1, so one
     * call draws a customer's whole referral subtree.
     */
    private void addCustomerNode(Customer customer, final int xLayerIndex) {
        // create new node
        ReferralCellView cell = new ReferralCellView(this, customer);
        referralTree.addView(cell);

        // stay on the same row when going one layer deeper or when this is the very first node
        if(previousXLayerIndex < xLayerIndex || previousXLayerIndex == 0 && yLayerIndex == 0){

        }else {
            yLayerIndex++;
        }
        LogUtil.logDebugFormat(logTag, "parent : %s xLayerIndex %d yLayerIndex %d", customer.getName(), xLayerIndex, yLayerIndex);
        cell.layoutAt(xLayerIndex, yLayerIndex);
        previousXLayerIndex = xLayerIndex;

        // Root nodes have no parent line; for deeper nodes the entry at the previous depth is the
        // parent, since siblings of that parent are only stored after this subtree is finished.
        if (xLayerIndex != 0) {
            referralTree.addLine(nodeByLayer.get(xLayerIndex - 1), cell);
        }
        List<Customer> referredCustomers = CustomerMgr.listByReferralId(customer.getId());
        if (referredCustomers.size() > 0) {
            // Stored before the children are added, so each child's addLine finds this cell as its
            // parent.
            nodeByLayer.put(xLayerIndex, cell);//make node only when the customer has referrals
            //high light if above threshold
            if (referredCustomers.size() >= 5 && !cell.isChosen()) {
                cell.highlight();
            }
            for (Customer referredOne : referredCustomers) {
                addCustomerNode(referredOne, xLayerIndex + 1);
            }
        }
    }

    public void clearSelection() {
        if (selectedNode != null) {
            selectedNode.deselect();
            selectedNode = null;
        }
    }

    private void scrollToNode(final ReferralCellView node) {
        if(node == null) return;
        // Posting defers the scroll until after pending layout, so the node's edges hold their
        // laid-out values.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebugFormat(logTag, "move to target x:y %d:%d", node.getRight(), node.getBottom());
                ScrollView v = (ScrollView) findViewById(R.id.vertical_scroll_view);
                HorizontalScrollView h = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
                int target_x = node.getLeft();
                int target_r = node.getRight();
                int target_t = node.getTop();
                int target_b = node.getBottom();
                int screen_width = v.getWidth();

                // Centers the node in both directions; e.g. a node spanning 400 to 500 in a
                // 600-pixel-high view scrolls to (400 + 500 - 600) / 2 = 150.
                v.smoothScrollTo(0, (target_b + target_t - v.getHeight()) / 2);
                // The horizontal target uses the vertical scroll view's width as the screen width.
                h.smoothScrollTo((target_x + target_r - screen_width) / 2, 0);
            }
        });
    }

    public void setSelectedNode(ReferralCellView target) {
         selectedNode = target;
    }
}
