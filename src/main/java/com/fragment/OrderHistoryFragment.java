/*
 * Lists the signed-in user's orders. When online, onCreateView requests orders/list with the
 * stored PERSON_ID and access token, and the listener turns each result row into an
 * OrderHistoryModel holding its id, lowercased status and a short date. A tap reports the row
 * position through OrderHistoryInterface, and the raw JSON row at that position in result is
 * passed as 'data' to a new OrderDetailFragment, which the parent shows with a slide-up animation.
 * Models are built in result's order, which keeps a list position and its JSON row matched.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.AdapterOrderHistory;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.MainActivity;
import com.interfaces.OrderHistoryInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.OrderHistoryModel;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends BaseFragment {

    /**
     * Set in onAttach; used for toasts, the progress dialog, the connection check and the adapter.
     */
    private Context context;
    /**
     * Inflated once and returned again on later onCreateView calls; onDestroyView detaches it so
     * it can be added again.
     */
    private View view;
    private ListView lv;
    private OrderHistoryModel orderHistoryModel;
    private KMLPreferenceManager preferenceManager;
    private MyProgressDialog mDialog;
    /**
     * Scratch value for the row being built; each loop pass sets it, either to the short date or
     * to the raw text.
     */
    private String datetime;
    /**
     * Cleared at the start of each request so a reload does not repeat orders.
     */
    private ArrayList<OrderHistoryModel> historyModelsArray = new ArrayList<>();
    private AdapterOrderHistory adapterOrderHistory;
    private int position;

    /**ATTACH CONTEXT*/
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView depends on this Context, so attach must come before it.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_order_history, container, false);
        }

        // Each call to onCreateView requests the list again when online; when offline, it only
        // shows a toast.
        getParent().setupToolbar("#177B57", "Order History", R.drawable.ic_menu);
        setHasOptionsMenu(true);
        lv = (ListView) view.findViewById(R.id.lv_order_history);

        KMLAnalytics.screenTracking(
                getActivity(), Constants.ORDER_HISTORY_FRAGMENT);


        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);

        InternetConnectionDetector detector = new InternetConnectionDetector(context);

        if (detector.isConnected()) {
            // The user's stored PERSON_ID is the id query value for the order list.
            apiRequest(preferenceManager.getUserRecord("PERSON_ID"));
        } else {
            showToast("Check your internet connection.");
        }

        return view;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view must leave its old parent before onCreateView returns it again, because
        // a View with a parent cannot be added elsewhere.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops parent fragments when more than one is stacked, back to the entry's first screen
        // (popFragments never pops that one).
        if (getParent().stackSize() > 1) {
            // size is read once before popping, so the loop calls popFragments as many times as
            // the stack held at the start: three times for three fragments, for example.
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    private void apiRequest(String emailId) {
        mDialog.showDialog();
        historyModelsArray.clear();
        // A GET (null JSON body) for the user's orders, sending the stored access token as
        // X-API-KEY through getHeaders.
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "orders/list?id=" + emailId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            int status = response.getInt("status");
                            // Read only to require the key: a missing 'message' throws into the
                            // catch, which reports no order history.
                            response.getString("message");
                            if (status == 1) {
                                // Declared final so the tap callback can later index it by list
                                // position.
                                final JSONArray result = response.getJSONArray("result");
                                if (result.length() > 0) {


                                    for (int i = 0; i < result.length(); i++) {
                                        JSONObject object = (JSONObject) result.get(i);

                                          String orderId = object.getString("ORDER_MASTER_ID");
                                        String orderStatus = object.getString("ORDER_STATUS").toLowerCase();
                                          String sDate = object.getString("ORDER_DATE");


                                        // Server dates in 'dd-MMM-yy hh.mm.ss.S a' with English
                                        // month names become 'dd MMM yy', formatted in the
                                        // device's default locale.
                                        SimpleDateFormat serverFormat = new SimpleDateFormat("dd-MMM-yy hh.mm.ss.S a", Locale.ENGLISH);
                                        try {
                                            Date server_date = serverFormat.parse(sDate);
                                            new Date();
                                            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM yy");
                                            datetime = dateformat.format(server_date);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // A date it cannot read is shown as the server sent it.
                                            datetime = sDate;
                                        }

                                        orderHistoryModel = new OrderHistoryModel(orderId, orderStatus, datetime);
                                        historyModelsArray.add(orderHistoryModel);

                                    }

                                    // The adapter reports a tapped position. Models and result
                                    // share the same order, so result.get(position) is that
                                    // order's full row; OrderDetailFragment reads ORDER_MASTER_ID,
                                    // LOGIN_ID, ORDER_STATUS and ORDER_DATE from it.
                                    adapterOrderHistory = new AdapterOrderHistory(context, historyModelsArray,new OrderHistoryInterface(){
                                        @Override
                                        public void position(int p) {
                                            position = p;
                                            try {
                                                String r = result.get(position).toString();
                                                OrderDetailFragment fragment = new OrderDetailFragment();
                                                Bundle b = new Bundle();
                                                b.putString("data",r);
                                                fragment.setArguments(b);
                                                // Opens the detail in the parent's current menu with
                                                // a slide-up animation.
                                                getParent().switchContent(getParent().currentMenu,fragment,true, MainActivity.FragmentAnimation.SLIDE_UP);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    lv.setAdapter(adapterOrderHistory);
                                    mDialog.hideDialog();

                                } else {
                                    showToast("No order history found.");
                                    mDialog.hideDialog();
                                }
                            } else {
                                // A status other than 1 only hides the dialog; no message is
                                // shown.
                                mDialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No order history found.");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hide the progress dialog
                mDialog.hideDialog();
                // The screen was left before the answer came: there is nothing to show it on.
                if (!isAdded()) return;
                try {

                    // Only a body whose 'error' equals SESSION_EXPIRED leads to action: it shows
                    // the session message and logs out. Other errors, or bodies that are not JSON,
                    // just end with the dialog hidden; unlike the detail screen, this screen does
                    // not go back.
                    if (error.networkResponse != null) {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObj = new JSONObject(responseBody);
                        String errorVal = jsonObj.getString("error");
                        if (errorVal.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    }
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

    /**
     * Returns a fragment with no arguments; onCreateView reads the user id from preferences
     * instead.
     */
    public static OrderHistoryFragment newInstance(){
        OrderHistoryFragment orderHistoryFragment = new OrderHistoryFragment();
        return orderHistoryFragment;
    }
}
