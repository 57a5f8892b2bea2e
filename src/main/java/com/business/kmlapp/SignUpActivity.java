/*
 * Collects a new user's details and posts them as a sign-up request. onCreate sets up the toolbar
 * with an Up arrow, binds the six fields, prefills the country saved in preferences, and attaches
 * the create button's handler. That handler copies the field texts into fields, validates them in
 * a fixed order, and calls signUpRequest only when online. A reply with status 1 clears the form
 * and closes the screen, returning to whatever started it.
 */
package com.business.kmlapp;

import com.utils.Constants;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign up activity
 */
public class SignUpActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MyProgressDialog mDialog;
    InternetConnectionDetector detector;
    private EditText etFirstName, etLastName, etEmail, etCompany, etCountry, etEmailReType;
    private Button btnCreateUser;
    private KMLPreferenceManager preferenceManager;
    /**
     * Copied from the inputs on each create click and read later by signUpRequest, so the request
     * sends what was on screen at that click.
     */
    private String firstName, lastName, email, company, country,emailReType;
    private Typeface face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        KMLAnalytics.screenTracking(SignUpActivity.this, Constants.SIGN_UP_ACTIVITY);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);

        preferenceManager = KMLPreferenceManager.getInstance(this);
        CustomFonts customFont = CustomFonts.getInstance(this);
        face = customFont.getFontRobotoLight();
        txtToolbar.setTypeface(face);
        txtToolbar.setText("New User");
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, so the Up arrow setup is guarded; without an action
        // bar the screen still works, only without the arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }

        mDialog = new MyProgressDialog(this);
        detector = new InternetConnectionDetector(this);

        etFirstName = (EditText) findViewById(R.id.editTextSignUpFirstName);
        etLastName = (EditText) findViewById(R.id.editTextSignUpLastName);
        etEmail = (EditText) findViewById(R.id.editTextSignUpEmail);
        etCompany = (EditText) findViewById(R.id.editTextSignUpCompany);
        etCountry = (EditText) findViewById(R.id.editTextSignUpCountry);
        btnCreateUser = (Button) findViewById(R.id.buttonSignUpCreateUser);
        etEmailReType = (EditText) findViewById(R.id.editTextSignUpEmailRetype);

        face = customFont.getFontRobotoRegular();
        etFirstName.setTypeface(face);
        etLastName.setTypeface(face);
        etEmail.setTypeface(face);
        etCompany.setTypeface(face);
        etCountry.setTypeface(face);
        try {
            String coun = preferenceManager.getCountry();
            // Only a non-null, non-empty saved country is filled in; otherwise the field stays
            // blank for the user to type.
            if (coun != null && (!coun.equals("") || !coun.isEmpty())) {
                etCountry.setText(coun);
            }
            btnCreateUser.setEnabled(true);
        } catch (Exception e) {
            // If reading the preference throws, this hint is shown, the country field stays empty,
            // and the setEnabled call above is skipped.
            showToast("Unable to find country Check your location settings.");
            e.printStackTrace();
        }

        face = customFont.getFontRobotoLight();
        btnCreateUser.setTypeface(face);
        btnCreateUser.setText("create");

        btnCreateUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstName = etFirstName.getText().toString();
                lastName = etLastName.getText().toString();
                email = etEmail.getText().toString();
                company = etCompany.getText().toString();
                country = etCountry.getText().toString();
                emailReType = etEmailReType.getText().toString();

                // Any view in this window can supply the token, so passing the first-name field
                // hides the keyboard whichever field has focus.
                hideKeyboard(etFirstName, SignUpActivity.this);
                if (ValidationUtils.isEditTextEmpty(etFirstName) || ValidationUtils.isEditTextEmpty(etLastName) ||
                        ValidationUtils.isEditTextEmpty(etEmail) || ValidationUtils.isEditTextEmpty(etCompany) ||
                        ValidationUtils.isEditTextEmpty(etCountry) || ValidationUtils.isEditTextEmpty(etEmailReType)) {
                    showToast("Please fill all fields.");
                    // Focus goes back to the first-name field whichever field was empty.
                    etFirstName.requestFocus();
                } else if (ValidationUtils.isTextMixLenghtValid(etFirstName, 20)) {
                    showToast("Name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etLastName, 20)) {
                    showToast("Name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etCompany, 40)) {
                    showToast("Company name is too long.");
                } else if (ValidationUtils.isTextMixLenghtValid(etCountry, 40)) {
                    showToast("Country name is too long.");
                } else if (!ValidationUtils.isValidEmail(etEmail)) {
                    showToast("Invalid Email");
                } else if(!emailReType.equals(email)) {
                    showToast("Your emails do not match.");
                }else {
                    if (detector.isConnected()) {
                        signUpRequest();
                    } else {
                        showToast("The internet connection appears to be offline.");
                    }
                }
            }
        });
    }

    //Hide keyboard when touch activity
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when a view has focus; returning true consumes every touch
        // that reaches the activity.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Falls back to the window's focused view when pView is null, and does nothing when neither
     * exists or the input service is unavailable.
     */
    public void hideKeyboard(View pView, Activity pActivity) {
        if (pView == null) {
            pView = pActivity.getWindow().getCurrentFocus();
        }
        if (pView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) pActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(pView.getWindowToken(), 0);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate arrives as android.R.id.home and closes this screen;
        // other items get the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the progress dialog and posts the five captured values plus a fixed status of "P" to
     * the signup endpoint, using a new AsyncHttpClient for each call. Each callback branch hides
     * the dialog.
     */
    private void signUpRequest() {

        mDialog.showDialog();
        RequestParams params = new RequestParams();
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("email", email);
        params.put("company", company);
        params.put("country", country);
        params.put("status", "P");

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.baseUrl + "user/signup",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                // The body bytes are decoded with the platform default charset before JSON
                // parsing.
                String byteString = new String(r);
                try {
                    JSONObject response = new JSONObject(byteString);
                    // Expects a body such as {"status":1,"message":"..."}; a non-JSON body or a
                    // missing key throws JSONException, which shows "Server Error.".
                    int status = response.getInt("status");
                    String message = response.getString("message");

                    if (status == 1) {
                        mDialog.hideDialog();
                        showToast(message);
                        // On success the entries are cleared and the screen finishes, returning to
                        // the activity that opened it.
                        etFirstName.setText("");
                        etLastName.setText("");
                        etEmail.setText("");
                        etCompany.setText("");
                        etCountry.setText("");
                        finishMyActivity();
                    } else {
                        // Any status other than 1 keeps the form as entered and shows the server's
                        // message, so the user can edit and resend.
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
                // Runs on network failures and non-success HTTP responses; the form stays filled
                // for another attempt.
                mDialog.hideDialog();
                showToast("Server Error.");
            }
        });
    }

    /**
     * Thin wrapper around finish, called from the success branch of the sign-up reply.
     */
    private void finishMyActivity(){
        finish();
    }

}
