/*
 * Shows one fabric product taken from the host activity's multi-product JSON. onCreateView
 * inflates the layout once, reads the entry at the bundle's "position", fills the spec text views,
 * loads the main image and turns each sample into a ProductSampleModel for the colour strip. Three
 * mode buttons set legPanel and qty. The add-to-cart listener installed in onResume then matches
 * the user's first colour pick against productSamples and writes one cart row to the local
 * Database. Parsed values live in fields so these click listeners can reuse them long after
 * creation.
 */
package com.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.adapter.horizontalListAdapter;
import com.android.volley.toolbox.ImageLoader;
import com.business.kmlapp.FullSizeImageActivity;
import com.business.kmlapp.MainActivity;
import com.database.Database;
import com.interfaces.SelectedProductsInterface;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.ProductSampleModel;
import com.squareup.picasso.Picasso;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.CustomHorizontalScrollview;
import com.widget.CustomScrollView;

import java.util.ArrayList;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a NestedScrollView scroll listener so over-scroll on mCustomScrollView can be switched
 * on once the bottom of the content is reached.
 */
public class FabricProductDetailsFragment extends BaseFragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Set in onAttach and used by onCreateView and every listener, so it must be assigned before
     * the view is created, which the fragment lifecycle ensures.
     */
    private Context context;
    /**
     * Kept across onCreateView calls. Once inflated, later calls return it unchanged and skip all
     * parsing, so fields and listeners are set up once per fragment instance.
     */
    private View view;
    private FragmentTransaction transaction;
    /**
     * True only while the leg-panel button is the active choice. The three mode buttons set it
     * together with legPanel and qty.
     */
    boolean isLegPannel = true;
    private boolean both;
    private TextView txtColors, txtProductId, txtProductName, txtWeave, txtConstruction, txtWeight, txtBlend, txtFinish, txtChemFinish, txtSeason, txtCutAbleWidth, txtOverAllBlend,
            txtPriceSort, txtWeightSort, txtBucket, txtDyeingType, Price_tv;
    private ImageView imageView;

    private Button btnLength, btnLegPannel, btnAddToCart, btnBoth;
    private CustomHorizontalScrollview horizontalScrollview;
    private horizontalListAdapter adapter;
    private InternetConnectionDetector detector;
    private ImageView imgLogo;
    private KMLPreferenceManager preferenceManager;
    private Database db;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    /**
     * Medium image URL of each sample, in the same order as the products_samples array.
     */
    private ArrayList<String> imgUrlArray = new ArrayList<>();
    /**
     * One model per products_samples entry, in JSON order. It feeds the colour strip adapter and
     * is searched by inventory item id when adding to the cart.
     */
    private ArrayList<ProductSampleModel> productSamples = new ArrayList<>();
    /**
     * Replaced as a whole by the adapter callback rather than appended to; it stays empty until an
     * adapter reports a selection.
     */
    private ArrayList<ProductSampleModel> selectedProductUrls = new ArrayList<>();
    private TextView elongation_TextView, growth_TextView;

    /**
     * The per-sample fields here (sampleNo, inventoryItemId, imgUrl, itemCode, shadeName,
     * imgLarge) are overwritten on each loop pass, so after parsing they hold the last sample's
     * values. The cart path reads these values from productSamples instead.
     */
    private String imgUrl, txtprice, imageUrl, sampleName, sampleNumber, weave, season, inventoryItemId, blend, itemCode, shadeName, sampleNo;
    private String construction, weight, finish, chemMechFinish, cutableWidth, dyeingType, blendRatio, priceBucket, imgLarge, price, personId;
    private String productAlongation, productGrowth;
    /**
     * Defaults match the leg-panel choice that is highlighted at start. Leg panel gives "1"/"0",
     * Length gives "0"/stored sample size, and Both gives "1"/stored sample size.
     */
    private String legPanel = "1", qty = "0";
    private CustomScrollView mCustomScrollView;
    private Drawable d;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView later casts this context to MainActivity to read the product JSON, so any
        // other host would fail with a ClassCastException.
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and populate only on the first call. When the fragment returns from the back
        // stack, the saved view comes back as it was.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_multi_product_new, container, false);
            detector = new InternetConnectionDetector(context);
            d = context.getResources().getDrawable(R.drawable.custom_select_fabric_button);
            KMLAnalytics.screenTracking(getParent(), Constants.FABRIC_PRODUCT_DETAILS_FRAGMENT);
            // Must run before the typeface calls and the parsing below, because it assigns the
            // button and text view fields they use, and preferenceManager as well.
            registerXmlViews();
            CustomFonts fonts = CustomFonts.getInstance(context);
            Typeface face = fonts.getFontRobotoLight();
            btnAddToCart.setTypeface(face);
            btnLength.setTypeface(face);
            btnBoth.setTypeface(face);
            btnLegPannel.setTypeface(face);
            db = new Database(context);
            // Without arguments nothing is parsed, productSamples stays empty and loadColorsList
            // shows the no-colours text.
            Bundle bundle = getArguments();
            if (bundle != null) {
                int position = bundle.getInt("position");
                // When offline nothing is parsed. The user gets a toast, the spec fields stay null
                // and the colour strip shows as empty.
                if (detector.isConnected()) {
                    try {
                        // position indexes MainActivity's result array, and each entry wraps the
                        // fields under "product" with its samples nested inside that.
                        JSONArray multiProductResult = ((MainActivity) context).getMultiProductResult();
                        JSONObject obj1 = (JSONObject) multiProductResult.get(position);
                        JSONObject obj = obj1.getJSONObject("product");
                        JSONArray productsSamples = obj.getJSONArray("products_samples");

                        chemMechFinish = obj.getString("CHEM_FINISH");
                        txtChemFinish.setText(chemMechFinish);

                        imageUrl = obj.getString("IMAGE");
                        season = obj.getString("SEASON");
                        txtSeason.setText(season);

                        sampleName = obj.getString("SAMPLE_NAME");
                        txtProductName.setText(sampleName);
                        sampleNumber = obj.getString("SAMPLE_NO");
                        txtProductId.setText(sampleNumber);

                        weave = obj.getString("WEAVE");
                        txtWeave.setText(weave);

                        construction = obj.getString("CONSTRUCTION");
                        txtConstruction.setText(construction);

                        weight = obj.getString("WEIGHT");
                        txtWeight.setText(weight);

                        blend = obj.getString("BLEND");
                        txtBlend.setText(blend);

                        finish = obj.getString("FINISH");
                        txtFinish.setText(finish);

                        // The price is shown only when the stored person level is ADMIN. Any
                        // exception here, such as a missing PRICE key, is swallowed so the
                        // remaining fields still load.
                        try {
                            String level = preferenceManager.getUserRecord("PERSON_LEVEL");
                            if (level != null && level.equals("ADMIN")) {
                                view.findViewById(R.id.ll_price_admin).setVisibility(View.VISIBLE);
                                Price_tv.setText("" + obj.getString("PRICE"));
                            } else {
                                view.findViewById(R.id.ll_price_admin).setVisibility(View.GONE);
                                Price_tv.setText("");
                            }
                        } catch (Exception e) {
                        }

                        cutableWidth = obj.getString("CUTABLE_WIDTH");
                        txtCutAbleWidth.setText(cutableWidth);

                        dyeingType = obj.getString("DYEING_TYPE");
                        txtDyeingType.setText(dyeingType);

                        // Reads the same BLEND key as blend above, kept in its own field for the
                        // overall-blend view.
                        blendRatio = obj.getString("BLEND");
                        txtOverAllBlend.setText(blendRatio);
                        // PRICE_SORT is normalised below and is the price later stored in the cart
                        // row.
                        price = obj.getString("PRICE_SORT");
                        // Elongation and growth are optional and stay null when ALONGATION_BW_AW
                        // is absent. If that key exists but GROWTH_BW_AW does not, getString
                        // throws and the outer catch ends parsing there.
                        if (obj.has("ALONGATION_BW_AW")) {
                            productAlongation = obj.getString("ALONGATION_BW_AW");
                            productGrowth = obj.getString("GROWTH_BW_AW");
                        }
                        // An empty string or the literal text "null" becomes "0", so "" and "null"
                        // both give "0", while "12.5" is kept as it is.
                        if (price.equals(null) || price.length() == 0 || price.equals("null")) price = "0";
                        txtPriceSort.setText(price);
                        txtWeightSort.setText(obj.getString("WEIGHT_SORT"));

                        priceBucket = obj.getString("PRICE_BUCKET");
                        txtBucket.setText(priceBucket);

                        elongation_TextView.setText(productAlongation);
                        growth_TextView.setText(productGrowth);

                        // Bypasses Picasso's memory cache for this image, and the same placeholder
                        // covers both the loading and the error state.
                        Picasso.with(context).load(imageUrl).skipMemoryCache().placeholder(R.drawable.main_placeholder_h).error(R.drawable.main_placeholder_h).into(imageView);

                        // Each sample becomes one ProductSampleModel. A missing key in any sample
                        // throws, which ends the loop but keeps the samples already added.
                        for (int j = 0; j < productsSamples.length(); j++) {
                            JSONObject jsonObj = (JSONObject) productsSamples.get(j);
                            sampleNo = jsonObj.getString("SAMPLE_NO");
                            inventoryItemId = jsonObj.getString("INVENTORY_ITEM_ID");
                            imgUrl = jsonObj.getString("MEDIUM_IMAGE");

                            imgLarge = jsonObj.getString("BIG_IMAGE_NAME");
                            itemCode = jsonObj.getString("INVENTORY_ITEM_CODE");
                            shadeName = jsonObj.getString("SHADE_NAME");
                            imgUrlArray.add(imgUrl);
                            ProductSampleModel psObj = new ProductSampleModel(inventoryItemId, imgUrl, itemCode, shadeName, sampleNo, imgLarge);
                            productSamples.add(psObj);
                        }
                    } catch (JSONException e) {
                        // Fields parsed before the failing key keep their values and views. Those
                        // after it stay null.
                        showToast("Oops, Something went wrong.");
                    }
                } else {
                    showToast("Check your internet connection.");
                }
            }
            // The start state highlights leg panel to match the defaults legPanel "1" and qty "0".
            btnLegPannel.setBackgroundColor(Color.parseColor("#177B57"));
            btnLegPannel.setTextColor(Color.parseColor("#ffffff"));
            btnLength.setText("Sample Length");
            // Each mode button sets legPanel and qty, paints itself as selected and resets the
            // other two to unselected. All three listeners must change together to stay
            // consistent.
            btnLegPannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLegPannel = true;
                    legPanel = "1";
                    qty = "0";
                    btnLegPannel.setBackgroundColor(Color.parseColor("#177B57"));
                    btnLegPannel.setTextColor(Color.parseColor("#ffffff"));
                    btnLength.setTextColor(Color.parseColor("#177B57"));
                    btnLength.setBackgroundColor(getResources().getColor(R.color.White));
                    btnBoth.setTextColor(Color.parseColor("#177B57"));
                    btnBoth.setBackgroundColor(getResources().getColor(R.color.White));
                }
            });
            // Length only: legPanel "0" and qty taken from the stored USER_SAMPLE_SIZE.
            btnLength.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    isLegPannel = false;
                    legPanel = "0";
                    qty = preferenceManager.getUserRecord("USER_SAMPLE_SIZE");
                    btnLength.setBackgroundColor(Color.parseColor("#177B57"));
                    btnLength.setTextColor(Color.parseColor("#ffffff"));
                    btnLegPannel.setTextColor(Color.parseColor("#177B57"));
                    btnLegPannel.setBackgroundColor(getResources().getColor(R.color.White));
                    btnBoth.setTextColor(Color.parseColor("#177B57"));
                    btnBoth.setBackgroundColor(getResources().getColor(R.color.White));
                }
            });
            // Both options: legPanel "1" together with the stored sample size as qty.
            btnBoth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isLegPannel = false;
                    legPanel = "1";
                    qty = preferenceManager.getUserRecord("USER_SAMPLE_SIZE");
                    btnBoth.setBackgroundColor(Color.parseColor("#177B57"));
                    btnBoth.setTextColor(Color.parseColor("#ffffff"));
                    btnLegPannel.setTextColor(Color.parseColor("#177B57"));
                    btnLegPannel.setBackgroundColor(getResources().getColor(R.color.White));
                    btnLength.setTextColor(Color.parseColor("#177B57"));
                    btnLength.setBackgroundColor(getResources().getColor(R.color.White));
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The API sends the literal text "null" when there is no image, so the
                    // full-size viewer opens only for a real URL. Otherwise, and when imageUrl was
                    // never parsed because the device was offline or the JSON failed, a not-found
                    // dialog is shown.
                    if (imageUrl != null && !imageUrl.equals("null")) {
                        // Connectivity is checked again at click time, because the full-size image
                        // is loaded over the network.
                        if (detector.isConnected()) {
                            Intent mIntent = new Intent(context, FullSizeImageActivity.class);
                            mIntent.putExtra("image_url", imageUrl);
                            context.startActivity(mIntent);
                        } else {
                            showToast("Check your internet connection.");
                        }
                    } else {
                        // Only shows a message dialog that the image was not found. Nothing is
                        // deleted.
                        showDeleteDialog();
                    }
                }
            });
            // Builds the colour strip from the samples parsed above, or shows the no-colours text
            // when there are none.
            loadColorsList();

        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume. setOnClickListener replaces the earlier listener, so only one
        // is ever active.
        btnAddToCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                horizontalScrollview.invalidate();
                // Rebuilds the strip with a fresh adapter before the current selection is read
                // below.
                loadColorsList();
                String lengthUom = preferenceManager.getUserRecord("LENGTH_UOM");
                // personId scopes the duplicate check, the per-sample count and the inserted row
                // to the current user.
                personId = preferenceManager.getUserRecord("PERSION_ID");
                // Only the first selected sample is added. The loop finds it in productSamples by
                // inventory item id and handles every model that shares that id.
                if (selectedProductUrls.size() > 0) {
                    for (int j = 0; j < productSamples.size(); j++) {
                        if (productSamples.get(j).getInventoryItemId().equals(selectedProductUrls.get(0).getInventoryItemId())) {
                            String imgUrl = productSamples.get(j).getImgUrl();
                            String sampleNum = productSamples.get(j).getSampleNo();
                            String kmlItemId = productSamples.get(j).getInventoryItemId();
                            String kmlItemCode = productSamples.get(j).getItemCode();
                            String shadeNameString = productSamples.get(j).getShadeName();
                            // If the same inventory item is already in this user's cart, nothing
                            // is inserted.
                            if (db.getRecordById(kmlItemId, personId)) {
                                showToast("Item already exist in cart.");

                            } else {
                                // At most three rows per sample number per user. With 2 existing
                                // rows the insert goes ahead, and with 3 it is refused.
                                if (db.getRecordCountById(sampleNum, personId) < 3) {
                                    // Product-level values come from the parsed product, the shade
                                    // and ids from the matched sample, and qty and legPanel from
                                    // the mode buttons. When the insert returns false, no toast is
                                    // shown.
                                    if (db.insertValuesInProductTable(personId, sampleName, imgUrl, sampleNumber, shadeNameString, construction, weight, blend, weave, chemMechFinish,
                                            cutableWidth, dyeingType, price, lengthUom, qty, legPanel, kmlItemId, kmlItemCode)) {
                                        showToast(" item added into cart.");
                                    }
                                } else {
                                    showToast("Could not add more than 3 samples.");
                                }
                            }
                        }
                    }
                } else {
                    showToast("Please Select any Product.");
                }
            }
        });

    }

    /**
     * Binds every view field from the inflated layout and also gets the preference manager, so
     * view must already be inflated when this runs.
     */
    private void registerXmlViews() {
        txtColors = (TextView) view.findViewById(R.id.txt_colors);
        imageView = (ImageView) view.findViewById(R.id.image_view_single_product);
        txtProductId = (TextView) view.findViewById(R.id.single_product_sample_id);
        txtProductName = (TextView) view.findViewById(R.id.single_product_sample_name);
        preferenceManager = KMLPreferenceManager.getInstance(context);
        horizontalScrollview = (CustomHorizontalScrollview) view.findViewById(R.id.single_product_horizontalScrollView);
        txtBucket = (TextView) view.findViewById(R.id.txt_sp_bucket);
        btnLength = (Button) view.findViewById(R.id.single_product_btn_length);
        btnLegPannel = (Button) view.findViewById(R.id.single_product_button_leg_pannel);
        btnAddToCart = (Button) view.findViewById(R.id.single_product_add_to_card);
        btnBoth = (Button) view.findViewById(R.id.single_product_btn_both);
        txtWeave = (TextView) view.findViewById(R.id.txt_sp_weave);
        txtConstruction = (TextView) view.findViewById(R.id.txt_sp_construction);
        txtWeight = (TextView) view.findViewById(R.id.txt_sp_weight);
        txtBlend = (TextView) view.findViewById(R.id.txt_sp_blend);
        txtFinish = (TextView) view.findViewById(R.id.txt_sp_finish);
        txtChemFinish = (TextView) view.findViewById(R.id.txt_sp_width);
        txtDyeingType = (TextView) view.findViewById(R.id.txt_sp_dying_type);
        txtSeason = (TextView) view.findViewById(R.id.txt_season);
        txtCutAbleWidth = (TextView) view.findViewById(R.id.txt_cut_able_width);
        txtOverAllBlend = (TextView) view.findViewById(R.id.txt_over_all_blend);
        txtPriceSort = (TextView) view.findViewById(R.id.txt_price_sort);
        txtWeightSort = (TextView) view.findViewById(R.id.txt_weight_sort);
        elongation_TextView = (TextView) view.findViewById(R.id.elongation_tv);
        growth_TextView = (TextView) view.findViewById(R.id.growth_tv);
        Price_tv = (TextView) view.findViewById(R.id.tv_price);
    }

    private void showToast(String msg) {
        // Called from lifecycle and click callbacks, so it runs on the UI thread using the
        // attached context.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showDeleteDialog() {
        // The OK button's handler is empty, so pressing it only dismisses the dialog.
        new android.app.AlertDialog.Builder(context)
                .setMessage("The image you requested was not found").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadColorsList() {
        // With no samples, a text message replaces the strip. Otherwise a new adapter over
        // productSamples is installed, and its callback hands back the current selection list.
        if (productSamples.isEmpty()) {
            txtColors.setText("No colors available");
        } else {
            adapter = new horizontalListAdapter(context, R.layout.select_fabric_hsv_list_item, productSamples, imageLoader, new SelectedProductsInterface() {
                @Override
                public void selectProducts(ArrayList<ProductSampleModel> productUrls) {
                    selectedProductUrls = productUrls;
                }
            });
            horizontalScrollview.setAdapter(context, adapter);

        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Takes the last child as the scroll content. diff is how far its bottom lies below the
        // visible bottom; for example, bottom 2000, height 1800 and scrollY 199 give 1, which
        // counts as reached.
        View view = v.getChildAt(v.getChildCount() - 1);
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));
        // Enable over-scroll once the bottom of the content is reached
        if (diff <= 2) {
            OverScrollDecoratorHelper.setUpOverScroll(mCustomScrollView);
        } else {
            // Above the bottom, a touch listener that returns false is set, so touches are not
            // consumed and reach the view's normal handling.
            mCustomScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent ev) {
                    return false;
                }
            });
        }
    }


    final GestureDetector gesture = new GestureDetector(getActivity(),
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    // Returning true from onDown lets the detector keep tracking the gesture so
                    // that onFling can be reported.
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2,
                                       float velocityX, float velocityY) {
                    System.out.println("\"KML onFling has been called!\"");

                    try {
                        // A fling that moves more than 250 px vertically is rejected. A horizontal
                        // fling of more than 120 px at more than 200 px/s in either direction is
                        // only logged.
                        if (Math.abs(e1.getY() - e2.getY()) > 250){
                            return false;
                        } if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                        System.out.println("\"KML onFling has been called!\"");
                    } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                        System.out.println("\"KML onFling has been called!\"");
                    }
                    } catch(Exception e) {
                    }
                    // Falls through to SimpleOnGestureListener, whose default onFling returns
                    // false.
                    return super.onFling(e1, e2, velocityX, velocityY);
                }
            });

}
