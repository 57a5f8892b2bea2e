/*
 * Shows a swipeable set of help images whose URLs come from the server. onCreateView sets the
 * toolbar, starts the request if the device is online and styles the page indicator. When the
 * request succeeds, each result's HELP_IMAGE_URL is collected, the list is given to the pager
 * adapter and the indicator is bound to the pager. A failed response whose body reports an expired
 * session shows a message and logs the user out; any other failure shows an error message.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adapter.AdapterPagerHelp;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.viewpagerindicator.CirclePageIndicator;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpFragment extends BaseFragment {

    private View view;
    private AdapterPagerHelp adapterPagerHelp;
    private ViewPager pager;
    private Context context;
    private MyProgressDialog mDialog;
    /**
     * Filled by helpImagesRequest and cleared at the start of each request.
     */
    private ArrayList<String> imgUrlsArray = new ArrayList<String>();
    private KMLPreferenceManager preferenceManager;
    private CirclePageIndicator circlePageIndicator;
    private InternetConnectionDetector detector;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public static HelpFragment newInstance() {
        HelpFragment helpFragment = new HelpFragment();
        return helpFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The size is read once before the loop, so every screen above help's first one is
        // popped (popFragments never pops the entry's first screen).
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_help, container, false);
        // The menu icon is used because help is a top-level screen.
        getParent().setupToolbar("#177B57", "Help", R.drawable.menu_icon);
        setHasOptionsMenu(true);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        KMLAnalytics.screenTracking(getActivity(), Constants.HELP_FRAGMENT);

        detector = new InternetConnectionDetector(context);
        mDialog = new MyProgressDialog(context);
        pager = (ViewPager) view.findViewById(R.id.pager_help);
        circlePageIndicator = (CirclePageIndicator) view.findViewById(R.id.pager_indicator);

        if (detector.isConnected()) {
            helpImagesRequest();
        } else {
            showToast("Check your internet connection.");
        }

        // Styling runs right after the request starts; the request is asynchronous, so the
        // indicator is bound to the pager later, in onSuccess.
        circlePageIndicator.setCentered(true);
        circlePageIndicator.setFillColor(Color.parseColor("#177b57"));
        // Keeps one page on each side of the current page alive.
        pager.setOffscreenPageLimit(1);
        circlePageIndicator.setRadius(10);
        circlePageIndicator.setStrokeColor(Color.parseColor("#177b57"));
        return view;
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    /**
     * Sends a GET with the access token as X-API-KEY; the handlers below parse the reply and fill
     * the pager.
     */
    private void helpImagesRequest() {
        mDialog.showDialog();
        imgUrlsArray.clear();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
            System.out.println("Help Url: https://api.example/api/v1/user/help?device=ANDROID");
            client.get(Constants.baseUrl + "user/help?device=ANDROID", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] r) {
                    // The body is decoded with the platform default charset.
                    String byteString = new String(r);
                    try {
                        mDialog.hideDialog();
                        JSONObject response = new JSONObject(byteString);
                        int status = response.getInt("status");
                        String message = response.getString("message");
                        // A status of 1 means the result array is present; any other status shows
                        // a fixed "No record found." toast.
                        if (status == 1) {
                            JSONArray result = response.getJSONArray("result");
                            for (int j = 0; j < result.length(); j++) {
                                String imgUrl  = ((JSONObject) result.get(j)).getString("HELP_IMAGE_URL");
                                imgUrlsArray.add(imgUrl);
                            }
                            // A successful reply with no URLs shows the server's message instead
                            // of an adapter.
                            if (imgUrlsArray.size() > 0) {
                                adapterPagerHelp = new AdapterPagerHelp(context, imgUrlsArray);
                                pager.setAdapter(adapterPagerHelp);
                                circlePageIndicator.setViewPager(pager);
                            } else {
                                mDialog.hideDialog();
                                showToast(message);
                            }
                        } else {
                            showToast("No record found.");
                        }
                    } catch (JSONException e) {
                        mDialog.hideDialog();
                        showToast("No record found.");
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    mDialog.hideDialog();
                    try {
                        // The body can be null when there was no response; that exception is
                        // caught by the generic handler below.
                        String byteString = new String(bytes);
                        JSONObject response = new JSONObject(byteString);
                        if (response.getString("error").equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        } else {
                            showToast("Oops, Something went wrong.");
                        }
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                        showToast("Oops, Something went wrong.");
                    }catch (Exception enEx){
                        enEx.printStackTrace();
                        showToast("Oops, Something went wrong.");
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while the client or the request is being set up, so the
            // dialog does not stay on screen.
            mDialog.hideDialog();
            e.printStackTrace();
        }
    }
}
