/*
 * Shows one order's detail. onCreateView reads the order row passed in the 'data' argument, and
 * apiRequest fetches that order's detail rows by its master id, sending the stored access token as
 * X-API-KEY. Each returned row goes through ShowResponse, which sets the date, number and status
 * header. It also groups the row under a section for its shipping address in completeItems and
 * keeps sampleNumberArrayList in the same order as the entry rows. Taps in the list come back
 * through OrderDetailTrackingIdInterface and open a tracking web view or a spec sheet as child
 * fragments, which onBackPressed pops before leaving the screen.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.adapter.AdapterOrderDetail;
import com.adapter.AdapterOrderHistory;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.interfaces.Item;
import com.interfaces.OrderDetailTrackingIdInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.EntryItem;
import com.model.OrderHistoryModel;
import com.model.SectionItem;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends BaseFragment {

    /**
     * Set in onAttach and used for toasts, the progress dialog, the connection check and the
     * adapter; it is null until the fragment is attached.
     */
    private Context context;
    /**
     * Inflated once and returned again on later onCreateView calls; onDestroyView detaches it from
     * its old parent so it can be added again.
     */
    private View view;
    private TextView txtOrderDate, txtOrderNumber, txtOrderStatus;
    private ListView lv;
    /**
     * The Bundle from getArguments; ShowResponse draws nothing while it is null.
     */
    Bundle arguments;
    /**
     * Shipping address ids in the order their sections were added to completeItems, so an id's
     * index here is also the index of its section among the section items.
     */
    private ArrayList<String> addressesArray = new ArrayList<String>();
    private AdapterOrderDetail adapterOrderDetail;
    /**
     * Flat list for the adapter: a SectionItem per address, each followed by that address's
     * EntryItems.
     */
    private ArrayList<Item> completeItems = new ArrayList<>();
    private OrderHistoryModel orderHistoryModel;
    /**
     * Read from the passed order row; orderMasterID is the master_id sent to the detail endpoint,
     * and both ids are handed to the spec sheet screen.
     */
    private String orderMasterID = "", loginId = "";
    private KMLPreferenceManager preferenceManager;
    private MyProgressDialog mDialog;
    /**
     * Sample numbers of the EntryItems only, kept in the same order as those entries in
     * completeItems, so index n belongs to the n-th entry.
     */
    private ArrayList<String> sampleNumberArrayList = new ArrayList<>();
    private InternetConnectionDetector detector;
    private RelativeLayout rl;
    private String datetime;
    private ArrayList<OrderHistoryModel> historyModelsArray = new ArrayList<>();
    private AdapterOrderHistory adapterOrderHistory;
    private int position;
    /**
     * ATTACH CONTEXT
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the Activity as this fragment's Context; onCreateView needs it, so attach must
        // come first.
        this.context = activity;
    }

    /**
     * Reuses the cached view when there is one and sets up the toolbar and widgets. When online,
     * it reads the order row from the 'data' argument and starts the detail request; when offline,
     * it only shows a toast and the list stays empty.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_detail, container, false);
        }

        KMLAnalytics.screenTracking(
                getActivity(), Constants.ORDER_DETAIL_FRAGMENT);

        getParent().setupToolbar("#177B57", "Order Detail", R.drawable.ic_menu);
        setHasOptionsMenu(true);

        // A fresh detector is made on each view creation; ShowResponse and the tap callback check
        // it again later.
        detector = new InternetConnectionDetector(context);
        arguments = getArguments();
        txtOrderDate = (TextView) view.findViewById(R.id.txt_order_date);
        txtOrderNumber = (TextView) view.findViewById(R.id.txt_order_number);
        txtOrderStatus = (TextView) view.findViewById(R.id.txt_order_status);
        lv = (ListView) view.findViewById(R.id.lv_order_detail);
        rl = (RelativeLayout) view.findViewById(R.id.rl_order);
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);

        if (detector.isConnected()) {

            // 'data' holds the order's row from the history list as JSON text; ORDER_STATUS is
            // lowercased here, and ORDER_DATE is kept raw in s until ShowResponse reformats it.
            String data = arguments.getString("data");
            try {
                JSONObject object = new JSONObject(data);
                orderMasterID = object.getString("ORDER_MASTER_ID");
                loginId = object.getString("LOGIN_ID");
                orderStatus = object.getString("ORDER_STATUS").toLowerCase();
                s = object.getString("ORDER_DATE");
                // Reached only when all four keys are present: a missing key throws before the
                // request is made, leaving the screen without rows.
                apiRequest(orderMasterID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast("Check your internet connection.");
        }
        return view;
    }

    ArrayList<JSONObject> DetailjsonObjects = new ArrayList<>();

    /**
     * Called once for each row of the detail result. Each call redraws the header and adds that
     * row to completeItems under its SHIPPING_ADDRESS_ID's header, first adding the header at the
     * end if the address is new. It then builds a new adapter over the whole list so far.
     */
    private void ShowResponse(JSONObject objectData) {

            // Both checks run for each row, so going offline partway through a response shows a
            // toast for each remaining row instead of adding it.
            if (arguments != null) {
                if (detector.isConnected()) {

                    JSONObject object = objectData;
                    try {
                        String status = orderStatus;
                        String orderNum = "";

                        // Turns the server's 'dd-MMM-yy hh.mm.ss.S a' date into 'dd MMM yy'. Only
                        // the first row's parse succeeds: after that, s already holds the short
                        // form, the parse throws, and the catch leaves s as it is.
                        SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MMM-yy hh.mm.ss.S a", Locale.ENGLISH);
                        try {
                            Date server_date = serverFormat.parse(s);
                            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yy");
                            s = dateformat.format(server_date);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        txtOrderDate.setText(s);
                        orderNum = orderMasterID;
                        // The checks below recolour the banner only for pending (grey), completed
                        // (green) and cancelled (red); any other status keeps the layout's own
                        // colours.
                        txtOrderStatus.setText(status);

                        if (status.equalsIgnoreCase("pending")) {
                            rl.setBackgroundColor(Color.parseColor("#f1f1f1"));
                            txtOrderStatus.setText(status);
                            txtOrderStatus.setTextColor(Color.parseColor("#898989"));
                        }

                        if (status.equalsIgnoreCase("completed")) {
                            rl.setBackgroundColor(Color.parseColor("#ECF5F2"));
                            txtOrderStatus.setText(status);
                            txtOrderStatus.setTextColor(Color.parseColor("#177B57"));
                        }
                        if (status.equalsIgnoreCase("cancelled")) {
                            rl.setBackgroundColor(Color.parseColor("#F5ECED"));
                            txtOrderStatus.setText(status);
                            txtOrderStatus.setTextColor(Color.parseColor("#A72A28"));
                        }
                        txtOrderNumber.setText("Order# " + orderNum);

                        // A row with no keys still updates the header but adds nothing to the
                        // list.
                        if (object.length() > 0) {

                            Collections.sort(DetailjsonObjects, new Comparator<JSONObject>() {

                                @Override
                                public int compare(JSONObject a, JSONObject b) {
                                    int valA;
                                    try {
                                        valA = a.getString("SHIPPING_ADDRESS_ID").compareTo(b.getString("SHIPPING_ADDRESS_ID"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        valA = 0;
                                    }
                                    return valA;
                                }
                            });

                            // A new address appends its header to completeItems with its first
                            // entry right after it, and appends its id to addressesArray, keeping
                            // the two indexes aligned.
                            String addressId = object.getString("SHIPPING_ADDRESS_ID");
                            if (!addressesArray.contains(addressId)) {
                                addressesArray.add(addressId);
                                completeItems.add(new SectionItem(object.getString("ATTENTION_TO"),
                                        object.getString("ADDRESS1"),
                                        object.getString("ADDRESS2"),
                                        object.getString("ADDRESS3"),
                                        object.getString("ADDRESS4"),
                                        object.getString("DISP_TRACK_SERVICE_NO")));

                                completeItems.add(new EntryItem(object.getString("ARTICLE_NAME"),
                                        object.getString("SAMPLE_TYPE"), object.getString("SAMPLE_NO"),
                                        object.getString("SHADE_NAME"),
                                        object.getString("BIG_IMAGE_NAME"),
                                        object.getString("MEDIUM_IMAGE_NAME"),
                                        object.getString("SMALL_IMAGE_NAME"),
                                        object.getString("QTY"), object.getString("LEG_PANEL"), object.getString("DISP_TRACK_SERVICE_NO")));

                                // The entry was appended last, so its sample number is also
                                // appended last, matching its place among the entries.
                                sampleNumberArrayList.add(object.getString("SAMPLE_NO"));


                            } else {

                                // The row goes after the last row of its address, so rows of one
                                // address stay under its header even when the server sends other
                                // addresses' rows in between.
                                int header = addressesArray.indexOf(addressId), at = 0, rows = 0;
                                // header counts down at each section, and the loop stops at the
                                // section after the target one. For example, with items [S0, E,
                                // S1, E] and a row for the first address: header 0 passes S0 and
                                // becomes -1, the E makes rows 1, and S1 breaks with at at 2. The
                                // entry goes in at 2 and its sample at 1. For the last address no
                                // later section exists, so at ends at the list size.
                                for (Item item : completeItems) {
                                    if (item.isSection() && header-- < 0) break;
                                    if (!item.isSection()) rows++;
                                    at++;
                                }
                                completeItems.add(at, new EntryItem(object.getString("ARTICLE_NAME"),
                                        object.getString("SAMPLE_TYPE"), object.getString("SAMPLE_NO"),
                                        object.getString("SHADE_NAME"),
                                        object.getString("BIG_IMAGE_NAME"),
                                        object.getString("MEDIUM_IMAGE_NAME"),
                                        object.getString("SMALL_IMAGE_NAME"),
                                        object.getString("QTY"), object.getString("LEG_PANEL"), object.getString("DISP_TRACK_SERVICE_NO")));

                                // rows counts the entries before the insertion point, so the
                                // sample number lands at the same entry index as the new
                                // EntryItem.
                                sampleNumberArrayList.add(rows, object.getString("SAMPLE_NO"));

                            }

                            // Rebuilt on every row so the list shows everything received so far.
                            // The callback's option picks the action: 'tid' opens tracking, 'ss'
                            // opens the spec sheet, and anything else does nothing.
                            adapterOrderDetail = new AdapterOrderDetail(context, completeItems, sampleNumberArrayList, new OrderDetailTrackingIdInterface() {
                                @Override
                                public void trackingId(String trackingId, String option, String sampleNumber) {

                                    if (detector.isConnected()) {
                                        if (option.equalsIgnoreCase("tid")) {

                                            // A tracking id equal to the text NULL, in any case,
                                            // opens nothing.
                                            if (!trackingId.equalsIgnoreCase("NULL")) {
                                                Fragment fragment = new TrackingWebViewFragment();
                                                Bundle b = new Bundle();
                                                b.putString("tracking_id", trackingId);
                                                fragment.setArguments(b);
                                                pushChildFragment(fragment);
                                            }
                                        } else if (option.equalsIgnoreCase("ss")) {
                                            // The spec sheet gets the tapped entry's sample number
                                            // plus this order's master and login ids.
                                            Fragment fragment = new OrderSpecSheetFragment();
                                            Bundle b = new Bundle();
                                            b.putString("sample_no", sampleNumber);
                                            b.putString("master_id", orderMasterID);
                                            b.putString("login_id", loginId);
                                            fragment.setArguments(b);
                                            pushChildFragment(fragment);
                                        }
                                    } else {
                                        showToast("Check your internet connection.");
                                    }
                                }
                            });

                            lv.setAdapter(adapterOrderDetail);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast("Check your internet connection.");
                }
            }
    }

    ArrayList<Item> items = new ArrayList<>();

    /**
     * Order date: the raw server text from onCreateView, then 'dd MMM yy' after the first
     * ShowResponse call.
     */
    String s;
    /**
     * Lowercased ORDER_STATUS from the passed order row.
     */
    String orderStatus;

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // view is cached and returned again from onCreateView, so it must leave its old parent
        // first: a View can have only one parent, and adding one that already has a parent throws.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * Clears the three list buffers first so a new request does not mix in rows from an earlier
     * one. It then shows the progress dialog and queues a GET (Volley uses GET when the JSON body
     * is null) for the order's detail rows.
     */
    private void apiRequest(String MasterOrderID) {
        addressesArray.clear();
        completeItems.clear();
        sampleNumberArrayList.clear();
        mDialog.showDialog();
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "orders/odetail?master_id=" + MasterOrderID, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            int status = response.getInt("status");
                            // Read only to require the key: a response without 'message' throws
                            // into the catch, which hides the dialog and shows the exception text.
                            response.getString("message");
                            // Only status 1 is shown; any other status just hides the dialog with
                            // no message.
                            if (status == 1) {
                                JSONArray result = response.getJSONArray("result");
                                if (result.length() > 0) {

                                    // Rows are handed over one at a time in server order; grouping
                                    // by address happens inside ShowResponse.
                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject object = (JSONObject) result.get(i);
                                        ShowResponse(object);
                                    }

                                    mDialog.hideDialog();

                                } else {
                                    showToast("No order history found.");
                                    mDialog.hideDialog();
                                }
                            } else {
                                mDialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                mDialog.hideDialog();
                // The screen was left before the answer came: there is nothing to show it on.
                if (!isAdded()) return;
                // Shows no_result, using the parent activity as Context.
                Toast.makeText(getParent(), R.string.no_result, Toast.LENGTH_SHORT).show();
                try {

                    // A body whose 'error' equals SESSION_EXPIRED logs the user out. After that
                    // check, or when there is no network response, the screen goes back. A body
                    // that is not JSON or has no 'error' key throws, which skips onBackPressed, so
                    // the screen stays.
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObj = new JSONObject(responseBody);
                        String errorVal = jsonObj.getString("error");
                        if (errorVal.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    }
                    onBackPressed();
                } catch (JSONException | UnsupportedEncodingException e) {
                }
            }
        }) {
            /**
             *  PASS ACCESS TOKEN AS API KEY
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes an open tracking or spec sheet child first; only when no child is on the back
        // stack does it ask the parent to pop this screen. The error listener also calls this.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();

        } else {
            getParent().popFragments();

        }
    }

    /**
     * Each child replaces the content of R.id.container and goes on the child back stack, which is
     * what onBackPressed pops.
     */
    private void pushChildFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    /**
     * Returns a fragment with no arguments; onCreateView reads 'data' from getArguments, so the
     * caller must set that Bundle before the fragment is shown.
     */
    public static OrderDetailFragment newInstance() {
        OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
        return orderDetailFragment;
    }
}
