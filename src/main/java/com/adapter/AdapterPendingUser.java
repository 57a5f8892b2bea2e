/*
 * Binds pending users to list rows that show first name, last name, lower-cased email and company,
 * each with accept and reject buttons. Accept opens a dialog listing the division names given at
 * construction; picking one posts an approval through an async HTTP client. Reject posts straight
 * away through the app's Volley queue. Both requests check connectivity first, show the shared
 * progress dialog, and on a status of "1" pass the user to the PendingUserInterface callback. The
 * adapter itself never removes entries from its list, and every outcome ends with a toast except a
 * Volley error on reject.
 */
package com.adapter;

import com.utils.Constants;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.interfaces.PendingUserInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.model.PendingUserModel;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPendingUser extends BaseAdapter {
    /**
     * Static, so every instance shares it; each constructor call replaces it with the inflater of
     * the newest context.
     */
    private static LayoutInflater inflater = null;
    /**
     * The constructor replaces this empty list with the caller's list and keeps that same
     * reference, so getCount and getView read whatever entries the caller adds or removes.
     */
    private ArrayList<PendingUserModel> arrayPendingUser = new ArrayList<>();
    /**
     * These are the choices in the accept dialog; the tapped string is sent unchanged as
     * sub_division.
     */
    private ArrayList<String> arrayDivisions = new ArrayList<>();
    private Context mContext;
    /**
     * Both the approve and reject requests use this one dialog, and each of their response,
     * parse-failure and error paths hides it again.
     */
    private MyProgressDialog mDialog;
    private PendingUserInterface pendingUserInterface;
    /**
     * Supplies PERSON_ID for the approved_by or rejected_by field and ACCESS_TOKEN for the
     * X-API-KEY header of every request.
     */
    private KMLPreferenceManager preferenceManager;

    public AdapterPendingUser(Context context, ArrayList<PendingUserModel> arrayPendingUser, ArrayList<String> arrayDivisions, PendingUserInterface pendingUserInterface) {
        this.arrayPendingUser                   = arrayPendingUser;
        this.arrayDivisions                     = arrayDivisions;
        mContext                                = context;
        this.pendingUserInterface               = pendingUserInterface;
        mDialog                                 = new MyProgressDialog(mContext);
        inflater                                = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferenceManager                       = KMLPreferenceManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return arrayPendingUser.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the PendingUserModel, so callers of
        // getItem get the index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's view lookups; stored as the row's tag so a recycled row skips findViewById.
     */
    public class Holder {
        TextView            tv1, tv2, tv3, tv4;
        ImageView           btnAccept,btnReject;
    }

    /* This method is used to create and inflate the ListView Row.*/
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // Holder attached; otherwise the stored Holder is reused.
        if (convertView == null) {
            convertView                 = inflater.inflate(R.layout.pending_users_list_item, null);
            holder                      = new Holder();
            holder.tv1                  = convertView.findViewById(R.id.txt_pending_user_first_name);
            holder.tv2                  = convertView.findViewById(R.id.txt_pending_user_last_name);
            holder.tv3                  = convertView.findViewById(R.id.txt_pending_user_email);
            holder.tv4                  = convertView.findViewById(R.id.txt_pending_user_company);
            holder.btnAccept            = convertView.findViewById(R.id.btn_pending_user_accept);
            holder.btnReject            = convertView.findViewById(R.id.btn_pending_user_reject);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // All four texts are set on every call because a recycled row still shows the previous
        // user's values.
        holder.tv1.setText(arrayPendingUser.get(position).getFirstName());
        holder.tv2.setText(arrayPendingUser.get(position).getLastName());
        // Shown lower-cased here, but approve sends the email upper-cased and reject sends it as
        // stored in the model.
        holder.tv3.setText(arrayPendingUser.get(position).getEmail().toLowerCase());
        holder.tv4.setText(arrayPendingUser.get(position).getCompany());

        // Both listeners are replaced on each bind and capture this call's position, so a recycled
        // row acts on the user it now shows.
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No connectivity check here; it runs only after a division is picked in the
                // dialog.
                showDivisionsDialog(position);

            }
        });
        holder.btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check for internet connection
                InternetConnectionDetector detector = new InternetConnectionDetector(mContext);
                // Reject has no confirmation step: a tap while connected sends the request at
                // once.
                if (detector.isConnected()) {
                    rejectPendingUser(arrayPendingUser.get(position));
                } else {
                    showToast("Check your internet connection.");
                }
            }
        });
        return convertView;
    }

    /* This is for showing the dialog to select the division */
    private void showDivisionsDialog(int pos) {
        final int position                      = pos;
        // The dialog items come from this array, and the tapped index indexes back into it; an
        // empty division list gives a dialog with only a title.
        CharSequence[] cs                       = arrayDivisions.toArray(new CharSequence[arrayDivisions.size()]);
        AlertDialog.Builder dialogBuilder       = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle("Select Division");
        dialogBuilder.setItems(cs, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Check for internet connection
                InternetConnectionDetector detector = new InternetConnectionDetector(mContext);
                if (detector.isConnected()) {
                    // item is the tapped index in cs, e.g. tapping the second entry gives item 1
                    // and sends cs[1].
                    String selectedDiv = cs[item].toString();
                    approvePendingUser(arrayPendingUser.get(position), selectedDiv);
                } else {
                    showToast("Check your internet connection.");
                }
            }
        });
        AlertDialog alertDialogObject = dialogBuilder.create();
        alertDialogObject.show();
    }

    /* This method is to approve pending user with the selected division. */
    private void approvePendingUser(final PendingUserModel model, String division) {
        mDialog.showDialog();
        RequestParams params    = new RequestParams();
        params.put("email", model.getEmail().toUpperCase());
        params.put("sub_division", division);
        params.put("approved_by", preferenceManager.getUserRecord("PERSON_ID"));

        AsyncHttpClient client  = new AsyncHttpClient();
        client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
        client.post(Constants.baseUrl + "user/approve",params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                // The body bytes are decoded with the platform default charset before JSON
                // parsing.
                String byteString = new String(r);
                try {
                    JSONObject jsonResponse = new JSONObject(byteString);
                    // Only a status equal to "1" counts as success; a missing status or message
                    // key throws JSONException and ends in the generic error toast.
                    if (jsonResponse.getString("status").equals("1")) {
                        // The callback is told before the dialog closes, and it alone decides how
                        // the list and the display change.
                        pendingUserInterface.removeUser(model);
                        mDialog.hideDialog();
                        showToast(jsonResponse.getString("message"));
                    } else {
                        mDialog.hideDialog();
                        showToast(jsonResponse.getString("message"));
                    }
                } catch (JSONException e) {
                    mDialog.hideDialog();
                    showToast("Oops, Something went wrong.");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request hides the dialog and tells the user.
                mDialog.hideDialog();
                showToast("Oops, Something went wrong.");
            }
        });
    }

    /* This method is to reject pending user. */
    private void rejectPendingUser(final PendingUserModel model) {
        mDialog.showDialog();
        // A Volley POST whose form fields come from getParams and whose header comes from
        // getHeaders below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.baseUrl + "user/reject", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            if (jsonResponse.getString("status").equals("1")) {
                                pendingUserInterface.removeUser(model);
                                mDialog.hideDialog();
                                showToast(jsonResponse.getString("message"));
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
                        // A Volley error only hides the dialog; unlike approve's onFailure, no
                        // toast is shown.
                        mDialog.hideDialog();
                    }
                }) {@Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // Sent without any case change, unlike the upper-cased email in the approve request.
            params.put("email", model.getEmail());
            params.put("rejected_by", preferenceManager.getUserRecord("PERSON_ID"));
            return params;
        }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The same stored token the approve request sends as its X-API-KEY header.
                headers.put("X-API-KEY",preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }};
        // The request goes through the app's one queue.
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /* This method is used to show a short toast. */
    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
