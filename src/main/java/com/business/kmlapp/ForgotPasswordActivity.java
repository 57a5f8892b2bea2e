/*
 * Runs a two-step password reset on one screen. Continue checks the email field (not empty, valid
 * format, network present) and sends a GET with the URL-encoded email. On status 1 the email view
 * is hidden, the reset view is shown and the toolbar is retitled. Save checks the three password
 * fields and POSTs them as form parameters together with the email saved in step one, then closes
 * the screen on status 1. Both requests show the progress dialog and report failures by toast.
 */
package com.business.kmlapp;

import com.utils.Constants;
import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.validation.ValidationUtils;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

	private Button btnContinue;
	/**
	 * Holds the regular font for the text fields first, then is replaced by the light font for the
	 * two buttons.
	 */
	Typeface face;
	private EditText etEmail;
	private MyProgressDialog mDialog;
	/**
	 * Set when Continue is tapped and read later by changePassword's form parameters, so step two
	 * relies on step one having run.
	 */
	private String email;

	private RelativeLayout viewEmail, viewResetPassword;
	private EditText etOldPassword, etNewPassword, etConfirmPassword;
	private Button btnSave;
	/**
	 * message and status hold the most recent server reply's fields.
	 */
	private String message;

	private int status;
	private InternetConnectionDetector detector;

	private TextView txtToolbar;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		KMLAnalytics.screenTracking(this, Constants.FORGOT_PASSWORD_ACTIVITY);
		mDialog = new MyProgressDialog(this);
		detector = new InternetConnectionDetector(this);
		setupToolbar("Forgot Password");
		CustomFonts fonts = CustomFonts.getInstance(this);
		face = fonts.getFontRobotoRegular();
		btnContinue = (Button)findViewById(R.id.button_continue);
		btnSave = (Button)findViewById(R.id.button_save);
		etEmail = (EditText)findViewById(R.id.et_forgot_password_email);
		viewEmail = (RelativeLayout)findViewById(R.id.view_email);
		viewResetPassword = (RelativeLayout)findViewById(R.id.view_password);
		etOldPassword = (EditText)findViewById(R.id.et_old_password);
		etNewPassword = (EditText)findViewById(R.id.et_new_password);
		etConfirmPassword = (EditText)findViewById(R.id.et_confirm_password);
		etEmail.setTypeface(face);
		etOldPassword.setTypeface(face);
		etNewPassword.setTypeface(face);
		etConfirmPassword.setTypeface(face);
		face = fonts.getFontRobotoLight();
		btnContinue.setTypeface(face);
		btnSave.setTypeface(face);
		// getSupportActionBar() can return null, and calling a method on it then throws, which is
		// caught here so the screen still opens.
		try{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}catch(NullPointerException e) {
			e.printStackTrace();
		}
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is stored before validation, but it is only sent once the empty and
				// format checks and the connection check all pass.
				email = etEmail.getText().toString();
				hideKeyboard(etEmail,ForgotPasswordActivity.this);
				if(ValidationUtils.isEditTextEmpty(etEmail))
					showToast("Please enter email.");
				else if(ValidationUtils.isValidEmail(etEmail)){
					if (detector.isConnected())
					requestForPassword(email);
					else
						showToast("The internet connection appears to be offline.");
				}else
					showToast("Invalid email address.");
			}
		});
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String oldPassword = etOldPassword.getText().toString();
				String newPassword = etNewPassword.getText().toString();
				String confirmPassword = etConfirmPassword.getText().toString();
				hideKeyboard(etOldPassword,ForgotPasswordActivity.this);
				// Emptiness and length use trimmed text, but the match test uses the raw text. For
				// example, "  abc  " trims to 3 characters and fails the length rule, while
				// "secret1 " and "secret1" both pass the length rule but fail the match.
				if(!((oldPassword.trim().length()>0)&&(newPassword.trim().length()>0)&&(confirmPassword.trim().length()>0))){
					showToast("Please fill all fields.");
				}else if((oldPassword.trim().length()>=6)&&(newPassword.trim().length()>=6)&&(confirmPassword.trim().length()>=6)){
					if(newPassword.equals(confirmPassword)){
						if(detector.isConnected())
							changePassword(oldPassword,newPassword);
						else
							showToast("The internet connection appears to be offline.");
					}else
						showToast("Your new and confirm password does not match.");
				}else{
					showToast("Password characters must be of 6 or greater.");
				}


			}
		});
	}

	/**
	 * Touches that no child view consumed dismiss the soft keyboard; returning true marks the
	 * event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		return true;
	}
	private void requestForPassword(String email){
		mDialog.showDialog();
		AsyncHttpClient client = new AsyncHttpClient();
		// A new client is created for each request, and the email is URL-encoded so characters
		// such as + or & survive in the query string.
		client.get(Constants.baseUrl + "user/forget_password?email="+Uri.encode(email), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The bytes are decoded with the platform default charset.
				String s = new String(responseBody);
				try {
					mDialog.hideDialog();
					JSONObject response = new JSONObject(s);
					status = response.getInt("status");
					message = response.getString("message");
					if(status==1) {
						showToast(message);
						viewEmail.setVisibility(View.GONE);
						viewResetPassword.setVisibility(View.VISIBLE);
						// Rebuilds the toolbar with the new title, which signals that the screen
						// is now on the reset step.
						setupToolbar("Reset Password");
					}
					else
						showToast(message);
				} catch (JSONException e) {
					// A reply that is not valid JSON is reported as an invalid email, the same
					// wording as the format check.
					mDialog.hideDialog();
					e.printStackTrace();
					showToast("Invalid email address.");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Called for a non-success HTTP status or a network failure, and both are shown as
				// a server error.
				mDialog.hideDialog();
				showToast("Server Error.");
			}
		});
	}
	/**
	 * Looks up the toolbar again and re-registers it as the support action bar on every call, so
	 * it can be called after onCreate to change the title.
	 */
	private void setupToolbar(String title) {
		toolbar = (Toolbar) findViewById(R.id.a_forgot_password);
		CustomFonts fonts = CustomFonts.getInstance(this);
		Typeface tf = fonts.getFontRobotoLight();
		txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
		txtToolbar.setTypeface(tf);
		txtToolbar.setText(title);
		setSupportActionBar(toolbar);
	}
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * With a null view, the window's focused view is used; if neither exists, nothing happens.
	 */
	public void hideKeyboard(View pView, Activity pActivity) {
		if (pView == null) pView = pActivity.getWindow().getCurrentFocus();
		if (pView != null) {
			InputMethodManager imm = (InputMethodManager)pActivity.getSystemService(INPUT_METHOD_SERVICE);
			if (imm != null){
				imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
			}
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The toolbar's home arrow closes this screen.
			case android.R.id.home:
				finishMyActivity();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void finishMyActivity() {
		finish();
	}

	/**
	 * Volley sends the map from getParams as a form-encoded POST body.
	 */
	private void changePassword(final String oldPassword, final String newPassword) {
		mDialog.showDialog();
		StringRequest postRequest = new StringRequest(Request.Method.POST , Constants.baseUrl + "user/change_password", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonResponse = new JSONObject(response);
					message = jsonResponse.getString("message");
					// The dialog is closed in each branch before the toast; on status 1 the screen
					// also finishes.
					if (jsonResponse.getInt("status") == 1) {
						mDialog.hideDialog();
						showToast(message);
						finishMyActivity();

					} else {
						mDialog.hideDialog();
						showToast(jsonResponse.getString("message"));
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
						showToast("Oops, Something went wrong.");

					}
				}
		) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// The value typed in the old password field is sent under the token parameter
				// name.
				params.put("change_password_token", oldPassword);
				params.put("new_password", newPassword);
				params.put("email",email);
				return params;
			}
		};

		AppController.getInstance().addToRequestQueue(postRequest);
	}

}
