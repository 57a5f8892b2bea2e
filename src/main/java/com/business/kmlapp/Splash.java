package com.business.kmlapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.manager.KMLPreferenceManager;
import com.utils.Constants;
import com.utils.KMLAnalytics;

/**
 * The launcher: opens the main screen for a logged-in user, the login screen otherwise, and hands
 * on the "Notification" extra of a tapped push message.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KMLAnalytics.screenTracking(this, Constants.SPLASH);
        boolean isLogin = KMLPreferenceManager.getInstance(this).getIsLogin();
        Intent intent = new Intent(this, isLogin ? MainActivity.class : LoginActivity.class);
        if (isLogin && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
