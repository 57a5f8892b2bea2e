package com.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmeno.kml.R;
import com.utils.Constants;
import com.utils.KMLAnalytics;

/**
 * Shows the courier's tracking page for the shipment number passed as "tracking_id", inside the
 * order detail screen.
 */
public class TrackingWebViewFragment extends BaseFragment {

    /**
     * The shipment numbers orders carry (1Z...) are UPS numbers; its tracking page takes the
     * number as tracknum.
     */
    private static final String TRACKING_URL = "https://www.ups.com/track?loc=en_US&tracknum=";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracking_web_view, container, false);
        KMLAnalytics.screenTracking(getActivity(), Constants.TRACKING_WEB_VIEW_FRAGMENT);
        WebView webView = (WebView) view.findViewById(R.id.web_view_tracking);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString(Constants.USER_AGENT_STRING);
        // Pages the tracking site opens stay in this view instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(TRACKING_URL + Uri.encode(getArguments().getString("tracking_id")));
        return view;
    }
}
