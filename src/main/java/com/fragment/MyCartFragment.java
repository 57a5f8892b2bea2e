/*
 * Shows the cart rows stored in the local database for the person id kept in preferences, lets the
 * user remove a row after confirming, and leads to checkout. onCreateView binds the widgets, reads
 * the length unit and person id, and sets up the confirm button. onResume then calls displayCart,
 * which rebuilds the list from a fresh cursor each time. A removal runs from the adapter callback
 * into productDeleteID, then showDeleteDialog, the database delete and displayCart again. The
 * confirm button checks that a cart exists and warns above 10 meters before pushing
 * CheckOutFragment.
 */
package com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterMyCart;
import com.business.kmlapp.TestActivity;
import com.database.DBHelper;
import com.database.Database;
import com.interfaces.DeleteProductInterface;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.MyCartModel;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;

import java.util.ArrayList;

public class MyCartFragment extends BaseFragment {
    private Context context;
    private View view;
    private ListView lv;
    Database db;
    DBHelper helper;
    /**
     * Holds the cursor from the latest getAllProducts call; each displayCart replaces it.
     */
    Cursor cursor = null;
    AdapterMyCart adapterMyCart;
    MyCartModel mc;
    private KMLPreferenceManager preferenceManager;
    private String personId;
    /**
     * The rows handed to the adapter; cleared and refilled on every displayCart, so the list never
     * shows stale or doubled rows.
     */
    ArrayList<MyCartModel> dummyData = new ArrayList<>();
    /**
     * Written by the adapter callback just before showDeleteDialog; the dialog's Yes handler reads
     * it later, so it names the row whose delete button was pressed last.
     */
    int productDeleteID;
    private Button btnConfirmCart;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Create a new instance of MyCartFragment
     */
    public static MyCartFragment newInstance() {
        MyCartFragment f = new MyCartFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when the fragment comes back from the
        // back stack, so the same widget tree is returned.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        }
        ((TestActivity) getBaseActivity()).setupToolbar("#177B57", "My Cart", R.drawable.back_icon);
        setHasOptionsMenu(true);
        KMLAnalytics.screenTracking(getActivity(), Constants.MY_CART_FRAGMENT);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        btnConfirmCart = (Button) view.findViewById(R.id.btn_confirm_cart);
        TextView txtMeterYard = (TextView) view.findViewById(R.id.valuesTextView);
        txtMeterYard.setText(preferenceManager.getUserRecord("LENGTH_UOM").toLowerCase());
        lv = (ListView) view.findViewById(R.id.lv_my_cart);
        db = new Database(context);
        personId = preferenceManager.getUserRecord("PERSION_ID");
        final CustomFonts customFonts = CustomFonts.getInstance(context);
        Typeface miniatureFont = customFonts.getFontRobotoLight();
        btnConfirmCart.setTypeface(miniatureFont);
        btnConfirmCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout needs a cart row for this person; a count of 11 or more shows the
                // charge warning first, while exactly 10 goes straight to checkout.
                if (db.isCartAvailable(personId)) {
                    if (db.getMetersCount() > 10){
                        showAlertDialog();
                    }else{
                        goToCheckOutFragment();
                    }
                } else {
                    showToast("Cart Is Empty.");
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart is loaded on every resume, which follows each creation of the view, so removals
        // made elsewhere, or on return from checkout, show up; an empty cart leaves only once.
        displayCart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view must lose its parent before the next onCreateView returns it again,
        // because Android refuses to add a view that already has a parent.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }

    private void displayCart() {
        cursor = db.getAllProducts(personId);
        dummyData.clear();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (cursor.isAfterLast() == false) {
                // Each row becomes a model from article name, weave, image URL and _id; the _id
                // text is parsed, so a non-numeric value would throw NumberFormatException.
                mc = new MyCartModel(cursor.getString(cursor.getColumnIndex("ARTICLE_NAME")), cursor.getString(cursor.getColumnIndex("WEAVE")), cursor.getString(cursor.getColumnIndex("img_url")), Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id"))));
                dummyData.add(mc);
                cursor.moveToNext();
            }
            // A new adapter is built on each non-empty display; its callback only records the id
            // and opens the confirmation, so nothing is deleted without a Yes.
            adapterMyCart = new AdapterMyCart(context, dummyData, new DeleteProductInterface() {
                @Override
                public void getProductId(int p) {
                    productDeleteID = p;
                    showDeleteDialog();
                }
            });
            lv.setAdapter(adapterMyCart);
            adapterMyCart.notifyDataSetInvalidated();
            adapterMyCart.notifyDataSetChanged();
        } else {
            showToast("Cart is empty.");
            // An empty cart leaves the screen at once, whether it was empty on opening or after
            // its last row was deleted. The cart is the first screen of its activity, which is
            // finished; going back would pop fragments while the fragment manager is resuming.
            getBaseActivity().finish();
            lv.setAdapter(adapterMyCart);
            // No adapter exists yet when the cart was already empty on first display
            if (adapterMyCart != null) {
                adapterMyCart.notifyDataSetInvalidated();
                adapterMyCart.notifyDataSetChanged();
            }
        }
    }

    public void showDeleteDialog() {
        new AlertDialog.Builder(context)
                .setMessage("Remove this product from cart?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete is keyed by both row id and person id; the following
                        // displayCart re-reads the table, and removing the last row takes the
                        // empty branch.
                        db.deleteRecordById(productDeleteID, personId);
                        displayCart();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * Shown only when the meters count is over 10; Yes continues to checkout, and No just closes
     * the dialog and leaves the user on the cart.
     */
    private void showAlertDialog(){
        new AlertDialog.Builder(context)
                .setMessage("Sample yardages ordered over 10 meters/yards might be charged.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goToCheckOutFragment();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * A new CheckOutFragment is created on each call and pushed onto the activity's own fragment
     * stack.
     */
    private void goToCheckOutFragment() {
        Fragment checkOutFragment = new CheckOutFragment();
        ((TestActivity) getBaseActivity()).PushFragment(checkOutFragment);
    }
}
