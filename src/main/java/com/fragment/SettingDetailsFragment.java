/*
 * Shows one of three settings panels, chosen by the "setting_type" argument: a unit choice (meters
 * or yards), a sample-size list loaded from the server, or a password change form. A chosen value
 * is written to a static field on Constants. The parent fragment's child back stack is then
 * emptied, with the parent's onResume called after each pop, to leave the screen. The sample-size
 * list comes from an AsyncHttpClient GET, and the password change goes as a Volley POST through
 * the app's request queue. Both send the stored access token as X-API-KEY and call the parent's
 * logout when an error body's "error" equals the session-expired constant. onAttach sets context,
 * which onCreateView needs.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adapter.AdapterDefaultSampleSize;
import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.MainActivity;
import com.interfaces.DefaultSampleSizeInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, helpers and response data live in fields so that the click handler and the network
 * callbacks, which run after onCreateView returns, can reach them.
 */
public class SettingDetailsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set to the host Activity in onAttach; null before attach, so every helper built in
     * onCreateView and every toast depends on attach having run first.
     */
    private Context context;
    private View view;
    private Fragment fragment;
    private Bundle b;
    private String settingType;
    ListView lv;
    private LinearLayout llView1, llView2, llView3;
    InternetConnectionDetector detector;
    private EditText etOldPsd, etNewPsd, etConfirmPsd;
    private Button btnSavePsd;
    private KMLPreferenceManager preferenceManager;
    private RelativeLayout rlMeters, rlYards;
    private ImageView imgMeters, imgYards;
    private Typeface face;
    private MyProgressDialog mDialog;
    private AdapterDefaultSampleSize adapter;
    /**
     * Emptied at the start of each sample-size request and refilled from the response, so a
     * repeated request does not append duplicates; the list adapter shares this same list.
     */
    private ArrayList<String> dssArray = new ArrayList<>();
    /**
     * Filled from the sample-size response only; the password callback reads its status into a
     * local variable instead.
     */
    private int status;
    /**
     * Re-read from the three edit texts on every save click.
     */
    private String message, oldPsd, newPsd, confirmPsd;

    /**
     * Creates the fragment with no arguments; the caller must add arguments holding
     * "setting_type", otherwise onCreateView skips the switch and no panel is shown.
     */
    public static SettingDetailsFragment newInstance() {
        SettingDetailsFragment fragment = new SettingDetailsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_details_fragment, container, false);
        setHasOptionsMenu(true);

        // These helpers take the context stored by onAttach, which runs before onCreateView.
        preferenceManager = KMLPreferenceManager.getInstance(context);
        mDialog = new MyProgressDialog(context);
        detector = new InternetConnectionDetector(context);
        KMLAnalytics.screenTracking(getActivity(), Constants.SETTING_DETAILS_FRAGMENT);

        // Must run before the switch and the font code below, because both use the view fields it
        // fills.
        registerXMLViews();
        /**
         * Handling Bundle data.
         */
        b = new Bundle();
        fragment = new SettingsFragment();

        Bundle args = getArguments();
        if (args != null) {
            settingType = args.getString("setting_type");
            // Only the panel matching the type is made visible; the other panels keep whatever
            // visibility the layout gives them. For "SAMPLE_SIZE" the list is requested at once
            // when online, and a toast is shown otherwise.
            switch (settingType) {
                case "UNIT":
                    llView1.setVisibility(View.VISIBLE);
                    getParent().setupToolbar("#177B57", "Unit", R.drawable.menu_icon);
                    break;
                case "SAMPLE_SIZE":
                    llView2.setVisibility(View.VISIBLE);
                    getParent().setupToolbar("#177B57", "Sample Size", R.drawable.menu_icon);
                    if (detector.isConnected()) {
                        apiRequest();
                    } else {
                        showToast("Check your internet connection.");
                    }
                    break;
                case "PASSWORD":
                    llView3.setVisibility(View.VISIBLE);
                    // The save button is made visible only for the password panel.
                    btnSavePsd.setVisibility(View.VISIBLE);
                    getParent().setupToolbar("#177B57", "Reset Password", R.drawable.menu_icon);
                    break;
            }
        }

        // If the asset cannot be loaded, the stack trace is printed and face keeps its earlier
        // value (null on first creation), which the three edit texts then receive.
        try {
            face = Typeface.createFromAsset(context.getAssets(), "fonts/roboto_Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        etOldPsd.setTypeface(face);
        etNewPsd.setTypeface(face);
        etConfirmPsd.setTypeface(face);

        // The button takes the light font from the shared CustomFonts instance, unlike the edit
        // texts, which take the asset font loaded above.
        CustomFonts customFonts = CustomFonts.getInstance(context);
        Typeface fontLight = customFonts.getFontRobotoLight();
        btnSavePsd.setTypeface(fontLight);

        return view;
    }

    /**
     * Method register XML views with Objects.
     */
    private void registerXMLViews() {
        // List view
        lv = (ListView) view.findViewById(R.id.lv_default_sample_size);

        // Linear Layouts
        llView1 = (LinearLayout) view.findViewById(R.id.ll_setting_view1);
        // Both unit rows and the save button use this fragment as click listener, and onClick
        // tells them apart by view id.
        rlMeters = (RelativeLayout) view.findViewById(R.id.rl_meters);
        rlMeters.setOnClickListener(this);
        rlYards = (RelativeLayout) view.findViewById(R.id.rl_yards);
        rlYards.setOnClickListener(this);
        imgMeters = (ImageView) view.findViewById(R.id.img_setting_meters);
        imgYards = (ImageView) view.findViewById(R.id.img_setting_yards);

        llView2 = (LinearLayout) view.findViewById(R.id.ll_setting_view2);

        llView3 = (LinearLayout) view.findViewById(R.id.ll_setting_view3);
        /* Edit Text fields */
        etOldPsd = (EditText) view.findViewById(R.id.et_old_password);
        etNewPsd = (EditText) view.findViewById(R.id.et_new_password);
        etConfirmPsd = (EditText) view.findViewById(R.id.et_confirm_password);
        btnSavePsd = (Button) view.findViewById(R.id.btn_update_password);
        btnSavePsd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_meters:
                // The choice is kept only in a static field, so it lasts as long as the process.
                Constants.defaultUnit = "METERS";
                llView1.setVisibility(View.GONE);
                imgMeters.setVisibility(View.VISIBLE);

                // Each pass pops one entry from the parent's child back stack and then calls the
                // parent's onResume. With two entries it pops twice and calls onResume twice.
                // getParentFragment must not be null, so this fragment has to be hosted as a child
                // fragment.
                while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    getParentFragment().onResume();
                }
                break;

            case R.id.rl_yards:
                Constants.defaultUnit = "YARDS";
                llView1.setVisibility(View.GONE);
                imgYards.setVisibility(View.VISIBLE);

                while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                    getParentFragment().onResume();
                }
                break;

            case R.id.btn_update_password:
                // Validation may or may not start a request; the keyboard is hidden either way.
                passwordChoice();
                hideSoftKeyboard();
                break;
        }
    }

    private void apiRequest() {
        // The dialog opens before the list is cleared; every later path in the callbacks closes
        // it.
        mDialog.showDialog();
        dssArray.clear();
        try {
            //Making a get request to the server.
            AsyncHttpClient client = new AsyncHttpClient();

            //Set Header request.
            client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));

            client.get(Constants.baseUrl + "user/get_sample_sizes", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform default charset.
                    String response = new String(responseBody);
                    try {
                        // The dialog is closed before parsing, so every outcome below leaves it
                        // closed; the later hideDialog calls repeat this.
                        mDialog.hideDialog();
                        JSONObject jsonObject = new JSONObject(response);
                        //Fetch the status of the request.
                        status = jsonObject.getInt("status");
                        message = jsonObject.getString("message");

                        /**
                         * If status== 1 fill the list with the sample sizes, else show a message.
                         */
                        if (status == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // Each element must be an object with a string "SAMPLE_SIZE". For
                            // example, a result of [{"SAMPLE_SIZE":"10"},{"SAMPLE_SIZE":"20"}]
                            // gives dssArray ["10","20"].
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject explrObject = ((JSONObject) jsonArray.get(i));
                                String stretch = explrObject.getString("SAMPLE_SIZE");
                                dssArray.add(stretch);
                            }

                            // An empty result array shows a toast instead of an adapter.
                            if (dssArray.size() > 0) {
                                // The callback runs when a row is chosen: it stores the size,
                                // hides the panel, and empties the parent's child back stack in
                                // the same way as the unit choice.
                                adapter = new AdapterDefaultSampleSize(context, dssArray, new DefaultSampleSizeInterface() {
                                    @Override
                                    public void defaultSampleSize(String sampleSize) {
                                        Constants.defaultSampleSize = sampleSize;
                                        /*
                                        Store the chosen size and pop back to the previous screen.
                                        */
                                        llView2.setVisibility(View.GONE);
                                        while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                                            getParentFragment().getChildFragmentManager().popBackStackImmediate();
                                            getParentFragment().onResume();
                                        }
                                    }
                                });
                                lv.setAdapter(adapter);
                            } else {
                                mDialog.hideDialog();
                                showToast("Sample size not found.");
                            }
                        } else {
                            // Any status other than 1 is treated as no sizes found.
                            showToast("Sample size not found.");
                        }

                    } catch (JSONException e) {
                        mDialog.hideDialog();
                        showToast("Sample size not found.");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    mDialog.hideDialog();
                    try {
                        String responseString = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(responseString);
                        if (jsonObject.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while the request is being built or sent close the dialog, so it
            // is not left open.
            mDialog.hideDialog();
            e.printStackTrace();
        }
    }

    /**
     * Password functionality
     */
    private void passwordChoice() {
        // Get values from EditText fields
        oldPsd = etOldPsd.getText().toString();
        newPsd = etNewPsd.getText().toString();
        confirmPsd = etConfirmPsd.getText().toString();

        // Check isEmpty() field
        if (ValidationUtils.isEditTextEmpty(etOldPsd) || ValidationUtils.isEditTextEmpty(etNewPsd) || ValidationUtils.isEditTextEmpty(etConfirmPsd)) {
            // If any field is empty, one combined toast is shown and focus moves to the
            // old-password field.
            showToast("Please fill all fields");
            etOldPsd.requestFocus();
        } else {
            if (ValidationUtils.isEditTextEmpty(etOldPsd)) {
                showToast("Enter old password.");
            } else if (ValidationUtils.isEditTextEmpty(etNewPsd)) {
                showToast("Enter new password.");
            } else if (ValidationUtils.isEditTextEmpty(etConfirmPsd)) {
                showToast("Enter confirm password");
            } else {
                // Each of the three values must have at least 6 characters. For example, "abc12"
                // has length 5 and gets the minimum-length toast.
                if (oldPsd.length() < 6 || newPsd.length() < 6 || confirmPsd.length() < 6) {
                    showToast("Minimum password length is 6.");
                } else {
                    // The old password is checked against the locally stored "U_PASSWORD" record
                    // before any request is sent. New and confirm must be equal exactly, and a
                    // failure of either check shows the same toast.
                    if (oldPsd.equals(preferenceManager.getUserRecord("U_PASSWORD")) && newPsd.equals(confirmPsd)) {
                        if (detector.isConnected()) {
                            changePassword(oldPsd, newPsd);
                        } else {
                            showToast("Check your internet connection.");
                        }
                    } else {
                        showToast("Password does not match.");
                    }
                }
            }
        }
    }

    /**
     * Hide Soft keyboard while clicking change password button.
     */
    public void hideSoftKeyboard() {
        // Uses this fragment's root view for both the input service and the window token.
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Function to send change password request.
     *
     * @param oldPassword
     * @param password
     */
    private void changePassword(final String oldPassword, final String password) {
        // The dialog stays open until one of the two listeners below closes it.
        mDialog.showDialog();
        StringRequest passwordResetReq = new StringRequest(Request.Method.POST, Constants.baseUrl + "user/change_password",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int status = jObj.getInt("status");
                            // Status 1 means success. Any other value shows the server's
                            // "message".
                            if (status == 1) {
                                mDialog.hideDialog();
                                showToast("Password changed.");
                                /*
                                Update the stored password.
                                 */
                                preferenceManager.updateUserPassword(password);
                                // Empties the parent's child back stack, as the unit and
                                // sample-size choices do.
                                while (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
                                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                                    getParentFragment().onResume();
                                }
                            } else {
                                mDialog.hideDialog();
                                showToast(jObj.getString("message"));
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            // A response that is not valid JSON, or that has no "status", ends
                            // here.
                            showToast("Oops, Something went wrong.");
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();

                        try {
                            // Volley leaves networkResponse null when no HTTP response arrived,
                            // for example on a timeout. Then only the dialog is closed.
                            if (error.networkResponse != null) {
                                String body = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(body);
                                if (jsonObject.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException | UnsupportedEncodingException e) {
                        }
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to change password url.
                Map<String, String> params = new HashMap<>();
                // The "email" parameter is filled from the stored "PERSON_ID" record.
                params.put("email", preferenceManager.getUserRecord("PERSON_ID"));
                params.put("old_password", oldPassword);
                params.put("new_password", password);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(passwordResetReq);
    }

    private void showToast(String msg) {
        // Needs the context from onAttach; called before attach, makeText gets a null context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method to handle fragment navigation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The parent pops a fragment only when its stack holds more than one, so the last fragment
        // stays.
        if (getParent().stackSize() > 1) getParent().popFragments();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host Activity is kept as the context for all the helpers and toasts.
        context = activity;

        /**
         * Set currentFragment.
         */
        ((MainActivity) context).currentFragment = this;
    }

    @Override
    public void onDestroyView() {
        // Resets the toolbar title to "Settings" before teardown, so the screen shown next has
        // that title.
        getParent().setupToolbar("#177B57", "Settings", R.drawable.menu_icon);
        super.onDestroyView();
        // Removes every child of the container holding this view when the view is destroyed, not
        // only this view.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain an item with the id action_cart, because findItem returns null if
        // it is absent and the call would then throw.
        menu.findItem(R.id.action_cart).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
