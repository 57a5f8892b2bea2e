/*
 * Stand-in for the over-scroll decor library (me.everything:overscroll-decor-android), which
 * Maven Central does not serve: only the member the app calls. It turns on the platform's own
 * over-scroll effect instead of the library's bounce.
 */
package me.everything.android.ui.overscroll;

import android.view.View;
import android.widget.ScrollView;

public class OverScrollDecoratorHelper {

    public static void setUpOverScroll(ScrollView scrollView) {
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
    }
}
