/*
 * Fetches the signed-in user's unread notifications from a web API and shows them in a list. A tap
 * marks an item read and then opens its detail screen, and a confirmed long press deletes it.
 * onAttach stores the activity as context before onCreateView uses it for the dialog, preferences
 * and connectivity check. apiRequest fills notificationsArray, and readNotification and
 * deleteNotification index that same list by the tapped position. Each of the three Volley
 * requests sends the stored access token as X-API-KEY, and an error body whose "error" field
 * matches the session-expired code triggers a logout.
 */
package com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.NotificationAdapter;
import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.business.kmlapp.MainActivity;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.NotificationModel;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment hosted by a parent that supplies the toolbar, fragment stack, content switching
 * and logout through getParent().
 */
public class NotificationFragment extends BaseFragment {

    /**
     * Filled only through the adapter set in apiRequest, and its item listeners are attached only
     * when at least one notification arrived.
     */
    private ListView list;
    /**
     * Shown before each request and hidden on every success, JSON-failure and error path of that
     * request's callbacks.
     */
    private MyProgressDialog mDialog;
    /**
     * Holds only the last item built in the parsing loop, so after a load it points at the final
     * notification, not a selected one.
     */
    private NotificationModel model;
    /**
     * Backing list shared by the adapter and by the read and delete requests, whose position
     * argument is an index into it. It is cleared at the start of every load so repeat loads do
     * not append duplicates.
     */
    private ArrayList<NotificationModel> notificationsArray = new ArrayList<NotificationModel>();
    private NotificationAdapter adapter;
    /**
     * emailId holds the "PERSON_ID" user record and is sent as login_id. message is written from
     * each list response but not read elsewhere in this class.
     */
    private String message, emailId;
    private KMLPreferenceManager preferenceManager;
    /**
     * Status of the last list response, where 1 means the "result" array is present and is parsed.
     */
    private int status;
    /**
     * Null until onAttach runs. Everything that builds dialogs, toasts or preference access
     * depends on that ordering.
     */
    private Context context;
    private View view;

    /**
     * Creates the fragment without setting arguments, since the screen loads its data from the API
     * on creation.
     */
    public static NotificationFragment newInstance() {
        NotificationFragment notificationFragment = new NotificationFragment();
        return notificationFragment;
    }

    @Override
    public void onBackPressed() {
        // After the base handling, pops once per stack entry counted before the loop. For example,
        // a size of 3 gives three popFragments calls, because the loop bound is read once and not
        // re-read as entries are removed.
        super.onBackPressed();
        if (getParent().stackSize() > 1) {
            for (int i = 0, size = getParent().stackSize(); i < size; i++) {
                getParent().popFragments();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false so the container adds the view itself; onDestroyView later
        // detaches it through its parent.
        view = inflater.inflate(R.layout.fragment_notification, container, false);

        list = (ListView)view.findViewById(R.id.list_view_notifications);

        // Records a screen view under the notification screen's constant each time the view is
        // created.
        KMLAnalytics.screenTracking(getActivity(),Constants.NOTIFICATION_FRAGMENT);

        // Uses context from onAttach, which the fragment lifecycle calls before onCreateView.
        mDialog = new MyProgressDialog(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        // Read once per view creation; a changed login takes effect the next time this screen is
        // created.
        emailId = preferenceManager.getUserRecord("PERSON_ID");
        

        getParent().setupToolbar("#177B57", "Notifications", R.drawable.menu_icon);
        // Lets the fragment take part in the options menu alongside the toolbar set on the line
        // above.
        setHasOptionsMenu(true);

        InternetConnectionDetector cd = new InternetConnectionDetector(context);
        // Without a connection no request is made, so the list stays empty and only the toast
        // explains why.
        if(cd.isConnected()) {
            apiRequest(emailId);
        } else {
            showToast("Check your internet connection.");
        }
        return view;
    }

    private void showToast(String msg) {
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Removes every child of the view's current parent, not just this view, before the base
        // class tears the view down. A view that was never attached has no parent and is skipped.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    /**
     * Clears the list, shows the progress dialog, then queues a GET whose callbacks run later and
     * rebuild the list and adapter. loginId is appended directly after "login_id=".
     */
    private void apiRequest(final String loginId) {

        notificationsArray.clear();
        String url = Constants.baseUrl + "notifications/get_unread?login_id=";
        mDialog.showDialog();

        JsonObjectRequest getRequest = new JsonObjectRequest(url + loginId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            mDialog.hideDialog();
                            status = response.getInt("status");
                            message = response.getString("message");
                            // Any status other than 1 hides the dialog and shows nothing, with no
                            // toast.
                            if(status == 1) {
                                JSONArray result = response.getJSONArray("result");
                                // A status of 1 with an empty array falls through to the "not
                                // found" toast.
                                if(result.length() > 0) {

                                    for (int i = 0; i < result.length(); i++) {

                                        // Every field below is required. One missing key throws
                                        // JSONException and ends parsing for all remaining items.
                                        JSONObject object = (JSONObject) result.get(i);
                                        String title = object.getString("NOTIFICATION_TITLE");
                                        String shortDesc = object.getString("SHORT_DESCRIPTION");
                                        String longDesc = object.getString("LARGE_DESCRIPTION");
                                        String readId = object.getString("USER_NOTIFICATION_MID");
                                        String deleteId = object.getString("USER_NOTIFICATION_DID");
                                        String pushRec = object.getString("PUSH_RCV");

                                        // Expects a day, short English month name, two-digit year,
                                        // 12-hour time with dot separators, a fraction, an AM/PM
                                        // marker and a zone offset, all separated as in the
                                        // pattern.
                                        DateFormat originalFormat = new SimpleDateFormat("dd-MMM-yy hh.mm.ss.S a Z", Locale.ENGLISH);
                                        Date date = null;
                                        Date dateNow = null;
                                        String datetime = "";
                                        String difference = "";

                                        // If parsing fails, datetime and difference stay empty
                                        // strings and the item is still added with blank times.
                                        try {
                                            date = originalFormat.parse(pushRec);
                                            dateNow = new Date();
                                            // Uses the device's default locale for the displayed
                                            // month name, unlike the fixed English locale used for
                                            // parsing.
                                            DateFormat targetFormat = new SimpleDateFormat("dd MMM yy hh:mm a");

                                            datetime =  targetFormat.format(date);
                                            // A minimum resolution of 0 lets the phrase go down to
                                            // seconds. A push received 300000 ms before now yields
                                            // a minutes-based phrase such as "5 minutes ago".
                                            difference =  DateUtils.getRelativeTimeSpanString(date.getTime(), dateNow.getTime(), 0).toString();

                                        } catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        // Constructor order is title, short, long, deleteId,
                                        // readId, then the formatted date and relative span.
                                        model = new NotificationModel(title, shortDesc, longDesc, deleteId, readId, datetime, difference);
                                        notificationsArray.add(model);
                                    }
                                    // A fresh adapter is built on every successful load rather
                                    // than reusing the previous one.
                                    adapter = new NotificationAdapter(context, notificationsArray);
                                    list.setAdapter(adapter);
                                    adapter.notifyDataSetInvalidated();
                                    adapter.notifyDataSetChanged();

                                    // Item clicks mark the notification read on the server before
                                    // the detail screen opens.
                                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                                            readNotification(position);
                                        }
                                    });
                                    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            showDeleteDialog(position);
                                            // Returning true consumes the long press, so the
                                            // regular item click does not also fire.
                                            return true;
                                        }
                                    });

                                } else {
                                    showToast("Notifications not found.");
                                }
                            }
                        } catch (JSONException e) {
                            // Items parsed before the failure stay in notificationsArray, but no
                            // adapter is set for them, so the screen shows only the toast.
                            mDialog.hideDialog();
                            showToast("Notifications not found.");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failure without a network response, such as a timeout, only hides the
                        // dialog. For a body whose "error" equals the session-expired code,
                        // ignoring case, the user is told and logged out; any other code or a
                        // non-JSON body is ignored.
                        mDialog.hideDialog();
                        try {
                            if (error.networkResponse != null) {
                                byte[] data = new byte[0];
                                data = error.networkResponse.data;
                                String errResponse = null;
                                errResponse = new String(data, "utf-8");
                                JSONObject errorObj = null;
                                errorObj = new JSONObject(errResponse);
                                String errResponseCode = errorObj.getString("error");

                                if (errResponseCode.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException e) {
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // Called when Volley sends the request, so the token reflects the stored value at
                // send time, not at construction.
                params.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN") );
                return params;
            }
        };

        // The request goes through the app's one queue and runs once added.
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * POSTs the item's read id. On status 1 it opens the detail screen using the locally cached
     * item fields, not data from the response; any other status only logs.
     */
    private void readNotification(final int position) {

        mDialog.showDialog();
        final String url = Constants.baseUrl + "notifications/read";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mDialog.hideDialog();
                            JSONObject object = new JSONObject(response);
                            int responseStatus = object.getInt("status");

                            if (responseStatus == 1) {

                                NotificationDetailFragment fragment = new NotificationDetailFragment();
                                final Bundle b = new Bundle();
                                // position must still index the same item as when it was tapped. A
                                // delete finishing in between would shift later items down by one.
                                b.putString("title",notificationsArray.get(position).getTitle());
                                b.putString("shortDesc",notificationsArray.get(position).getShortDesc());
                                b.putString("longDesc",notificationsArray.get(position).getLongDesc());
                                b.putString("dateTime",notificationsArray.get(position).getPushReceive());
                                fragment.setArguments(b);

                                // Replaces the content under the parent's current menu with the
                                // detail screen, sliding it up. The true flag is passed through to
                                // the parent's switchContent.
                                getParent().switchContent(getParent().currentMenu, fragment ,true, MainActivity.FragmentAnimation.SLIDE_UP);

                            } else {
                                Log.d("Notification", "read notification failed :/ ");
                            }

                        } catch (JSONException e) {
                            // A non-JSON body only hides the dialog; nothing is opened and no
                            // message is shown.
                            mDialog.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Mirrors the list request's error handling: only the session-expired code
                        // leads to a toast and logout.
                        mDialog.hideDialog();
                        try {
                            if (error.networkResponse != null) {
                                byte[] data = new byte[0];
                                data = error.networkResponse.data;
                                String errResponse = null;
                                errResponse = new String(data, "utf-8");
                                JSONObject errorObj = null;
                                errorObj = new JSONObject(errResponse);
                                String errResponseCode = errorObj.getString("error");

                                if (errResponseCode.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException e) {
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Read when Volley builds the POST body, so the list entry at position is looked
                // up at send time.
                params.put("id", notificationsArray.get(position).getReadId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN") );
                return params;
            }
        };

        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * POSTs the item's delete id and, on status 1, removes the same index locally instead of
     * reloading from the server.
     */
    private void deleteNotification(final int position) {

        mDialog.showDialog();
        final String url = Constants.baseUrl + "notifications/delete";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mDialog.hideDialog();
                            JSONObject object = new JSONObject(response);
                            int responseStatus = object.getInt("status");

                            // Any other status leaves the list unchanged and gives no feedback
                            // beyond hiding the dialog.
                            if (responseStatus == 1) {
                                // Removal by index shifts later items. Deleting index 1 of three
                                // items moves the former index 2 to index 1, which later taps and
                                // deletes then use.
                                notificationsArray.remove(position);
                                adapter.notifyDataSetChanged();
                                adapter.notifyDataSetInvalidated();

                                // When the last notification is removed, the user is told and one
                                // entry is popped from the parent's stack.
                                if (notificationsArray.size() == 0) {
                                    showToast("Notification list is empty.");
                                    getParent().popFragments();
                                }
                            }

                        } catch (JSONException e) {
                            mDialog.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Same session-expiry handling as the other two requests; other failures
                        // are silent.
                        mDialog.hideDialog();
                        try {
                            if (error.networkResponse != null) {
                                byte[] data = new byte[0];
                                data = error.networkResponse.data;
                                String errResponse = null;
                                errResponse = new String(data, "utf-8");
                                JSONObject errorObj = null;
                                errorObj = new JSONObject(errResponse);
                                String errResponseCode = errorObj.getString("error");

                                if (errResponseCode.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                                    showToast(Constants.SESSION_MESSAGE);
                                    getParent().logoutRequest();
                                }
                            }
                        } catch (JSONException e) {
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", notificationsArray.get(position).getDeleteId());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN") );
                return params;
            }
        };

        // Queued on the shared request queue, like the list and read requests.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Uses the Activity overload of onAttach, so context is the hosting activity for the
     * fragment's lifetime.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the Context for toasts and dialogs used by this fragment.
        this.context = activity;
    }

    /**
     * Asks for confirmation before deleting. "Yes" starts the delete request for the given
     * position, and "No" closes the dialog without a request.
     */
    public void showDeleteDialog(final int position){
        new AlertDialog.Builder(context)
                .setMessage("Do you want to delete this notification?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNotification(position);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();
    }
}
