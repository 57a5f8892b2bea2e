/*
 * Shows the products from the activity's multi-product JSON array as swipeable overview pages,
 * each with its own toolbar. onAttach registers the fragment as MainActivity's current fragment.
 * onCreateView makes the toolbar the drag handle of FilterFragment's sliding panel and attaches
 * ItemOverviewAdapter to the pager. Page changes and onResume title the toolbar "Product n of m"
 * from pagePosition. hideToolbarIcons and showToolbarIcons set isOptionMenu, which
 * onCreateOptionsMenu reads to show the cart menu or clear it. onDestroyView hands the activity's
 * own toolbar back with the "Filter" title.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.ItemOverviewAdapter;
import com.business.kmlapp.MainActivity;
import com.database.Database;
import com.calmeno.kml.R;
import com.utils.Constants;
import com.utils.KMLAnalytics;

import org.json.JSONArray;

public class SelectFrbricFragment extends BaseFragment {

	private ViewPager pager;
	private Context context;
	private Database db;
    private TextView txtToolbar;
    public Toolbar toolbar;
	/**
	 * Taken from MainActivity when the view is created; its length is the m in the toolbar title.
	 */
	public JSONArray multiProductsJsonArray;
	public boolean isOptionMenu = false;
	/**
	 * Zero-based index of the selected page, kept so onResume can restore the title.
	 */
	public int pagePosition = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Context is cast to MainActivity here, so this fragment works only inside that activity.
		context = activity;
		((MainActivity)context).currentFragment = this;
	}

	public static SelectFrbricFragment newInstance() {
		SelectFrbricFragment mFragment = new SelectFrbricFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		if (view == null){
			view = inflater.inflate(R.layout.fragment_select_fabric, container, false);

			setHasOptionsMenu(false);

            toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
            setupToolbar("#177B57", null, R.drawable.back_icon);
            // Dragging this toolbar moves FilterFragment's sliding panel.
            FilterFragment.slidingLayout.setDragView(toolbar);
			/**
			 * Set analytical screen name
			 */
			KMLAnalytics.screenTracking(getParent(),Constants.SELECT_FABRIC_FRAGMENT);
			
			db = new Database(context);

			multiProductsJsonArray = ((MainActivity)context).getMultiProductResult();
			pager = (ViewPager) view.findViewById(R.id.item_pictures_viewPager);
			//Set Tab adapter to the viewPager
			ItemOverviewAdapter tabPagerAdapter = new ItemOverviewAdapter(getChildFragmentManager(),getParent(),multiProductsJsonArray);
			// Keeps up to five pages on each side of the current one alive instead of recreating
			// them.
			pager.setOffscreenPageLimit(5);
			pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
                    // Position 2 of a seven-product array gives "Product 3 of 7".
                    setupToolbar("#177B57", "Product " + (position + 1) + " of " + multiProductsJsonArray.length(), R.drawable.back_icon);
					pagePosition = position;
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			pager.setAdapter(tabPagerAdapter);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageSelected does not fire on return to this screen, so the title is rebuilt from the
		// stored position; on first show that is "Product 1 of m".
		setupToolbar("#177B57", "Product " + (pagePosition + 1) + " of " + multiProductsJsonArray.length(), R.drawable.back_icon);
	}

    /**
     * Sets this fragment's toolbar as the activity's support action bar on each call. A null title
     * clears the toolbar's own title and leaves the custom title view as it was.
     */
    public void setupToolbar(String color, String title, int iconRes) {
        toolbar.setBackgroundColor(Color.parseColor(color));
        if (title != null) {
            txtToolbar.setText(title);
        } else {
            toolbar.setTitle("");
        }
        getParent().setSupportActionBar(toolbar);

        final ActionBar ab = (getParent()).getSupportActionBar();
        ab.setHomeAsUpIndicator(iconRes);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }

	public void hideToolbarIcons() {
		// isOptionMenu false makes onCreateOptionsMenu clear the menu; the up indicator is set to
		// a transparent colour resource.
		isOptionMenu = false;
		setHasOptionsMenu(true);

		/**
		 * Working on Toolbar and setting icon on it
		 */
		getParent().setSupportActionBar(toolbar);
		ActionBar ab = (getParent()).getSupportActionBar();
		ab.setHomeAsUpIndicator(R.color.zxing_transparent);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		getParent().invalidateOptionsMenu();
	}

	public void showToolbarIcons() {
		// isOptionMenu true makes onCreateOptionsMenu inflate the cart-button menu once
		// invalidateOptionsMenu rebuilds it.
		isOptionMenu = true;
		setHasOptionsMenu(false);
		/**
		 * Working on Toolbar and setting icon on it
		 */
		getParent().setSupportActionBar(toolbar);
		ActionBar ab = (getParent()).getSupportActionBar();
		ab.setHomeAsUpIndicator(R.drawable.back_icon);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		getParent().invalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// A fragment is popped only when more than one is on the parent's stack.
		if (getParent().stackSize() > 1) {
			getParent().popFragments();
		}
	}
	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onDestroyView() {
		// The activity toolbar is restored before super so the filter screen shows its own title
		// and menu icon again.
		getParent().showToolbar();
		getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		if(isOptionMenu) {
			inflater.inflate(R.menu.menu_with_cart_button, menu);
			super.onCreateOptionsMenu(menu, inflater);
		}else menu.clear();
	}
}
