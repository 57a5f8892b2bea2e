/*
 * Base activity for the app's fragment hosts. setupToolbar expects a subclass to have assigned
 * toolbar, txtToolbar and face beforehand. It colours the toolbar, puts the title in txtToolbar
 * and installs the toolbar as the action bar with the given up icon. logoutRequest posts the
 * stored PERSON_ID to the sign-out endpoint. When the JSON reply has status 1, the stored user
 * data is cleared and the login screen opens.
 */
package com.business.kmlapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parent of the activities that host the app's fragments: their toolbar and the sign-out on an
 * expired session.
 */
public class BusActivity extends AppCompatActivity {

    /**
     * Assigned by subclasses before setupToolbar is called, as MainActivity does in onCreate.
     */
    public Toolbar toolbar;
    protected Typeface face;
    protected TextView txtToolbar;

    public void setupToolbar(String colorCode, String title, int iconId) {

        // colorCode must be a form Color.parseColor accepts, such as "#177B57"; any other string
        // makes it throw IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(colorCode));
        // The screen's title is toolbar_title alone: the toolbar's own title stays empty.
        toolbar.setTitle("");
        // A null title leaves the text and typeface of txtToolbar as they were.
        if (title != null) {
            txtToolbar.setText(title);
            txtToolbar.setTypeface(face);
        }
        setSupportActionBar(toolbar);

        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(iconId);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }

    public void logoutRequest() {
        // The stored PERSON_ID is what gets sent, under the key "email".
        String username = KMLPreferenceManager.getInstance(this).getUserRecord("PERSON_ID");
        RequestParams params = new RequestParams();
        params.put("email", username);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Constants.baseUrl + "user/signout", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                String byteString = new String(r);
                try {
                    // The reply must be a JSON object with an int "status" and a string "message".
                    // A reply missing either of them, or one that is not JSON, ends in the catch
                    // below and nothing further happens.
                    JSONObject response = new JSONObject(byteString);
                    int status = response.getInt("status");
                    String message = response.getString("message");

                    // Status 1 means the sign-out was accepted; any other status only shows the
                    // server's message.
                    if (status == 1) {
                        logout();
                    } else {
                        showToast(message);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }

    private void logout() {
        KMLPreferenceManager preferenceManager = KMLPreferenceManager.getInstance(this);
        //Save user id for showing his id when login in next time.
        Constants.lastLoggedInUserId = preferenceManager.getUserRecord("PERSON_ID");
        // reset runs only after the id has been read into Constants, so that value survives the
        // clearing.
        preferenceManager.reset();
        Intent intent = new Intent(this, LoginActivity.class);
        // The intent is already built, so startActivity still works after finish. The toast uses
        // the application context, so it can show after this activity has ended.
        finish();
        startActivity(intent);
        showToast("Session Expired.");
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
