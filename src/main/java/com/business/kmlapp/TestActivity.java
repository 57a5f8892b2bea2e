/*
 * Hosts MyCartFragment in a frame and handles back navigation over the fragment back stack.
 * onCreate reads the stored PERSON_ID, finds the toolbar views and pushes the cart fragment
 * through PushFragment, which also records it on the back stack. Back and the toolbar's Up item
 * pop fragments until one remains, then close the activity.
 */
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

import com.fragment.MyCartFragment;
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

    private Fragment content;
    public HashMap<String, Stack<Fragment>> stacks;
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
            // Replaces whatever is in content_frame and records the change on the back stack, so
            // the first pushed fragment is itself an entry; a null fragment is only logged.
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;
        }
        // Returns false even after handling Up, so the selection is reported as not consumed.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // The initial cart fragment holds one entry, so a count of 1 means only it remains, and
        // the activity closes instead of leaving an empty frame. For example, the cart plus one
        // pushed screen gives a count of 2, and Back pops to the cart.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
            finish();
        }
    }
}
