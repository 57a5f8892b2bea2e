/*
 * Shows one order's spec sheet as a list of name and value pairs fetched from the server.
 * onCreateView sets up the toolbar and locks the drawer. It then reads the sample number, master
 * id and login id from the arguments, and only when arguments exist does it call apiRequest.
 * apiRequest posts those three ids with the stored access token, turns the "result" array into
 * SpecSheetModel rows and binds them to the ListView through AdapterOrderSpecSheet. A failed
 * status shows the server's message, and a session-expired error logs the user out. onDestroyView
 * puts back the Order Detail toolbar and unlocks the drawer.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.AdapterOrderSpecSheet;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.SpecSheetModel;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen pushed on the parent's fragment stack from an order's detail screen; its toolbar and
 * drawer changes last only while its view exists.
 */
public class OrderSpecSheetFragment extends BaseFragment {


    private View view;
    private WebView webView;
    private String trackingUrl;
    private MyProgressDialog mDialog;
    private KMLPreferenceManager preferenceManager;
    private Context context;
    /**
     * Empty until onCreateView copies them from the arguments; Bundle.getString gives null for a
     * key that was not put.
     */
    private String orderMasterId="",loginId="",sampleNo="";
    private ListView lvSpecSheet;
    /**
     * Rows of the spec sheet; apiRequest clears it first, so a repeated request replaces the rows
     * instead of appending to them.
     */
    private ArrayList<SpecSheetModel> arrayList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onCreateView, which builds the progress dialog and preference manager from it,
        // so onAttach has to run first, as the fragment lifecycle ensures.
        context = activity;
    }

    /**
     * No arguments are set here; the caller must supply sample_no, master_id and login_id, or no
     * request is made and the list stays empty.
     */
    public static OrderSpecSheetFragment newInstance() {
        OrderSpecSheetFragment orderSpecSheetFragment = new OrderSpecSheetFragment();
        return orderSpecSheetFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops only when more than one fragment is stacked, back to the entry's first screen
        // (popFragments never pops that one).
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_spec_sheet_web_view, container, false);
        // Swapped for this screen; onDestroyView restores the "Order Detail" title and menu icon.
        getParent().setupToolbar("#177B57", "Order Spec Sheet", R.drawable.back_icon);
        setHasOptionsMenu(true);
        // Locked while the spec sheet is shown and unlocked again in onDestroyView.
        getParent().lockNavigationDrawer();
        KMLAnalytics.screenTracking(getActivity(), "Shipping order tracking fragment");
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        lvSpecSheet= (ListView) view.findViewById(R.id.lv_spec_sheet);
        Bundle arguments = getArguments();
        // The request runs only when arguments exist, so a bare newInstance gives an empty screen
        // with no dialog.
        if (arguments != null) {
            sampleNo=arguments.getString("sample_no");
            orderMasterId=arguments.getString("master_id");
            loginId=arguments.getString("login_id");
            apiRequest();
        }
        return view;
    }


    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroyView() {
        getParent().setupToolbar("#177B57", "Order Detail", R.drawable.menu_icon);
        getParent().unlockNavigationDrawer();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                // Detaches the fragment's view from its container so the same view object is not
                // left inside a parent.
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }


    private void apiRequest() {
        arrayList.clear();
        // Every path through the listeners that gets past the isAdded check hides this dialog
        // again.
        mDialog.showDialog();
        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                Constants.baseUrl + "orders/specs",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The screen was left before the answer came: there is nothing to show it on.
                        if (!isAdded()) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing "status" key throws JSONException, which ends in the
                            // generic toast below.
                            int status = jsonObject.getInt("status");
                            // Status 1 means success; any other value makes the server's "message"
                            // field the toast text.
                            if (status == 1) {
                                mDialog.hideDialog();
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    // Each element needs both "VAL" and "NAMES"; for example
                                    // {"VAL":"12","NAMES":"Width"} becomes SpecSheetModel("12",
                                    // "Width"), value first. A missing key throws and ends the
                                    // loop with the generic toast.
                                    JSONObject listOrderObject = (JSONObject) jsonArray.get(j);
                                    String val = (listOrderObject.getString("VAL"));
                                    String name = (listOrderObject.getString("NAMES"));
                                    SpecSheetModel specSheetModel = new SpecSheetModel(val, name);
                                    arrayList.add(specSheetModel);
                                }
                                // A new adapter per response, given the parent activity as its
                                // context.
                                AdapterOrderSpecSheet adapterOrderSpecSheet = new AdapterOrderSpecSheet(getParent(), arrayList);
                                lvSpecSheet.setAdapter(adapterOrderSpecSheet);

                            } else {
                                mDialog.hideDialog();
                                String message = (jsonObject.getString("message"));
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("Oops, Something went wrong.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            // networkResponse is null when no HTTP response arrived, so a timeout
                            // or lost connection shows nothing.
                            if (error.networkResponse != null) {
                                String str = new String(error.networkResponse.data, "utf-8");
                                JSONObject object = new JSONObject(str);
                                String temp = object.getString("error");
                                // Only the session-expired error acts; any other error body is
                                // read and then dropped without a message.
                                if (temp.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e1) {
                            // Error body is not readable JSON; ignore
                        } catch (Exception e) {
                            // Ignore any other failure
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("login_id", loginId);
                params.put("sample_no", sampleNo);
                params.put("master_id", orderMasterId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The access token is read from preferences each time the request is built.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(postRequest);
    }

}
