/*
 * Lists users awaiting approval and lets rows be removed once they are dealt with. onCreateView
 * checks the connection and calls apiRequest, which GETs the pending users and fills
 * pendingUserArray. When at least one user comes back, apiRequest starts getDivisions and binds an
 * AdapterPendingUser holding both lists plus a callback. That callback removes a user and re-binds
 * the adapter. Both requests send the stored access token, and a session-expired error in either
 * one logs the user out.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.AdapterPendingUser;
import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.interfaces.PendingUserInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.PendingUserModel;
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
 * Top-level screen: it keeps the menu icon and does not lock the drawer.
 */
public class PendingUserFragment extends BaseFragment {


    private Context context;
    private View view;
    private KMLPreferenceManager preferenceManager;
    /**
     * Holds only the model built last in apiRequest's loop; each row is also added to
     * pendingUserArray.
     */
    PendingUserModel pendingUser;
    private AdapterPendingUser adapterPendingUser;
    private FragmentTransaction transaction;
    private Toolbar toolbar;
    private ListView list;
    private MyProgressDialog mDialog;
    /**
     * Division names, filled by getDivisions without clearing; apiRequest clears them before each
     * new fetch.
     */
    private ArrayList<String> divisionsModelArrayList = new ArrayList<>();
    /**
     * Cleared, with the divisions, at the start of each apiRequest call.
     */
    private ArrayList<PendingUserModel> pendingUserArray = new ArrayList<>();

    /**
     * No arguments are needed; everything comes from the pending-users request.
     */
    public static PendingUserFragment newInstance() {
        PendingUserFragment fragment = new PendingUserFragment();
        return fragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops only when more than one fragment is stacked. The size is read once, before the
        // loop, so it goes back to the entry's first screen.
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pending_users, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        list = (ListView) view.findViewById(R.id.list_view_pending_users);
        KMLAnalytics.screenTracking(getActivity(), Constants.PENDING_USER_FRAGMENT);
        mDialog = new MyProgressDialog(context);
        getParent().setupToolbar("#177B57", "Pending Users", R.drawable.menu_icon);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        setHasOptionsMenu(true);
        // Connectivity is checked once, when the view is created; when offline only a toast shows
        // and no request is retried.
        InternetConnectionDetector cd = new InternetConnectionDetector(context);
        if (cd.isConnected()) {
            apiRequest();
        } else {
            showToast("Check your internet connection.");
        }
        return view;
    }

    private void showToast(String msg) {
        // Uses the context kept in onAttach, not getActivity().
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    private void getDivisions() {
        mDialog.showDialog();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.baseUrl + "user/get_sub_divisions",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mDialog.hideDialog();
                            int status = response.getInt("status");
                            // The value is discarded, but a response without "message" still
                            // throws and ends in the "No Division found." toast.
                            response.getString("message");
                            // Any status but 1 adds nothing and shows nothing.
                            if (status == 1) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject listOrderObject = (JSONObject) jsonArray.get(j);
                                        // Each element needs "DIVISION"; a missing key stops the
                                        // loop, keeping the names added before it, and shows the
                                        // toast.
                                        String division = listOrderObject.getString("DIVISION");
                                        divisionsModelArrayList.add(division);
                                    }
                                } else {
                                    showToast("No Division found.");
                                }
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No Division found.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            if (error.networkResponse != null) {
                                String str = new String(error.networkResponse.data, "utf-8");
                                JSONObject object = new JSONObject(str);
                                String temp = object.getString("error");
                                if (temp.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e1) {
                            // Error body is not readable JSON; ignore
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Read from preferences each time the request builds its headers.
                String token = preferenceManager.getUserRecord("ACCESS_TOKEN");
                headers.put("X-API-KEY", token);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    private void apiRequest() {

        mDialog.showDialog();
        // Both lists are cleared so a repeated call does not duplicate rows; divisions are cleared
        // here because getDivisions only appends.
        pendingUserArray.clear();
        divisionsModelArrayList.clear();

        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.GET,
                Constants.baseUrl + "user/pending",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mDialog.hideDialog();
                            int status = response.getInt("status");
                            response.getString("message");
                            // With any other status the dialog is already hidden and no message
                            // appears.
                            if (status == 1) {
                                JSONArray jsonArray = response.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject listOrderObject = (JSONObject) jsonArray.get(j);
                                        // Each element needs all five keys; one missing key throws
                                        // and shows "No Record Found.", leaving any users already
                                        // added unbound.
                                        String first_name = listOrderObject.getString("FIRST_NAME");
                                        String last_name = listOrderObject.getString("LAST_NAME");
                                        String email = listOrderObject.getString("EMAIL");
                                        String id = listOrderObject.getString("ID");
                                        String company = listOrderObject.getString("COMPANY");
                                        // Constructor order is id, first name, last name, email,
                                        // company.
                                        pendingUser = new PendingUserModel(id, first_name, last_name, email, company);
                                        pendingUserArray.add(pendingUser);
                                    }
                                    // Divisions are fetched only when there is at least one
                                    // pending user. The call is asynchronous, so the adapter below
                                    // is built before any division names arrive.
                                    getDivisions();
                                    // The same two list objects that this fragment fills and edits
                                    // are passed to the adapter; the callback lets a row remove
                                    // its user from this fragment's list.
                                    adapterPendingUser = new AdapterPendingUser(context, pendingUserArray, divisionsModelArrayList, new PendingUserInterface() {
                                        @Override
                                        public void removeUser(PendingUserModel user) {
                                            // ArrayList.remove(Object) removes the first element
                                            // equal to user and leaves the list unchanged when
                                            // none matches.
                                            pendingUserArray.remove(user);
                                            // Re-binding makes the ListView rebuild its rows from
                                            // the shortened list.
                                            refreshView();
                                            // Shown once the last user is removed; the list is
                                            // then empty.
                                            if (pendingUserArray.size() <= 0) {
                                                showToast("No Pending User");
                                            }
                                        }
                                    });
                                    list.setAdapter(adapterPendingUser);
                                    mDialog.hideDialog();
                                } else {
                                    // An empty "result" array means no pending users, so the list
                                    // keeps whatever adapter it had before, if any.
                                    showToast("No Pending User");
                                    mDialog.hideDialog();
                                }
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No Record Found.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                        try {
                            if (error.networkResponse != null) {
                                String str = new String(error.networkResponse.data, "utf-8");
                                JSONObject object = new JSONObject(str);
                                String temp = object.getString("error");
                                if (temp.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e1) {
                            // Error body is not readable JSON; ignore
                        }
                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                String token = preferenceManager.getUserRecord("ACCESS_TOKEN");

                headers.put("X-API-KEY", token);
                return headers;
            }
        };
        // The request goes through the app's one queue.
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context used for the dialog, preferences, connectivity check, adapter and toasts.
        context = activity;
    }

    private void refreshView() {
        // Setting the same adapter again makes the ListView recreate its rows from the adapter's
        // current data.
        list.setAdapter(adapterPendingUser);
    }

}
