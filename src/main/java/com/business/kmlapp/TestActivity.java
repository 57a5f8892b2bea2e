package com.business.kmlapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.quarevex.MyCartFragment;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.CustomFonts;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the cart fragment
 */
public class TestActivity extends BusActivity {

    public Toolbar toolbar;
    private Fragment content;
    public HashMap<String, Stack<Fragment>> stacks;
    private Typeface face;
    private TextView txtToolbar;
    private KMLPreferenceManager preferenceManager;
    private String username;
    public String currentMenu;
    public MainActivity.FragmentAnimation fragmentAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_frame_activity);

        preferenceManager = KMLPreferenceManager.getInstance(this);
        username = preferenceManager.getUserRecord("PERSON_ID");
        CustomFonts ff = CustomFonts.getInstance(this);

        face = ff.getFontRobotoLight();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);

        Fragment fragment = new MyCartFragment();
        PushFragment(fragment);
    }

    public void PushFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    public void setupToolbar(String colorCode, String title, int iconId) {

        toolbar.setBackgroundColor(Color.parseColor(colorCode));
        if (title != null) {
            txtToolbar.setText(title);
            txtToolbar.setTypeface(face);
        } else {
            toolbar.setTitle("");
        }
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(iconId);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
    }

    public void logoutRequest() {
        RequestParams params = new RequestParams();
        params.put("email", username);

        AsyncHttpClient client = new AsyncHttpClient();
        client.post("https://mapps.app.example/api/v1/user/signout", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] r) {
                String byteString = new String(r);
                try {
                    JSONObject response = new JSONObject(byteString);
                    int status = response.getInt("status");
                    String message = response.getString("message");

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
        //Save user id for showing his id when login in next time.
        Constants.lastLoggedInUserId = preferenceManager.getUserRecord("PERSON_ID");
        preferenceManager.reset();
        Intent intent = new Intent(this, LoginActivity.class);
        finish();
        startActivity(intent);
        showToast("Session Expired.");
    }

    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
