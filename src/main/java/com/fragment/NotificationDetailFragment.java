/*
 * Shows one notification's title, long description and date/time, taken from the fragment
 * arguments, inside MainActivity's fragment stack. onAttach registers the fragment as the
 * activity's currentFragment. onBackPressed pops the stack only when it holds more than one
 * fragment. The navigation drawer is locked each time the view is returned and unlocked in
 * onDestroyView, so it stays closed while the detail is shown.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.business.kmlapp.MainActivity;
import com.calmeno.kml.R;
import com.utils.Constants;
import com.utils.KMLAnalytics;

public class NotificationDetailFragment extends BaseFragment {
    private Context context;
    private View view = null;
    private String title, dateTime, shortDesc, longDesc;
    private TextView tvTitle, tvLongDesc, tvDateTime;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        ((MainActivity) context).currentFragment = this;
    }

    /**
     * Create a new instance of NotificationDetailFragment
     */
    public static NotificationDetailFragment newInstance() {
        NotificationDetailFragment f = new NotificationDetailFragment();
        return f;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The bottom fragment is never popped; with one entry the back press only runs the base
        // handling.
        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Toolbar, tracking and text setup run only on first inflation; later calls reuse the
        // filled view as it stands.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notification_detail, container, false);
        getParent().setupToolbar("#177B57", "Notifications", R.drawable.back_icon);
        setHasOptionsMenu(true);
        KMLAnalytics.screenTracking(getActivity(),Constants.NOTIFICATION_DETAIL_FRAGMENT);
        tvTitle = (TextView) view.findViewById(R.id.txt1_notification);
        tvLongDesc = (TextView) view.findViewById(R.id.txt2_notification);
        tvDateTime = (TextView) view.findViewById(R.id.txt3_notification);
        Bundle bundle = getArguments();
        // Without arguments the text views keep whatever the layout defines.
        if (bundle != null) {
            title = bundle.getString("title");
            shortDesc = bundle.getString("shortDesc");
            longDesc = bundle.getString("longDesc");
            dateTime = bundle.getString("dateTime");
            tvTitle.setText(title);
            tvLongDesc.setText(longDesc);
            tvDateTime.setText(dateTime);
        }
        }
        // Runs on every call, outside the inflation branch, so each return of the view locks the
        // drawer again to match the unlock in onDestroyView.
        getParent().lockNavigationDrawer();
        return view;
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getParent().unlockNavigationDrawer();
    }
}
