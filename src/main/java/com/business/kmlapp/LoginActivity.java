/*
 * Signs a user in with an email and password, then hands off to the main screen. onCreate binds
 * the views through registerXmlViews, prefills the last user id, and reverse-geocodes the GPS fix
 * into a country name that is saved in preferences. The shared click listener checks the fields
 * and connectivity before apiRequest posts the credentials with Volley. The reply is parsed in the
 * callback. Only an approved account whose record is fully stored in preferences is marked logged
 * in and sent to MainActivity, which also finishes this screen.
 */
package com.business.kmlapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.location.GPSTracker;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private TextView txtForgotPassword, txtSignUp;
    private Button btnLogin;
    private EditText etUserName, etPassword;
    private MyProgressDialog mDialog;
    private InternetConnectionDetector detector;
    private KMLPreferenceManager preferenceManager;
    /**
     * username and password are copied here on each login click because getParams reads them
     * later, when Volley builds the request body; message and userStatus hold values from the
     * latest reply.
     */
    private String username, password, userStatus, message;
    private Typeface face;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        KMLAnalytics.screenTracking(LoginActivity.this, Constants.LOGIN_ACTIVITY);

        //initialize gps tracker
        GPSTracker gps = new GPSTracker(this);
        // Must run before the typeface calls below, which dereference the view fields it assigns.
        registerXmlViews();

        detector = new InternetConnectionDetector(this);
        mDialog = new MyProgressDialog(this);
        preferenceManager = KMLPreferenceManager.getInstance(this);
        CustomFonts font = CustomFonts.getInstance(this);

        face = font.getFontRobotoRegular();
        etUserName.setTypeface(face);
        etPassword.setTypeface(face);
        btnLogin.setTypeface(face);
        // The stored user id is lowercased before it fills the field, so lastLoggedInUserId must
        // be non-null here or toLowerCase throws.
        etUserName.setText(Constants.lastLoggedInUserId.toLowerCase());

        face = font.getFontRobotoRegular();
        txtForgotPassword.setTypeface(face);
        txtSignUp.setTypeface(face);

        // With a fix, the coordinates are reverse-geocoded to at most one address and its country
        // name is saved; SignUpActivity reads it back through getCountry to prefill its country
        // field. Without a fix the user is prompted to enable location and nothing is saved.
        if (gps.canGetLocation()) {
            List<Address> addresses;
            Geocoder gcd = new Geocoder(this, Locale.getDefault());
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();

            try {
                addresses = gcd.getFromLocation(latitude, longitude, 1);
                String thisCountry = addresses.get(0).getCountryName();
                preferenceManager.saveCountry(thisCountry);
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            //show settings Alert
            gps.showSettingsAlert();
        }
    }

    //Hide keyboard when touch activity
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view holds focus, since that view's window token
        // is needed; returning true consumes every touch that reaches the activity.
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        return true;
    }

    /**
     * Looks up the five views and attaches onClickListener to the three clickable ones. That
     * listener is already non-null because field initializers run during construction, before
     * onCreate.
     */
    private void registerXmlViews() {
        txtForgotPassword = (TextView) findViewById(R.id.textViewForgotPassword);
        txtForgotPassword.setOnClickListener(onClickListener);
        txtSignUp = (TextView) findViewById(R.id.textViewSignUp);
        txtSignUp.setOnClickListener(onClickListener);
        btnLogin = (Button) findViewById(R.id.buttonLogin);
        btnLogin.setOnClickListener(onClickListener);
        etUserName = (EditText) findViewById(R.id.editTextLoginUserName);
        etPassword = (EditText) findViewById(R.id.editTextLoginPassword);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * One listener serves all three clickable views and dispatches on the view id; any other id
     * does nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.buttonLogin:
                    username = etUserName.getText().toString();
                    password = etPassword.getText().toString();

                    // Checks stop at the first failure: both fields non-empty, then a well-formed
                    // email, then connectivity. So the network is reached only with a filled
                    // password and a valid email.
                    if (ValidationUtils.isEditTextEmpty(etUserName) || ValidationUtils.isEditTextEmpty(etPassword)) {
                        showToast("Please fill all fields");
                    } else if (!ValidationUtils.isValidEmail(etUserName)) {
                        showToast("Invalid email address.");
                    } else {
                        if (detector.isConnected()) {
                            apiRequest();
                        } else {
                            showToast("The internet connection appears to be offline.");
                        }
                    }
                    break;
                case R.id.textViewSignUp:
                    goToSignUpActivity();
                    break;
                case R.id.textViewForgotPassword:
                    goToForgotPasswordActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private void goToSignUpActivity() {
        Intent i = new Intent(this, SignUpActivity.class);
        startActivity(i);
    }

    private void goToForgotPasswordActivity() {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
    }

    /**
     * Shows the progress dialog and queues a form POST to the signin endpoint on the shared
     * AppController queue; each branch of the reply handling and the error listener hide the
     * dialog again.
     */
    private void apiRequest() {
        mDialog.showDialog();
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + "user/signin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject jsonResponse;
                        try {
                            jsonResponse = new JSONObject(response);
                            message = jsonResponse.getString("message");

                            // The reply is read as {"status":"1","message":...,"result":[{...}]},
                            // and only the first result object is used. A missing key throws
                            // JSONException and ends in the generic error toast.
                            if (jsonResponse.getString("status").equals("1")) {
                                mDialog.hideDialog();
                                JSONObject obj = jsonResponse.getJSONArray("result").getJSONObject(0);
                                userStatus = obj.getString("STATUS");

                                // STATUS "A" in any letter case marks an approved account, so "a"
                                // also passes; any other value shows the unapproved message and
                                // keeps the user on this screen.
                                if (userStatus.equalsIgnoreCase("A")) {
                                    //Log in the user after saving his/her everything
                                    if (saveDataInPreference(obj)) {
                                        preferenceManager.setIsLogin(true);
                                        goToMainActivity();
                                    }
                                } else {
                                    showToast(getResources().getString(R.string.unapproved_user));
                                }
                            } else {
                                mDialog.hideDialog();
                                // Any status other than "1" shows the server's own message text.
                                showToast(jsonResponse.getString("message"));
                            }
                        } catch (JSONException ex) {
                            mDialog.hideDialog();
                            showToast("Oops, Something went wrong.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError er) {
                        // Volley calls this for network failures and error HTTP responses; the
                        // user sees the same toast as for an unparsable reply.
                        mDialog.hideDialog();
                        showToast("Oops, Something went wrong.");
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it encodes the POST body, so the form fields carry the
                // username and password captured on the most recent login click.
                Map<String, String> params = new HashMap<>();
                params.put("email", username);
                params.put("password", password);

                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    private void goToMainActivity() {
        // Calling finish before startActivity removes this screen from the back stack, so Back
        // from the main screen does not return to login.
        Intent i = new Intent(LoginActivity.this, MainActivity.class);
        finish();
        startActivity(i);
    }

    private boolean saveDataInPreference(JSONObject obj) {
        try {
            // Java evaluates every getString argument before the call, so a missing key throws
            // before saveUserRecord runs and nothing is stored; the method then toasts and returns
            // false. The arguments are positional, and their order must match saveUserRecord's
            // parameter list.
            preferenceManager.saveUserRecord(obj.getString("PERSION_ID"), obj.getString("PERSON_TYPE"), obj.getString("PERSON_NO"), obj.getString("PERSON_LEVEL"),
                    obj.getString("PERSION_ID"), obj.getString("SUB_DIVISION"), obj.getString("FIRST_NAME"),
                    obj.getString("LAST_NAME"), obj.getString("EMAIL"), obj.getString("LOGIN_ID"), obj.getString("U_PASSWORD"),
                    obj.getString("JOB_TITLE"), obj.getString("COUNTRY"), obj.getString("COMPANY"), obj.getString("DEPARTMENT"),
                    obj.getString("LENGTH_UOM"), obj.getString("WEIGHT_UOM"), obj.getString("CURRENCY"),
                    obj.getString("CONTACT_NO"), obj.getString("COMPANY_ADDRESS"), obj.getString("USER_SAMPLE_SIZE"),
                    obj.getString("USER_NOTIFICATION"), obj.getString("ALLOW_NOTIFICATION"), obj.getString("PERSON_DETAIL"),
                    obj.getString("STATUS"), obj.getString("REC_STATUS"), obj.getString("ATTRIBUTE1"), obj.getString("ATTRIBUTE2"),
                    obj.getString("ATTRIBUTE3"), obj.getString("ATTRIBUTE4"), obj.getString("ATTRIBUTE5"),
                    obj.getString("CREATED_BY"), obj.getString("CREATION_DATE"), obj.getString("LAST_UPDATE_DATE"),
                    obj.getString("LAST_UPDATED_BY"), obj.getString("ORGANIZATION"), obj.getString("WHATSAPPID"), obj.getString("SKYPEID"), obj.getString("ACCESS_TOKEN"));
            return true;
        } catch (Exception ex) {
            showToast("Oops, Something went wrong.");
            return false;
        }
    }
}
