/*
 * The app's main screen. Each drawer entry name keys its own stack of fragments in stacks.
 * selectMenu shows the top of that stack, or starts the stack with the entry's root screen, and
 * switchContent pushes a screen and shows it. popFragments and onBackPressed walk back down the
 * stack. One fragment at a time is shown in content_frame and tracked in shownFragment. Static
 * fields carry the last product lookup results between screens. The toolbar's navigation icon
 * either opens the drawer or acts as back, depending on the icon last set.
 */
package com.business.kmlapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calmeno.kml.R;
import com.database.Database;
import com.event.LaunchOrderHistoryFragment;
import com.manager.KMLPreferenceManager;
import com.fragment.BaseFragment;
import com.fragment.OrderHistoryFragment;
import com.fragment.RatingFragment;
import com.fragment.HelpFragment;
import com.fragment.NotificationFragment;
import com.fragment.PendingUserFragment;
import com.fragment.ProfileFragment;
import com.fragment.SettingsFragment;
import com.fragment.SignUpFragment;
import com.fragment.HomeFragment;
import com.utils.BusProvider;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.Utils;

import java.util.HashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The main screen: toolbar with the cart, the navigation drawer, and one fragment stack per drawer
 * entry shown in content_frame.
 */
public class MainActivity extends BusActivity {

    /**
     * Only the entry animation is set for either value; the leaving fragment gets exit animation
     * 0, which means none.
     */
    public enum FragmentAnimation {SLIDE_UP, SLIDE_RIGHT}

    /**
     * Static, so these are shared between screens and outlive any one instance. The getters return
     * null until the matching setter has run, and each setter replaces the previous value.
     */
    private static JSONObject productResult;
    private static JSONArray multiProductResult;

    /**
     * Assigned by screens from outside; onBackPressed prefers it over the top of the stack for as
     * long as it is still added.
     */
    public Fragment currentFragment;
    /**
     * The drawer entry whose stack is shown; stackSize, popFragments and onBackPressed all work on
     * this entry's stack.
     */
    public String currentMenu;
    /**
     * The fragment now in content_frame, which showFragment removes in its own transaction before
     * showing another.
     */
    private Fragment shownFragment;
    /**
     * One stack per drawer entry name, created at the first push. Switching entries keeps every
     * other entry's stack, so going back to an entry shows its last screen.
     */
    private final HashMap<String, Stack<Fragment>> stacks = new HashMap<>();
    private DrawerLayout drawerLayout;
    /**
     * The icon last passed to setupToolbar, which the navigation click listener reads to choose
     * between the drawer and back.
     */
    private int upIconId;
    private KMLPreferenceManager preferenceManager;

    public static void setProductResult(JSONObject product) {
        productResult = product;
    }

    public static JSONObject getProductResult() {
        return productResult;
    }

    public static void setMultiProductResult(JSONArray products) {
        multiProductResult = products;
    }

    public static JSONArray getMultiProductResult() {
        return multiProductResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        KMLAnalytics.screenTracking(this, Constants.MAIN_ACTIVITY);
        preferenceManager = KMLPreferenceManager.getInstance(this);
        face = CustomFonts.getInstance(this).getFontRobotoLight();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        txtToolbar = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // setupToolbar uses toolbar, txtToolbar and face, so they are assigned just above.
        setupToolbar("#177B57", getString(R.string.app_name), R.drawable.menu_icon);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        // The drawer rows are the same names that selectMenu and rootFragment switch on, so a tap
        // passes the row's text straight to selectMenu.
        drawerList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item,
                getResources().getStringArray(R.array.drawer_entries)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                selectMenu((String) drawerList.getItemAtPosition(position));
            }
        });
        // Registered so that onEvent can receive LaunchOrderHistoryFragment; this is paired with
        // the unregister call in onDestroy.
        BusProvider.getInstance().register(this);
        // Home is shown first, and a notification extra may then switch to Notifications or open
        // the cart.
        selectMenu("Home");
        handleNotificationExtra(getIntent().getStringExtra("Notification"));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Also runs when the activity is already open and gets a new intent, so a tapped
        // notification still switches screens.
        handleNotificationExtra(intent.getStringExtra("Notification"));
    }

    private void handleNotificationExtra(String notification) {
        // "Notification" selects the Notifications entry and "Camera" opens the cart activity;
        // null or any other value does nothing.
        if ("Notification".equals(notification)) {
            selectMenu("Notifications");
        } else if ("Camera".equals(notification)) {
            openCart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the options menu, so onCreateOptionsMenu reads the cart count again whenever
        // the screen resumes.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Called through the event bus. The order history entry keeps its own stack, so this shows
     * that stack's top, which may be deeper than its root.
     */
    public void onEvent(LaunchOrderHistoryFragment event) {
        selectMenu("Order history");
    }

    /**
     * The root screen of a drawer entry, or null for an entry that has none.
     */
    private Fragment rootFragment(String menu) {
        // These names are also the keys of stacks. Any other name, "Log out" included, returns
        // null here.
        switch (menu) {
            case "Home":
                return new HomeFragment();
            case "Order history":
                return new OrderHistoryFragment();
            case "Rating":
                return new RatingFragment();
            case "Notifications":
                return new NotificationFragment();
            case "Settings":
                return new SettingsFragment();
            case "Profile":
                return new ProfileFragment();
            case "Pending users":
                return new PendingUserFragment();
            case "Sign up":
                return new SignUpFragment();
            case "Help":
                return new HelpFragment();
            default:
                return null;
        }
    }

    /**
     * Shows the top of the entry's stack, starting the stack with its root screen when empty.
     */
    public void selectMenu(String menu) {
        // "Log out" has no screen and only sends the sign-out request; currentMenu and the shown
        // fragment stay as they were.
        if ("Log out".equals(menu)) {
            logoutRequest();
            return;
        }
        Stack<Fragment> stack = stacks.get(menu);
        // An entry visited before shows its top screen again, with no animation and no push. For
        // example, Home, then a Home details screen, then Settings, then Home again shows the
        // details screen.
        if (stack != null && !stack.isEmpty()) {
            currentMenu = menu;
            showFragment(stack.peek(), null);
            return;
        }
        // An unknown name gives null and leaves both the current screen and currentMenu unchanged.
        Fragment root = rootFragment(menu);
        if (root != null) {
            switchContent(menu, root, true, FragmentAnimation.SLIDE_RIGHT);
        }
    }

    public void switchContent(String menu, Fragment fragment, boolean addToStack, FragmentAnimation animation) {
        currentMenu = menu;
        // With addToStack false the fragment is shown but not recorded. Selecting the entry again
        // or popping then shows the stack's top instead of it.
        if (addToStack) {
            Stack<Fragment> stack = stacks.get(menu);
            if (stack == null) {
                stack = new Stack<>();
                stacks.put(menu, stack);
            }
            stack.push(fragment);
        }
        showFragment(fragment, animation);
    }

    private void showFragment(Fragment fragment, FragmentAnimation animation) {
        // Skipped when the same fragment is shown again, so re-showing the top of a stack does not
        // remove it first.
        if (shownFragment != null && shownFragment != fragment) {
            // Screens empty their container in onDestroyView: the shown one goes first, on its own.
            getSupportFragmentManager().beginTransaction().remove(shownFragment).commitAllowingStateLoss();
        }
        shownFragment = fragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A null animation, which selectMenu and popFragments pass, gives a switch with no
        // animation.
        if (animation == FragmentAnimation.SLIDE_UP) {
            transaction.setCustomAnimations(R.anim.slide_in_up, 0);
        } else if (animation == FragmentAnimation.SLIDE_RIGHT) {
            transaction.setCustomAnimations(R.anim.slide_in_right, 0);
        }
        transaction.replace(R.id.content_frame, fragment);
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved, though the switch is then not part of the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Zero when the current entry has no stack yet.
     */
    public int stackSize() {
        Stack<Fragment> stack = stacks.get(currentMenu);
        return stack == null ? 0 : stack.size();
    }

    /**
     * Removes the top screen of the current entry and shows the one below it.
     */
    public void popFragments() {
        Stack<Fragment> stack = stacks.get(currentMenu);
        // The bottom screen of an entry is never popped. With one screen left nothing happens
        // here, and onBackPressed offers to exit instead.
        if (stack != null && stack.size() > 1) {
            stack.pop();
            showFragment(stack.peek(), null);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back key first and is only closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        Stack<Fragment> stack = stacks.get(currentMenu);
        // currentFragment is used while it is still added. Otherwise the top of the current
        // entry's stack is used, or null when that stack is missing or empty.
        Fragment target = currentFragment != null && currentFragment.isAdded() ? currentFragment
                : (stack == null || stack.isEmpty() ? null : stack.peek());
        if (target != null && target.getParentFragment() instanceof BaseFragment) {
            // A screen shown inside another one: the outer screen pops it.
            target = target.getParentFragment();
        }
        // Any BaseFragment handles back itself. BaseFragment's own onBackPressed does nothing when
        // its activity is MainActivity, so a screen that keeps it leaves the key unhandled.
        if (target instanceof BaseFragment) {
            ((BaseFragment) target).onBackPressed();
        } else if (stackSize() > 1) {
            // Reached only when the target is not a BaseFragment: with more than one screen it
            // pops, otherwise it asks whether to exit.
            popFragments();
        } else {
            showExitDialog();
        }
    }

    public void showExitDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.exit_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes finishes this activity; No only dismisses the dialog.
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The toolbar's menu icon opens the drawer and any other icon goes back.
     */
    @Override
    public void setupToolbar(String colorCode, String title, int iconId) {
        super.setupToolbar(colorCode, title, iconId);
        upIconId = iconId;
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both menu icons open the drawer. Any other icon, such as a back arrow set by a
                // screen, acts as the back key.
                if (upIconId == R.drawable.menu_icon || upIconId == R.drawable.ic_menu) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    onBackPressed();
                }
            }
        });
    }

    public void lockNavigationDrawer() {
        // Keeps the user from opening the drawer by swiping until unlockNavigationDrawer sets it
        // back to unlocked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockNavigationDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void hideToolbarOnCollaps() {
        // GONE also frees the toolbar's space in the layout; showToolbar undoes it.
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Lays the content out below the toolbar.
     */
    public void setToolbarBelow() {
        FrameLayout content = (FrameLayout) findViewById(R.id.content_frame);
        // The cast requires content_frame to sit in a RelativeLayout, and it throws
        // ClassCastException otherwise.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        // Setting the params again makes the layout apply the new BELOW rule.
        content.setLayoutParams(params);
    }

    /**
     * A direct scan answers with the product put into the cart: its message is shown.
     */
    public void directScanResult(JSONObject response) {
        // optString does not throw when the reply has no "message" key.
        Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_cart_button, menu);
        // The cast requires the cart item's icon to be a LayerDrawable. The count comes from the
        // local Database for the stored user record.
        LayerDrawable icon = (LayerDrawable) menu.findItem(R.id.action_cart).getIcon();
        // Recomputed each time the menu is rebuilt, which onResume forces.
        Utils.setBadgeCount(this, icon, new Database(this).getCartItemCount(preferenceManager.getUserRecord("PERSION_ID")));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Only a screen's own toolbar comes here, and it shows the back arrow.
                onBackPressed();
                return true;
            case R.id.action_cart:
                // The cart opens only when the Database reports one for the stored user record;
                // otherwise a toast says it is empty.
                if (new Database(this).isCartAvailable(preferenceManager.getUserRecord("PERSION_ID"))) {
                    openCart();
                } else {
                    Toast.makeText(this, "Cart is empty.", Toast.LENGTH_SHORT).show();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCart() {
        // The cart is a separate activity outside the fragment stacks, so coming back from it
        // leaves this screen's stacks as they were.
        startActivity(new Intent(this, TestActivity.class));
    }
}
