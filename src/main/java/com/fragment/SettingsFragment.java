/*
 * Shows the user's length unit, default sample size, login id and push-notification switch, opens
 * detail sub-screens in a nested child container, and sends changes or a reset to the server.
 * Displayed values come from the user record in KMLPreferenceManager unless the static fields
 * Constants.defaultUnit, defaultSampleSize and pushNotification are non-empty, in which case those
 * statics win and act as a pending, unsaved draft. onDestroyView clears that draft. Saving posts
 * it through Volley and, on status 1, writes it into preferences. Resetting fetches server
 * defaults into both preferences and the statics. onAttach must run first because onCreateView
 * builds its helpers from context.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.MainActivity;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All five clickable views are registered with this instance in registerXMLViews, so every click
 * arrives in onClick and is told apart by view id.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Kept across view recreation: onCreateView inflates only while this is null and otherwise
	 * reuses the same tree and only refreshes its labels.
	 */
	private View view;
	/**
	 * Set in onAttach; it stays null until then, so nothing built from it may run earlier.
	 */
	private Context context;
	private RelativeLayout rlSettingUnit;
	private RelativeLayout rlDefaultSampleSize;
	private RelativeLayout rlPassword;
	private TextView txtUnitChoice;
	private TextView txtDefaultSampleSize;
	private TextView txtEmailChoice;
	private TextView txtPasswordChoice;
	private TextView txtResetSetting;
	private SwitchCompat scPushNotification;
	private KMLPreferenceManager preferenceManager;
	public static SettingsFragment newInstance() {
		SettingsFragment mySetting = new SettingsFragment();
		return mySetting;
	}

	private String tag;
	private Bundle argument;
	/**
	 * Re-read from preferences on every onCreateView and sent as device_no when saving.
	 */
	private String deviceId;
	private Button btnSaveSettings;
	/**
	 * Shown before each request; every response branch, including the error listener, hides it
	 * again.
	 */
	private MyProgressDialog mDialog;
	private InternetConnectionDetector detector;

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Pops one detail screen if pushFragment added any to the child back stack. Otherwise it
		// pops the parent's stack as many times as its size was when the loop began, because size
		// is read once: a size of 3 gives three popFragments calls.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			for (int i = 0, size = getParent().stackSize(); i < size; i++) {
				getParent().popFragments();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// First creation fills labels through refreshView, which reads only preferences. The reuse
		// branch instead prefers any non-empty draft value in Constants.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_settings, container,
					false);
			getParent().setupToolbar("#177B57", "Settings", R.drawable.menu_icon);
			this.setHasOptionsMenu(true);
			KMLAnalytics.screenTracking(getActivity(),Constants.SETTING_FRAGMENT);
			preferenceManager = KMLPreferenceManager.getInstance(context);
			// Must precede refreshView and setTypeface, which dereference the widget fields it
			// assigns.
			registerXMLViews();
			mDialog = new MyProgressDialog(context);
			argument = getArguments();
			detector = new InternetConnectionDetector(context);
			refreshView();
			CustomFonts fonts = CustomFonts.getInstance(context);
			Typeface tf = fonts.getFontRobotoLight();
			btnSaveSettings.setTypeface(tf);
		} else {

			// An empty static means no pending choice, so the stored LENGTH_UOM is loaded into
			// both the static and the label; otherwise the pending value is shown.
			if(Constants.defaultUnit.equals("")){
				Constants.defaultUnit = preferenceManager.getUserRecord("LENGTH_UOM");
				txtUnitChoice.setText(preferenceManager.getUserRecord("LENGTH_UOM"));
			}else{
				txtUnitChoice.setText(Constants.defaultUnit);
			}

			if(Constants.defaultSampleSize.equals("")){
				Constants.defaultSampleSize = preferenceManager.getUserRecord("USER_SAMPLE_SIZE");
				txtDefaultSampleSize.setText(preferenceManager.getUserRecord("USER_SAMPLE_SIZE"));
			}else{
				txtDefaultSampleSize.setText(Constants.defaultSampleSize);
			}

			txtEmailChoice.setText(preferenceManager.getUserRecord("PERSON_ID").toString().toLowerCase());

			// A stored value is compared with "Y" ignoring case, but a non-empty static is
			// compared exactly, so a static of "y" leaves the switch off.
			if (Constants.pushNotification.equals("")){
				Constants.pushNotification=preferenceManager.getUserRecord("USER_NOTIFICATION");
				if (preferenceManager.getUserRecord("USER_NOTIFICATION").equalsIgnoreCase("Y")) {
					scPushNotification.setChecked(true);

				} else {
					scPushNotification.setChecked(false);
				}
			}else if(Constants.pushNotification.equals("Y")) scPushNotification.setChecked(true);
			else scPushNotification.setChecked(false);

			// The listener only records "Y" or "N" in the static draft; nothing reaches
			// preferences or the server until save succeeds.
			scPushNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						Constants.pushNotification="Y";


					} else {
						Constants.pushNotification="N";


					}

				}
			});
		}
		deviceId = preferenceManager.getDeviceId();

		return view;

	}


	/**
	 * Replaces whatever is in setting_fragment_container and adds the change to the child back
	 * stack, which is what onBackPressed pops. A null fragment is only logged.
	 */
	public void pushFragment(final Fragment fragment) {

		if (fragment != null) {

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.replace(R.id.setting_fragment_container, fragment);
			ft.addToBackStack(null);
			ft.commit();
		} else {
			Log.e("MainActivity", "Error in creating fragment");
		}
	}
	/**
	 * Repeats the reuse branch of onCreateView so that any value placed in the Constants statics
	 * while this screen was covered is shown on return; on first creation it also copies the
	 * stored values into those statics.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getParent().setupToolbar("#177B57", "Settings", R.drawable.menu_icon);
		if(Constants.defaultUnit.equals("")){
			Constants.defaultUnit = preferenceManager.getUserRecord("LENGTH_UOM");
			txtUnitChoice.setText(preferenceManager.getUserRecord("LENGTH_UOM"));
		}else{
			txtUnitChoice.setText(Constants.defaultUnit);
		}

		if(Constants.defaultSampleSize.equals("")){
			Constants.defaultSampleSize = preferenceManager.getUserRecord("USER_SAMPLE_SIZE");
			txtDefaultSampleSize.setText(preferenceManager.getUserRecord("USER_SAMPLE_SIZE"));
		}else{
			txtDefaultSampleSize.setText(Constants.defaultSampleSize);
		}

		txtEmailChoice.setText(preferenceManager.getUserRecord("PERSON_ID").toString().toLowerCase());

		if (Constants.pushNotification.equals("")){
			Constants.pushNotification=preferenceManager.getUserRecord("USER_NOTIFICATION");
			if (preferenceManager.getUserRecord("USER_NOTIFICATION").equalsIgnoreCase("Y")) {
				scPushNotification.setChecked(true);

			} else {
				scPushNotification.setChecked(false);
			}
		}else if(Constants.pushNotification.equals("Y")) scPushNotification.setChecked(true);
		else scPushNotification.setChecked(false);

		scPushNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					Constants.pushNotification="Y";


				} else {
					Constants.pushNotification="N";


				}

			}
		});


	}
	/**
	 * Reads preferences only and ignores the statics. The switch is on unless the stored value
	 * equals "N" ignoring case, so an empty stored value turns it on here, whereas the
	 * static-based paths turn it off for anything but "Y".
	 */
	private void refreshView() {

		if (preferenceManager.getUserRecord("USER_NOTIFICATION").equalsIgnoreCase("N")) {
			scPushNotification.setChecked(false);
		} else {
			scPushNotification.setChecked(true);
		}

		txtUnitChoice.setText(preferenceManager.getUserRecord("LENGTH_UOM"));
		txtDefaultSampleSize.setText(preferenceManager.getUserRecord("USER_SAMPLE_SIZE"));
		txtEmailChoice.setText(preferenceManager.getUserRecord("PERSON_ID").toLowerCase());

	}
	/**
	 * Binds widgets from the retained view; txtPasswordChoice is only looked up, and five views
	 * get this fragment as click listener.
	 */
	private void registerXMLViews() {
		scPushNotification = (SwitchCompat) view
				.findViewById(R.id.switch_setting_push_notification);
		txtUnitChoice = (TextView) view
				.findViewById(R.id.txt_setting_units_choice);
		txtDefaultSampleSize = (TextView) view
				.findViewById(R.id.txt_setting_default_sample_size_choice);
		txtEmailChoice = (TextView) view
				.findViewById(R.id.txt_setting_email_choice);
		txtPasswordChoice = (TextView) view
				.findViewById(R.id.txt_setting_password_choice);
		txtResetSetting = (TextView) view.findViewById(R.id.txt_setting_reset);
		txtResetSetting.setOnClickListener(this);
		rlSettingUnit = (RelativeLayout) view
				.findViewById(R.id.rl_setting_unit);
		rlSettingUnit.setOnClickListener(this);
		rlDefaultSampleSize = (RelativeLayout) view
				.findViewById(R.id.rl_setting_default_sample_size);
		rlDefaultSampleSize.setOnClickListener(this);
		rlPassword = (RelativeLayout) view
				.findViewById(R.id.rl_setting_password);
		rlPassword.setOnClickListener(this);
		btnSaveSettings = (Button) view.findViewById(R.id.btn_save_settings);
		btnSaveSettings.setOnClickListener(this);
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The host must be MainActivity or the cast throws ClassCastException; the host is told that
	 * this fragment is current.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		((MainActivity) context).currentFragment = this;
	}

	/**
	 * Clearing the statics discards any unsaved draft, so the next display starts from stored
	 * values.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Constants.pushNotification="";
		Constants.defaultSampleSize="";
		Constants.defaultUnit="";


		// The retained view would still have a parent when returned again from onCreateView, and
		// Android refuses to add a view that already has one, so it is detached here.
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	/**
	 * Each detail screen gets a fresh SettingDetailsFragment whose setting_type argument selects
	 * UNIT, SAMPLE_SIZE or PASSWORD. Only the sample-size row and save require connectivity; unit
	 * and password open offline.
	 */
	@Override
	public void onClick(View view) {
		Fragment fragment = new SettingDetailsFragment();

		Bundle b = new Bundle();

		switch (view.getId()) {
		case R.id.rl_setting_unit:

			b.putString("setting_type", "UNIT");
			fragment.setArguments(b);
			pushFragment(fragment);
			break;
		case R.id.rl_setting_default_sample_size:
			if (detector.isConnected()) {
				b.putString("setting_type", "SAMPLE_SIZE");
				fragment.setArguments(b);
				pushFragment(fragment);
			} else {
				showToast("Check your internet connection.");
			}

			break;
		case R.id.rl_setting_password:
			b.putString("setting_type", "PASSWORD");
			fragment.setArguments(b);
			pushFragment(fragment);
			break;
		case R.id.txt_setting_reset:
			resetDefaultFilters();
			break;
		case R.id.btn_save_settings:

			if (detector.isConnected()) {

				// The switch state becomes the "Y" or "N" sent as user_notification.
				if (scPushNotification.isChecked()) {
					updateProfile("Y");
				} else {
					updateProfile("N");
				}
			} else {
				showToast("Check your internet connection.");
			}
			break;
		}
	}

	/**
	 * The notification flag is passed in explicitly, but unit and sample size come from the
	 * statics when Volley builds the request body, not when this method is called.
	 */
	private void updateProfile(final String notification) {
		mDialog.showDialog();

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				Constants.baseUrl + "user/update_profile",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							// Only status 1 writes the draft into preferences. Any other status
							// shows the server's message; unparsable JSON or a missing status key
							// falls to the generic toast.
							if (jsonResponse.getInt("status") == 1) {
								mDialog.hideDialog();
								showToast("Settings updated.");

								preferenceManager.updateUserProfile(notification,
										Constants.defaultUnit , Constants.defaultSampleSize);

							} else if (jsonResponse.getInt("status") ==0){
								mDialog.hideDialog();
								showToast(jsonResponse
										.getString("message"));
							}
							else {
								mDialog.hideDialog();
								showToast(jsonResponse
										.getString("message"));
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
						// Failures stay silent unless the error body's "error" field matches
						// SESSION_EXPIRED ignoring case, which triggers the session message and
						// logout. Body decoding or parsing failures are swallowed.
						mDialog.hideDialog();
						try {
							if (error.networkResponse != null ) {
								String jsonNetworkResponse = new String(
										error.networkResponse.data, "utf-8");
								JSONObject jsonObject = new JSONObject(
										jsonNetworkResponse);
								if (jsonObject.getString("error")
										.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
									showToast(Constants.SESSION_MESSAGE);
									getParent().logoutRequest();
								}
							}
						} catch (JSONException | UnsupportedEncodingException e) {}
					}
				}

		) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_notification",notification );
				params.put("length_uom", Constants.defaultUnit );
				params.put("user_sample_size", Constants.defaultSampleSize );
				// Every field is read from preferences or the statics when the body is built.
				params.put("password", preferenceManager.getUserRecord("U_PASSWORD"));
				params.put("email", preferenceManager.getUserRecord("PERSON_ID"));
				params.put("device_no",deviceId);
				params.put("device_type", "ANDROID");

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// The stored ACCESS_TOKEN goes out as the X-API-KEY header on every request.
				headers.put("X-API-KEY",
						preferenceManager
								.getUserRecord("ACCESS_TOKEN"));
				return headers;
			};

		};
		// Queued on the app-wide queue; Volley delivers both listeners on the main thread, so they
		// may touch views directly.
		AppController.getInstance().addToRequestQueue(postRequest);


	}

	/**
	 * Only the email is sent. The server's defaults come back as the first object of the "result"
	 * array.
	 */
	private void resetDefaultFilters() {
		mDialog.showDialog();

		StringRequest postRequest = new StringRequest(Request.Method.POST,
				Constants.baseUrl + "user/reset_default_filters",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonResponse = new JSONObject(response);
							if (jsonResponse.getInt("status") == 1) {
								mDialog.hideDialog();
								showToast("Settings reset.");
								// An empty array or a missing key throws JSONException after the
								// success toast. The catch then shows the generic toast, and any
								// keys written before the throw remain in preferences.
								JSONArray result = jsonResponse
										.getJSONArray("result");

								preferenceManager
								.resetDefaultFilters(
												"USER_SAMPLE_SIZE",
												result.getJSONObject(0).getString(
														"USER_SAMPLE_SIZE"));


						preferenceManager
								.resetDefaultFilters(
												"LENGTH_UOM",
												result.getJSONObject(0).getString(
														"LENGTH_UOM"));


						preferenceManager
								.resetDefaultFilters("USER_NOTIFICATION",
										result.getJSONObject(0)
												.getString(
														"USER_NOTIFICATION"));
						// Writing the statics as well makes onResume show the reset values instead
						// of an older pending draft.
						Constants.pushNotification= result.getJSONObject(0)
								.getString(
										"USER_NOTIFICATION");

						Constants.defaultSampleSize=result
								.getJSONObject(0)
								.getString(
										"USER_SAMPLE_SIZE");
						Constants.defaultUnit=result.getJSONObject(0)
								.getString(
										"LENGTH_UOM");

						// Labels are redrawn from the preferences just updated.
						refreshView();

							} else {
								mDialog.hideDialog();
								showToast(jsonResponse
										.getString("message"));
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
							if (error.networkResponse != null ) {
								String jsonNetworkResponse = new String(
										error.networkResponse.data, "utf-8");
								JSONObject jsonObject = new JSONObject(
										jsonNetworkResponse);
								if (jsonObject.getString("error")
										.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
									showToast(Constants.SESSION_MESSAGE);
									getParent().logoutRequest();
								}
							}
						} catch (JSONException | UnsupportedEncodingException e) {
	                        }
					}
				}

		) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email",
						preferenceManager
								.getUserRecord("PERSON_ID"));

				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("X-API-KEY",
						preferenceManager
								.getUserRecord("ACCESS_TOKEN"));
				return headers;
			};

		};

		AppController.getInstance().addToRequestQueue(postRequest);
	}

}
