/*
 * Shows a list of weave category values fetched from the server for the weave choice stored under
 * the WEAVE filter, and records the one the user taps. onAttach keeps the host activity as
 * context, which onCreateView then needs for the progress dialog, the connectivity check and the
 * preference manager; with no connection only a toast is shown. A picked value is saved as the
 * WEAVE_SELVEDGE filter with WEAVE_SWITCH set to ON. The parent fragment's child back stack is
 * then emptied, and the parent, which must be a FilterFragment, is told to refresh. onDestroyView
 * restores the toolbar and drawer state that onCreateView changed.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.AppController;
import com.adapter.CustomAdapterWeaveCategory;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.MainActivity;
import com.interfaces.WeaveCategoryInterface;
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

public class WeaveCategoryFragment extends BaseFragment {

    private View  view;
    private ListView lvWea;
    /**
     * Cleared at the start of each getWeaveCategory call; the adapter shows these strings in the
     * order the server returns them.
     */
    private ArrayList<String> filterDetailsArray = new ArrayList<>();
    private CustomAdapterWeaveCategory adapterFilterDetails;
    private int status;
    private String message;
    /**
     * weaveJSONKey serves both as the field read from each result object and as the preference key
     * the chosen value is saved under.
     */
    private String  filter, weaveData,
            weaveJSONKey = "WEAVE_SELVEDGE";
    private String  switchName = "WEAVE_SWITCH";
    KMLPreferenceManager preferenceManager;
    private Fragment fragment;
    private Context context;
    private String filterType;
    private MyProgressDialog mDialog;
    InternetConnectionDetector detector;

    public static WeaveCategoryFragment newInstance() {
        WeaveCategoryFragment fragment = new WeaveCategoryFragment();
        return fragment;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops only when more than one fragment is stacked, so the last one on the stack is never
        // removed here.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        }
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Expects the menu to contain action_cart; the cart action is hidden while this screen is
        // shown.
        MenuItem item = menu.findItem(R.id.action_cart);
        item.setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_weave_category, container, false);
        getParent().setupToolbar("#177B57", "Weave Size" , R.drawable.back_icon);
        KMLAnalytics.screenTracking(getActivity(), Constants.WEAVE_CATEGORY_FRAGMENT);
        setHasOptionsMenu(true);
        // context is non-null here only because onAttach runs before onCreateView.
        mDialog = new MyProgressDialog(context);
        lvWea = (ListView) view.findViewById(R.id.lv_weave_category);
        detector=new InternetConnectionDetector(context);
        preferenceManager=KMLPreferenceManager.getInstance(context);
        if(detector.isConnected()) {
            getWeaveCategory(preferenceManager.getFiltersData("WEAVE"));
        }else
            showToast("Check your internet connection.");
        getParent().lockNavigationDrawer();

        return view;
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the hosting activity to be a MainActivity; it records this fragment as
        // that activity's current fragment.
        context = activity;
        ((MainActivity)context).currentFragment = this;
    }
    @Override
    public void onDestroyView() {
        // Undoes onCreateView's toolbar and drawer changes, setting the title back to Filter with
        // the menu icon.
        getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
        getParent().unlockNavigationDrawer();
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                // Removes every child of the former container, not just this fragment's view,
                // which detaches this view from it.
                parentViewGroup.removeAllViews();
            }
        }
    }
    /*
    *
    * method to get weave category according to selected category choice
    * */
    private void getWeaveCategory(String weaveChoice) {
        // The dialog is hidden on every response and error path, including a JSON parse failure.
        mDialog.showDialog();
        filterDetailsArray.clear();
        // weaveChoice is appended as is, so it must already be URL-safe. Values this fragment
        // saves have spaces replaced by %20, e.g. "Plain Weave" is saved as "Plain%20Weave".
        final String url = Constants.baseUrl + "products/search?key=WEAVE%20CATEGORY&category=" + weaveChoice;


        JsonObjectRequest getRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    mDialog.hideDialog();
                            status = response.getInt("status");
                            message = response.getString("message");

                            // Status 1 means success, and each result object's WEAVE_SELVEDGE
                            // string becomes one list row. Any other status shows the server's
                            // message, and a missing field lands in the JSONException handler.
                            if (status == 1) {
                                JSONArray result = response.getJSONArray("result");

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject r = (JSONObject) result.get(i);
                                    String stretch = r.getString(weaveJSONKey);
                                    filterDetailsArray.add(stretch);
                                }
                                // An empty result array leaves the list without an adapter and
                                // shows "No filter found".
                                if(filterDetailsArray.size()>0){
                                    adapterFilterDetails = new CustomAdapterWeaveCategory(context, filterDetailsArray, new WeaveCategoryInterface() {
                                        @Override
                                        public void weaveCategoryData(String weaveCategory) {
                                            weaveData = weaveCategory;
                                            weaveData = weaveData.replace(" ","%20");
                                            preferenceManager.saveFiltersData(weaveJSONKey, weaveData);
                                            preferenceManager.saveSwitchState(switchName,"ON");
                                            // Pops synchronously until the child back stack is
                                            // empty, so the parent refreshes only after every
                                            // stacked child entry is gone.
                                            while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                                                getParentFragment().getChildFragmentManager().popBackStackImmediate();
                                            }
                                            ((FilterFragment)getParentFragment()).updateViewOnFilterChanged(Constants.WEAVEFilterType);
                                        }
                                    });
                                    lvWea.setAdapter(adapterFilterDetails);
                                }else{
                                    mDialog.hideDialog();
                                    showToast("No filter found");
                                }
                            }else {
                                showToast(message);
                            }
                } catch (JSONException e) {
                    mDialog.hideDialog();
                    showToast("No filter found.");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.hideDialog();
                try {
                    if(error.networkResponse != null){
                        // A toast and logout happen only when the response body holds an "error"
                        // field equal, ignoring case, to the session-expired constant. Other
                        // failures just close the dialog, and unreadable bodies are ignored.
                        String jsonError = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(jsonError);
                        String errorMessage = jsonObject.getString("error");
                        if(errorMessage.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    }
                } catch (JSONException | UnsupportedEncodingException e) {

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                HashMap<String, String> headers = new HashMap<String, String>();
                // Each request authenticates with the stored ACCESS_TOKEN user record as the
                // X-API-KEY header.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's home button pops one entry from the parent fragment's child back
            // stack, whereas picking a value empties that stack.
            case android.R.id.home:
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
                break;
            default: result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
