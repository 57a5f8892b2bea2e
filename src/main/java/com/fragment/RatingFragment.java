/*
 * Lets the user pick a star rating and write a comment, then posts both with the user's email to
 * the feedback endpoint using AsyncHttpClient. onCreateView inflates a fresh layout each time,
 * wires the submit and skip buttons and shows the current date and time. submitRating checks the
 * rating and connectivity before ratingRequest sends anything. A successful reply shows the server
 * message and leaves through onBackPressed, the same path the skip button takes, while a
 * session-expired error logs the user out.
 */
package com.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingFragment extends BaseFragment {

    private Context context;
    private View view;
    private String ratingComment;
    private EditText etRatingComment;
    private TextView txtRate;
    private TextView txtDateTime;
    private Button btnSubmit, btnSkip;
    private String rating;
    private RatingBar ratingBar;
    private MyProgressDialog mDialog;
    private InternetConnectionDetector detector;
    private KMLPreferenceManager preferenceManager;
    /**
     * Formatted once per onCreateView and only displayed; it is not sent with the rating.
     */
    private String dateTime;
    /**
     * Stored PERSON_ID, sent as the email parameter.
     */
    private String emailId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    public static RatingFragment newInstance() {
        RatingFragment ratingFragment = new RatingFragment();
        return ratingFragment;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pops once per entry counted before the loop, and only when more than one fragment is
        // stacked.
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated on every call, so views, listeners and the date are set up afresh each time.
        view = inflater.inflate(R.layout.fragment_rating, container, false);
        getParent().setupToolbar("#177B57", "Rating", R.drawable.menu_icon);
        setHasOptionsMenu(true);
        KMLAnalytics.screenTracking(getActivity(), Constants.RATING_FRAGMENT);
        detector = new InternetConnectionDetector(context);
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        // Must run before the buttons and text views below are used, since it assigns them.
        registerXMLViews();
        dateTime = getCurrentDate();
        emailId = preferenceManager.getUserRecord("PERSON_ID");
        CustomFonts fonts = CustomFonts.getInstance(context);
        Typeface face = fonts.getFontRobotoLight();
        btnSkip.setTypeface(face);
        btnSubmit.setTypeface(face);
        face = fonts.getFontRobotoRegular();
        txtRate.setTypeface(face);
        txtDateTime.setText(dateTime);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRating();
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        return view;
    }

    private String getCurrentDate() {
        // Gives an abbreviated month, two-digit day, four-digit year and 12-hour time with an
        // AM/PM marker, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm a");
        String currentDate = sdf.format(new Date());
        return currentDate;
    }

    private void registerXMLViews() {
        txtDateTime = (TextView) view.findViewById(R.id.txt_date_time_rating);
        txtRate = (TextView) view.findViewById(R.id.txt_rate);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
        etRatingComment = (EditText) view.findViewById(R.id.rating_comment);
        btnSubmit = (Button) view.findViewById(R.id.btn_rating_submit);
        btnSkip = (Button) view.findViewById(R.id.btn_rating_skip);
    }

    private void submitRating() {
        ratingComment = "" + etRatingComment.getText().toString();
        // The float rating becomes text such as "4.0" for four stars or "3.5" for three and a
        // half.
        rating = String.valueOf(ratingBar.getRating());
        // Any rating below one, including an untouched bar at 0, is refused and focus moves to the
        // comment box.
        if (ratingBar.getRating() < 1) {
            showToast("Please rate between 1 to 5");
            etRatingComment.requestFocus();
        } else {
            // Sends only when the detector reports a connection; otherwise nothing is queued and
            // the keyboard stays.
            if (detector.isConnected()) {
                ratingRequest(rating);
                hideSoftKeyboard();
            } else {
                showToast("Check your internet connection.");
            }
        }
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Removes every child of the container that held this view, the view itself included.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    private void ratingRequest(final String ratng) {
        mDialog.showDialog();
        RequestParams params = new RequestParams();
        params.put("comments", ratingComment);
        params.put("rating", ratng);
        params.put("email", emailId);
        // A new client is built for each submission, with the stored access token as the X-API-KEY
        // header.
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
        client.post(Constants.baseUrl + "user/feedback", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                // The body is decoded with the platform default charset and printed to standard
                // output.
                String byteString = new String(r);
                System.out.println("Response" + byteString);
                JSONObject response = null;
                try {
                    response = new JSONObject(byteString);
                    mDialog.hideDialog();
                    int status = response.getInt("status");
                    String message = response.getString("message");
                    // Status 1 shows the message and leaves the screen through onBackPressed; any
                    // other status keeps the screen open and just shows the message.
                    if (status == 1) {
                        showToast(message);
                        onBackPressed();
                    } else {
                        showToast(message);
                    }
                } catch (JSONException e) {
                    // A non-JSON body, or one missing status or message, ends here with a generic
                    // toast.
                    mDialog.hideDialog();
                    e.printStackTrace();
                    showToast("Server Error. ");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mDialog.hideDialog();
                String byteStr = null;
                try {
                    // If bytes is null this constructor throws NullPointerException, which the
                    // general catch below absorbs, so such a failure only closes the dialog.
                    byteStr = new String(bytes);
                    JSONObject object = new JSONObject(byteStr);
                    String errorCode = object.getString("error");
                    // Only the session-expired code is acted on, showing the session message and
                    // logging out; other failures show nothing.
                    if (errorCode.equalsIgnoreCase(Constants.SESSION_EXPIRED)
                            ) {
                        showToast(Constants.SESSION_MESSAGE);
                        getParent().logoutRequest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void hideSoftKeyboard() {
        // Needs view to be inflated, since its context and window token are used to hide the
        // keyboard.
        InputMethodManager inputManager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        IBinder binder = view.getWindowToken();
        inputManager.hideSoftInputFromWindow(binder,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
