/*
 * Collects a new user's details in a form, checks them, and posts them to the server's user/signup
 * endpoint, then pops this screen when the server reports success. When the view is built it fills
 * the division spinner from the server (only if the connectivity check passes), putting a "Select
 * division" prompt first, and pre-fills the country from stored preferences. The create button
 * runs createUser, which validates the fields in a fixed order and only then calls signUpRequest.
 * Both network calls share one progress dialog. On failure, both look for a session-expired error
 * in the response body and ask the parent to log out.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.adapter.AdapterDivisions;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseFragment {
    private EditText etFirstName, etLastName, etEmail, etCompany, etCountry, etEmailReType;
    private Button btnCreateUser;
    private View view;
    /**
     * Snapshot of the form taken by createUser and read later by signUpRequest, so the request
     * sends the values present at the moment of the click.
     */
    private String firstName, lastName, email, company, country, emailReType, fragmentChoice;
    private InternetConnectionDetector detector;
    /**
     * Set in onAttach and used for the dialog, preferences, detector, fonts and adapter, so
     * onCreateView relies on onAttach having run first.
     */
    private Context context;
    private KMLPreferenceManager preferenceManager;
    private MyProgressDialog mDialog;
    private Spinner divisionSpinner;
    /**
     * Holds the division names from the server, with the prompt inserted at index 0; each
     * getDivisions call clears it first so rebuilding the view does not duplicate entries.
     */
    private ArrayList<String> divisionArray = new ArrayList<>();
    private String selectedDivision;
    /**
     * Static, so the last transaction committed by PushFragment is shared by every instance of
     * this class.
     */
    public static FragmentTransaction transaction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    public static SignUpFragment newInstance() {
        SignUpFragment signUpFragment = new SignUpFragment();
        return signUpFragment;
    }

    //pop back to the first fragment of this menu on back press......
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The size is read once before looping, so pops made inside the loop do not shorten it.
        // With a stack of 3 entries, popFragments is called three times.
        if (getParent().stackSize() > 1) {

            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onDestroyView and hideSoftKeyboard read it later;
        // hideSoftKeyboard therefore needs onCreateView to have run.
        view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        mDialog = new MyProgressDialog(context);
        KMLAnalytics.screenTracking(getActivity(), Constants.SIGN_UP_FRAGMENT);

        // Preferences supply the stored country, the access token for the division request and the
        // person id sent as approved_by.
        preferenceManager = KMLPreferenceManager.getInstance(context);
        // set up toolbar with slider menu icon ..
        getParent().setupToolbar("#177B57", "New User", R.drawable.menu_icon);

        detector = new InternetConnectionDetector(context);
        // Without this, onCreateOptionsMenu is not called and the cancel item never appears.
        setHasOptionsMenu(true);


//initializing views...

        etFirstName = (EditText) view.findViewById(R.id.editTextSignUpFirstName);
        etLastName = (EditText) view.findViewById(R.id.editTextSignUpLastName);
        etEmail = (EditText) view.findViewById(R.id.editTextSignUpEmail);
        etCompany = (EditText) view.findViewById(R.id.editTextSignUpCompany);
        etCountry = (EditText) view.findViewById(R.id.editTextSignUpCountry);
        btnCreateUser = (Button) view.findViewById(R.id.buttonSignUpCreateUser);
        divisionSpinner = (Spinner) view.findViewById(R.id.sp_division);
        etEmailReType = (EditText) view.findViewById(R.id.editTextSignUpEmailRetype);
//getting list of divisions ...        

        if (detector.isConnected()) {
            getDivisions();
        } else {
            showToast("Check your internet connection.");
        }
        btnCreateUser.setText("create");
        btnCreateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createUser();
            }
        });
//change fonts of button text
        final CustomFonts fonts = CustomFonts.getInstance(context);
        final Typeface face = fonts.getFontRobotoLight();
        btnCreateUser.setTypeface(face);

        // set country...
        try {
            // If the stored country is non-null, a non-empty value is copied into the field and
            // the button is enabled, even when the value is empty. If getCountry throws, the user
            // is told to check location settings and the field is left as laid out.
            String coun = preferenceManager.getCountry();
            if (coun != null) {
                if (!coun.equals("") || !coun.isEmpty()) {
                    etCountry.setText(coun);
                }
                btnCreateUser.setEnabled(true);
            }
        } catch (Exception e) {
            showToast("Unable to find country Check your location settings.");
            e.printStackTrace();
        }

        return view;
    }

    private void createUser() {
        // All fields are read before validation, so signUpRequest later sends exactly these
        // values.
        firstName = etFirstName.getText().toString();
        lastName = etLastName.getText().toString();
        email = etEmail.getText().toString();
        company = etCompany.getText().toString();
        country = etCountry.getText().toString();
        emailReType = etEmailReType.getText().toString();
        // Concatenating with an empty string turns a null selection into the text "null" instead
        // of throwing. The explicit null check on the spinner below still catches that case.
        selectedDivision = "" + divisionSpinner.getSelectedItem();

        // Only the first failing check is shown, in this order: any empty field, then the length
        // limits (20 for each name, 30 for company and country), then the division choice, the
        // email format, the matching retyped email and finally connectivity.
        if (ValidationUtils.isEditTextEmpty(etFirstName)
                || ValidationUtils.isEditTextEmpty(etLastName) ||
                ValidationUtils.isEditTextEmpty(etEmail) || ValidationUtils.isEditTextEmpty(etCompany)
                || ValidationUtils.isEditTextEmpty(etCountry) || ValidationUtils.isEditTextEmpty(etEmailReType)
        ) {
            showToast("Please fill all fields.");
            etFirstName.requestFocus();
        } else if (ValidationUtils.isTextMixLenghtValid(etFirstName, 20)) {
            showToast("Name is too long.");

        } else if (ValidationUtils.isTextMixLenghtValid(etLastName, 20)) {
            showToast("Name is too long.");

        } else if (ValidationUtils.isTextMixLenghtValid(etCompany, 30)) {
            showToast("Company name is too long.");

        } else if (ValidationUtils.isTextMixLenghtValid(etCountry, 30)) {
            showToast("Country name is too long.");

        } else if (divisionSpinner.getSelectedItem() == null || selectedDivision.equalsIgnoreCase("Select division")) {
            showToast("Please select division.");
        } else if (!ValidationUtils.isValidEmail(etEmail)) {
            showToast("Invalid Email");

        } else if (emailReType.equals(email)) {
            if (detector.isConnected()) {
                signUpRequest();
                hideSoftKeyboard();
            } else {
                showToast("Check your internet connection.");
            }

        } else

        {
            showToast("Your emails do not match.");
        }
    }
    //creating toolbar menu...

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_with_cancel_button, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            // Cancel hides the keyboard and then asks the parent to go back. The base result is
            // still returned below, even for this handled item.
            case R.id.action_signup_cancel:
                hideSoftKeyboard();
                getParent().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    //detach the view from its parent...
    @Override
    public void onDestroyView() {
        if (view != null) {
            // removeAllViews clears every child of that parent, not only this fragment's view.
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    /**
     * Replaces whatever is in content_frame with the given fragment and adds the step to the back
     * stack, so Back returns here. A null fragment is only logged.
     */
    public void PushFragment(Fragment fragment) {
        // update the main content by replacing fragments
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();

            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    //sign up / create user request....
    private void signUpRequest() {
        // set dialog
        mDialog.showDialog();
        //create request params
        RequestParams params = new RequestParams();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        params.put("company", company);
        params.put("country", country);
        // Status is always sent as "A", and approved_by is the stored PERSON_ID. Unlike
        // getDivisions, this client sets no X-API-KEY header.
        params.put("status", "A");
        params.put("sub_division", selectedDivision);
        params.put("approved_by", preferenceManager.getUserRecord("PERSON_ID"));
        //creating http client and put params and api url
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.baseUrl + "user/signup", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                // Decodes the body with the platform default charset.
                String byteString = new String(r);
                try {
                    JSONObject response = new JSONObject(byteString);
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    // Status 1 means success: the server message is shown, the name, email,
                    // company and country fields are cleared, and the parent pops this fragment.
                    // The retype field and spinner are not reset. Any other status shows the
                    // server message and keeps the form.
                    if (status == 1) {
                        mDialog.hideDialog();
                        showToast(message);
                        etFirstName.setText("");
                        etLastName.setText("");
                        etEmail.setText("");
                        etCompany.setText("");
                        etCountry.setText("");
                        etFirstName.requestFocus();
                        getParent().popFragments();


                    } else {
                        mDialog.hideDialog();
                        showToast(message);
                    }

                } catch (JSONException e) {
                    mDialog.hideDialog();

                    e.printStackTrace();
                    showToast("Server Error. ");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The dialog is hidden before anything else. A toast and logout happen only when
                // the body's error field equals SESSION_EXPIRED, ignoring case. Other errors, a
                // non-JSON body, or a null body (whose NullPointerException is caught below) show
                // nothing to the user.
                mDialog.hideDialog();
                //if session expired......
                try {
                    String byteString = new String(bytes);
                    JSONObject jsonObject = new JSONObject(byteString);

                    String msg = jsonObject.getString("error");

                    if (msg.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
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
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) view.getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);


        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // getting list of divisions......
    private void getDivisions() {
        // Shows the shared dialog; each response path below hides it.
        mDialog.showDialog();
        divisionArray.clear();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // This request authenticates with the stored access token.
            client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));

            client.get(Constants.baseUrl + "user/get_sub_divisions", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] r) {
                    String byteString = new String(r);
                    try {
                        mDialog.hideDialog();
                        JSONObject response = new JSONObject(byteString);
                        int status = response.getInt("status");
                        // The value is discarded; the call only makes a missing message field
                        // throw and land in the catch.
                        response.getString("message");
                        if (status == 1) {
                            // getting array object of result.
                            JSONArray array = response.getJSONArray("result");
                            // iterate for list of division and add to array.
                            for (int j = 0; j < array.length(); j++) {
                                // Each element must be an object with a DIVISION string. A bad
                                // element throws mid-loop, leaving earlier names in the list but
                                // setting no adapter.
                                String stretch = ((JSONObject) (array.get(j))).getString("DIVISION");
                                divisionArray.add(stretch);
                            }
                            //if got any divisions added...then set spinner data adapter.
                            if (divisionArray.size() > 0) {
                                // For example, a result of North and South becomes ["Select
                                // division", "North", "South"], so the prompt is the spinner's
                                // first item.
                                divisionArray.add(0, "Select division");
                                // init data adapter and set to spinner.
                                AdapterDivisions dataAdapter = new AdapterDivisions(context, divisionArray);
                                divisionSpinner.setAdapter(dataAdapter);
                            } else {
                                mDialog.hideDialog();
                                showToast("Division not found.");
                            }

                        } else {
                            // A non-1 status leaves the spinner without an adapter, so sign-up
                            // cannot pass the division check.
                            showToast("Division not found.");
                        }
                    } catch (JSONException e) {
                        mDialog.hideDialog();
                        showToast("Division not found.");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // This uses the same session-expired handling as the sign-up request: a logout
                    // happens only for that error, and any other failure is silent.
                    mDialog.hideDialog();
                    //if session expired......
                    try {
                        String byteString = new String(bytes);
                        JSONObject jsonObject = new JSONObject(byteString);

                        String msg = jsonObject.getString("error");
                        if (msg.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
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
            // Catches exceptions thrown while the client and request are being set up, so the
            // dialog is not left showing.
            mDialog.hideDialog();
            e.printStackTrace();
        }


    }


}
