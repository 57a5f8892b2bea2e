/*
 * Checkout screen that lets the user choose single-address or multi-address delivery and pushes
 * the matching fragment onto TestActivity's stack. The inflated view is cached in a field and
 * reused across onCreateView calls, which is why onDestroyView detaches it from its old parent.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.business.kmlapp.TestActivity;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;

public class CheckOutFragment extends BaseFragment {

	private Button btnSingleAddress, btnMultiAddress;
	private View view;
	private Context context;
	private String jsonCart;

	private InternetConnectionDetector detector;

	private FragmentTransaction transaction;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static CheckOutFragment newInstance() {
		CheckOutFragment checkOutFragment = new CheckOutFragment();
		return checkOutFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates only the first time; later calls reuse the same view and simply set the fonts
		// and listeners again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_checkout, container,
					false);
		}

		((TestActivity) getBaseActivity()).setupToolbar("#177B57", "Checkout",
				R.drawable.back_icon);

		setHasOptionsMenu(true);
		// Built from the context stored in onAttach, so onAttach must already have run.
		detector = new InternetConnectionDetector(context);
		
		KMLAnalytics.screenTracking(getActivity(), Constants.CHECK_OUT_FRAGMENT);

		btnSingleAddress = (Button) view
				.findViewById(R.id.btn_single_address);
		btnMultiAddress = (Button) view.findViewById(R.id.btn_multi_address);

		CustomFonts fonts = CustomFonts.getInstance(context);
		Typeface face = fonts.getFontRobotoLight();

		btnMultiAddress.setTypeface(face);
		btnSingleAddress.setTypeface(face);

		btnSingleAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While offline, navigation is blocked and the user stays here with a toast.
				if (detector.isConnected()) {
					SingleAddressFragment fragment = new SingleAddressFragment();
					((TestActivity) getBaseActivity())
							.PushFragment(fragment);
				} else {
					showToast("Check your internet connection.");
				}
			}
		});

		btnMultiAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (detector.isConnected()) {
					MultiAddressFragment multiAddressFragment = new MultiAddressFragment();
					((TestActivity) getBaseActivity())
							.PushFragment(multiAddressFragment);
				} else {
					showToast("Check your internet connection.");
				}
			}
		});

		return view;
	}

	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Clearing the parent's children detaches the cached view so it can be attached again when
	 * onCreateView returns it next time; removeAllViews also drops any other child of that
	 * container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}
}
