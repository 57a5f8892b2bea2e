/*
 * Shows the values available for one product filter, fetched from a search endpoint, and records
 * the value the user picks. onCreateView reads the "filter_type" argument and, through a switch,
 * sets the query key, the JSON field to read from each result, a switch-state preference name and
 * a numeric update code, then requests the values if the device is online. When a row is chosen,
 * the value is saved through the preference manager. WEAVE and BLEND then open a further category
 * screen in the parent FilterFragment, while every other type turns its switch on, clears the
 * parent's child back stack and tells the parent which filter changed. The navigation drawer stays
 * locked while this screen is shown, and onDestroyView puts the drawer and toolbar back.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.AdapterFilterDetails;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.MainActivity;
import com.interfaces.FilterChoiceInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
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

public class FilterDetailsFragment extends BaseFragment {

    KMLPreferenceManager preferenceManager;
    private Context context;
    private ListView lvFilterDetail;
    private View view;
    private MyProgressDialog mDialog;
    private ArrayList<String> filterDetailsArray = new ArrayList<String>();
    private AdapterFilterDetails adapterFilterDetails;

    /**
     * lengthUOM starts empty and is replaced by the stored "LENGTH_UOM" record before the switch;
     * filterData holds the last chosen value with spaces encoded.
     */
    private String filterData, lengthUOM="";
    private int status;
    private String filterType;
    private String filterJSONKey;
    private String filter;
    private String message;
    /**
     * Only the types that finish here use switchName; WEAVE and BLEND never set it, because they
     * go on to a category screen and never reach saveSwitchState.
     */
    private String switchName = "";
    /**
     * Code from 1 to 10 that is passed to the parent's updateViewOnFilterChanged so it knows which
     * filter changed; it stays 0 if no case matches.
     */
    private int filterTypeForUpdation = 0;

    public static FilterDetailsFragment newInstance() {
        FilterDetailsFragment filterDetailsFragment = new FilterDetailsFragment();
        return filterDetailsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for the dialog, toasts and preferences, and it is
        // cast to MainActivity so this fragment can register itself as the current one.
        this.context = activity;
        ((MainActivity) context).currentFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_filter_details, container, false);
        // Stays locked until onDestroyView unlocks it.
        getParent().lockNavigationDrawer();
        setHasOptionsMenu(true);
        KMLAnalytics.screenTracking(getActivity(), Constants.FILTER_DETAILS_FRAGMENT);
        mDialog = new MyProgressDialog(context);
        lvFilterDetail = (ListView) view.findViewById(R.id.lv_filter_detail);
        preferenceManager = KMLPreferenceManager.getInstance(context);

        Bundle arguments = getArguments();
        if (arguments != null) {
            filterType = arguments.getString("filter_type");
            // Read before the switch because the WEIGHT and PRICE cases append it to their query.
            lengthUOM = preferenceManager.getUserRecord("LENGTH_UOM");

            // Each case pairs a query key with the result field to read; two types can share a
            // field, as both finishes read DESCRIPTION.
            switch (filterType) {
                case "FABRIC":
                    filterTypeForUpdation = Constants.FABRICFilterType;
                    filterJSONKey = "STRETCH";
                    filter = "FABRIC";
                    switchName = "FABRIC_SWITCH";
                    getParent().setupToolbar("#177B57", "Fabric", R.drawable.back_icon);
                    break;

                case "COLLECTION":
                    filterTypeForUpdation = Constants.COLLECTIONFilterType;
                    filterJSONKey = "COLLECTION";
                    filter = "COLLECTION";
                    switchName = "COLLECTION_SWITCH";
                    getParent().setupToolbar("#177B57", "Collection", R.drawable.back_icon);
                    break;

                case "WEAVE":
                    filterTypeForUpdation = Constants.WEAVEFilterType;
                    getParent().setupToolbar("#177B57", "Weave Type", R.drawable.back_icon);
                    filterJSONKey = "WEAVE_CATEGORY";
                    filter = "WEAVE";
                    break;

                case "WEIGHT":
                    filterTypeForUpdation = Constants.WEIGHTFilterType;
                    filterJSONKey = "MOB_WEIGHT_DESC";
                    switchName = "WEIGHT_SWITCH";
                    // This adds a second query parameter, so the request ends in
                    // "?key=WEIGHT&unit=" followed by the stored unit.
                    filter = "WEIGHT"+"&unit="+lengthUOM;
                    getParent().setupToolbar("#177B57", "Weight", R.drawable.back_icon);
                    break;

                case "PRICE":
                    filterTypeForUpdation = Constants.PRICEFilterType;
                    filterJSONKey = "MOB_PRICE_DESC";
                    filter = "PRICE"+"&unit="+lengthUOM;
                    switchName = "PRICE_SWITCH";
                    getParent().setupToolbar("#177B57", "Price", R.drawable.back_icon);
                    break;

                case "BLEND":
                    filterTypeForUpdation = Constants.BLENDFilterType;
                    filterJSONKey = "BLEND_CATEGORY";
                    filter = "BLEND";
                    getParent().setupToolbar("#177B57", "Blend", R.drawable.back_icon);
                    break;

                case "CHEMICAL FINISH":
                    filterTypeForUpdation = Constants.CHEMICALFINISHFilterType;
                    filterJSONKey = "DESCRIPTION";
                    // The space is written as %20 here because filter is concatenated into the URL
                    // without further encoding.
                    filter = "CHEMICAL%20FINISH";
                    switchName = "CHEM_SWITCH";
                    getParent().setupToolbar("#177B57", "Chemical Finish", R.drawable.back_icon);
                    break;

                case "MECHANICAL FINISH":
                    filterTypeForUpdation = Constants.MECHANICALFINISHFilterType;
                    filterJSONKey = "DESCRIPTION";
                    filter = "MECHANICAL%20FINISH";
                    switchName = "MECH_SWITCH";
                    getParent().setupToolbar("#177B57", "Mechanical Finish", R.drawable.back_icon);
                    break;

                case "STRETCH LEVEL":
                    filterTypeForUpdation = Constants.STRETCHLEVELFilterType;
                    filterJSONKey = "FAB_STRETCH_DESC";
                    filter = "STRETCH%20LEVEL";
                    switchName = "STRETCH_LEVEL_SWITCH";
                    getParent().setupToolbar("#177B57", "Stretch Level", R.drawable.back_icon);
                    break;

                case "SORT ORDER":
                    filterTypeForUpdation = Constants.SORTORDERFilterType;
                    filterJSONKey = "WEIGHT";
                    filter = "SORT%20ORDER";
                    switchName = "SORT_ORDER_SWITCH";
                    getParent().setupToolbar("#177B57", "Sort Order", R.drawable.back_icon);
                    break;
            }
            // Without a connection no request is made, the list stays empty and only a toast is
            // shown.
            InternetConnectionDetector detector = new InternetConnectionDetector(context);
            if (detector.isConnected()) {
                getFilterDetails(filter);
            } else {
                showToast("Check your internet connection.");
            }
        }
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the cart action on this screen.
        menu.findItem(R.id.action_cart).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops only when more than one fragment is stacked, so the host's root fragment is never
        // removed.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        }
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Undoes onCreateView: the Filter toolbar with the menu icon comes back and the drawer is
        // unlocked.
        getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
        getParent().unlockNavigationDrawer();
        super.onDestroyView();
        // Detaches the inflated views from their container when the fragment's view is torn down.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    /**
     * Shows the progress dialog and clears earlier values so a repeated call does not duplicate
     * rows, then sends a GET with filterChoice as the key parameter; the results arrive in the
     * listener below.
     */
    private void getFilterDetails(String filterChoice) {
        mDialog.showDialog();
        filterDetailsArray.clear();
        JsonObjectRequest getRequest = new JsonObjectRequest(Constants.baseUrl + "products/search?key="+filterChoice,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mDialog.hideDialog();
                            // A status of 1 means success; any other status shows the server's
                            // message instead.
                            status = response.getInt("status");
                            message = response.getString("message");

                            if (status == 1) {
                                JSONArray result  = response.getJSONArray("result");
                                // Each result object must contain filterJSONKey; a missing field
                                // throws JSONException, which ends in the "No filter found." toast
                                // and leaves the list unset.
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject r = (JSONObject) result.get(i);
                                    String stretch = r.getString(filterJSONKey);
                                    filterDetailsArray.add(stretch);
                                }
                                // A successful reply with an empty result array shows a toast
                                // instead of an adapter.
                                if (filterDetailsArray.size()>0) {
                                    adapterFilterDetails = new AdapterFilterDetails(context ,
                                            filterDetailsArray,
                                            new FilterChoiceInterface() {
                                                @Override
                                                public void filterData(String filter) {
                                                    // A choice such as "Plain Weave" is stored as
                                                    // "Plain%20Weave" under the filter type, ready for
                                                    // use in a URL.
                                                    filterData = filter.replace(" ","%20");
                                                    preferenceManager.saveFiltersData(filterType, filterData);
                                                    // Weave and blend need a second-level choice, so the
                                                    // parent pushes a category screen instead of
                                                    // finishing the selection here.
                                                    if (filterType.equalsIgnoreCase("WEAVE")) {
                                                        ((FilterFragment)getParentFragment()).
                                                                pushFragment(WeaveCategoryFragment.newInstance());
                                                    } else if (filterType.equalsIgnoreCase("BLEND")) {
                                                        ((FilterFragment)getParentFragment()).
                                                                pushFragment(BlendCategoryFragment.newInstance());
                                                    } else {
                                                        // After the switch is turned on, popping every child
                                                        // back-stack entry takes the parent back to its root
                                                        // filter view before it is told which code changed.
                                                        preferenceManager.saveSwitchState(switchName,"ON");
                                                        while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                            getParentFragment().getChildFragmentManager().popBackStackImmediate();
                                                        }
                                                        ((FilterFragment)getParentFragment()).updateViewOnFilterChanged(filterTypeForUpdation);
                                                    }
                                                }
                                            });
                                    // The list is filled only after a successful reply; until then
                                    // it has no adapter.
                                    lvFilterDetail.setAdapter(adapterFilterDetails);
                                } else {
                                    mDialog.hideDialog();
                                    showToast("No filter found");
                                }
                            } else {
                                showToast(message);
                            }

                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            showToast("No filter found.");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is hidden first so every error path ends the spinner.
                        mDialog.hideDialog();
                        try
                        {
                            // Only an error with a body is examined; the body must be JSON with an
                            // "error" field, and only the session-expired value shows a message
                            // and logs out, while any other error passes without a toast.
                            if(error.networkResponse != null){
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject errors = new JSONObject(responseBody);
                                if (errors.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        }
                        catch (JSONException e){
                        }
                        catch (UnsupportedEncodingException ignored){
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The stored access token is sent as X-API-KEY on every request.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Pops one entry from the parent's child back stack, returning to the previous filter
            // screen.
            case android.R.id.home:
                // handle home presses;
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
                return true;

            default:
                // let super handle the rest
                return super.onOptionsItemSelected(item);
        }
    }

}
