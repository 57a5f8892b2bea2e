/*
 * Shows the blend sub-categories for the blend value saved earlier in the filter flow, and stores
 * the one the user taps. onCreateView reads the saved BLEND filter value, and when online
 * getWeaveCategory queries the product search endpoint, fills filterDetailsArray and binds it to
 * the list. Tapping a row saves the encoded choice, turns the blend switch on, clears the parent's
 * child back stack and asks the parent FilterFragment to refresh. onAttach must run first, because
 * the dialog, connection detector and preference manager are all built from the context it stores.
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

import com.adapter.CustomAdapterWeaveCategory;
import com.business.kmlapp.MainActivity;
import com.interfaces.WeaveCategoryInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlendCategoryFragment extends BaseFragment {

	private Context context;

	private Fragment fragment;
	private View view;
	private ListView lvWea;

	private MyProgressDialog mDialog;
	private String message;
	private int status;

	private CustomAdapterWeaveCategory adapterFilterDetails;
	private ArrayList<String> filterDetailsArray = new ArrayList<String>();

	private String blendData;
	private String blendJSONKey = "BLEND_SUB_CATEGORY";
	private String switchName = "BLEND_SWITCH";
	private String filter;
	private String filterType;

	KMLPreferenceManager preferenceManager;
	InternetConnectionDetector detector;

	public static BlendCategoryFragment newInstance() {
		BlendCategoryFragment blendCategoryFragment = new BlendCategoryFragment();
		return blendCategoryFragment;
	}
	
	/**
	 * Pops the parent's fragment stack only when it holds more than one entry, so a single
	 * remaining entry is left in place.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(
				R.layout.fragment_blend_category, container, false);

		// Sets this screen's title with a back icon; onDestroyView puts back the Filter title and
		// the menu icon.
		getParent().setupToolbar("#177B57", "Blend Sub Category",
				R.drawable.back_icon);
		setHasOptionsMenu(true);
		KMLAnalytics.screenTracking(getActivity(), Constants.BLEND_CATEGORY_FRAGMENT);

		mDialog = new MyProgressDialog(context);

		lvWea = (ListView) view.findViewById(R.id.lv_blend_category);

		detector = new InternetConnectionDetector(context);
		preferenceManager = KMLPreferenceManager.getInstance(context);

		// The request is only made when online; offline the list stays empty and only a toast
		// appears.
		if (detector.isConnected()) {
			getWeaveCategory(preferenceManager.getFiltersData("BLEND"));
		} else {
			showToast("Check your internet connection.");
		}

		// Lock the navigation drawer
		getParent().lockNavigationDrawer();

		return view;
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the activity as the context used everywhere else and registers this fragment as the
	 * host's current fragment; the cast assumes the host is MainActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;

		((MainActivity) context).currentFragment = BlendCategoryFragment.this;
	}

	/**
	 * Reverses the toolbar and drawer changes made in onCreateView, then detaches the view by
	 * clearing its parent container, which also drops any other child of that container.
	 */
	@Override
	public void onDestroyView() {
		getParent().setupToolbar("#177B57", "Filter",
				R.drawable.menu_icon);
		getParent().unlockNavigationDrawer();
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_cart);
		item.setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	private void getWeaveCategory(String blendChoice) {
		mDialog.showDialog();
		// Earlier rows are cleared before each request, so loading again does not duplicate
		// entries.
		filterDetailsArray.clear();

		String searchUrl = Constants.baseUrl + "products/search?key="
				+ "BLEND%20CATEGORY&category=" + blendChoice;

		String url = "";
		// A saved choice containing the text 100%%20Cotton is replaced by a fixed URL with the
		// percent sign escaped, category=100%25%20Cotton; any other choice is sent exactly as
		// saved.
		if (searchUrl.contains("100%%20Cotton")) {
			url = Constants.baseUrl + "products/search?key="
					+ "BLEND%20CATEGORY&category=100%25%20Cotton";
		} else {
			url = searchUrl;
		}

		try {

			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("X-API-KEY",
					preferenceManager.getUserRecord("ACCESS_TOKEN"));
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String byteString = new String(responseBody);
					try {
						// The dialog is hidden before parsing, so a parse failure still leaves it
						// closed.
						mDialog.hideDialog();
						JSONObject response = new JSONObject(byteString);
						status = response.getInt("status");
						message = response.getString("message");
						// Only status 1 counts as success; any other status gets the same
						// no-filter toast as an empty result.
						if (status == 1) {
							JSONArray result = response
									.getJSONArray("result");
							for (int j = 0; j < result.length(); j++) {
								JSONObject object = (JSONObject) result.get(j);
								String subCategory = object
										.getString(blendJSONKey);
								filterDetailsArray.add(subCategory);
							}
							if (filterDetailsArray.size() > 0) {
								adapterFilterDetails = new CustomAdapterWeaveCategory(
										context, filterDetailsArray,
										new WeaveCategoryInterface() {

											@Override
											public void weaveCategoryData(
													String weaveCategory) {
												// Spaces are encoded before saving, e.g. Poly Cotton
												// is stored as Poly%20Cotton.
												blendData = weaveCategory;
												blendData = blendData.replace(" ", "%20");

												preferenceManager
														.saveFiltersData(
																"BLEND_SUB_CATEGORY",
																blendData);
												preferenceManager
														.saveSwitchState(
																switchName,
																"ON");

												// popBackStackImmediate pops one entry at a time, so
												// the loop condition sees the updated count each
												// pass; the cast below assumes the parent is a
												// FilterFragment.
												while (getParentFragment()
														.getChildFragmentManager()
														.getBackStackEntryCount() > 0) {
													getParentFragment()
															.getChildFragmentManager()
															.popBackStackImmediate();
												}

												((FilterFragment) getParentFragment())
														.updateViewOnFilterChanged(Constants.BLENDFilterType);
											}
										});
								lvWea.setAdapter(adapterFilterDetails);
							} else {
								mDialog.hideDialog();
								showToast("No filter found.");
							}
						} else {
							showToast("No filter found.");
						}

					} catch (JSONException e1) {
						mDialog.hideDialog();
						showToast("No filter found.");
					}
				}

				// A session expiry shows a toast and logs out only when the error body is JSON and
				// its error field matches the session-expired constant, ignoring case; any other
				// failure just prints a stack trace.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					mDialog.hideDialog();
					try {
						String byteString = new String(responseBody);
						JSONObject errorObj = new JSONObject(byteString);
						if (errorObj.getString("error")
								.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
							showToast(Constants.SESSION_MESSAGE);
							getParent().logoutRequest();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			mDialog.hideDialog();
			e.printStackTrace();
		}
	}
}
