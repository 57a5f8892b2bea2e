/*
 * Shows one product and lets the user add one of its colour swatches to a local cart. onCreateView
 * reads the product JSON that MainActivity holds, fills the text views and main image, and turns
 * each entry of "products_samples" into a swatch for the horizontal strip. The three sample-mode
 * buttons set the shared fields legPanel and qty, and the adapter callback stores the user's
 * swatch selection in selectedProductUrls. The add-to-cart listener then combines those fields
 * with the product fields parsed earlier and inserts one row into Database. Because of that, the
 * parse in onCreateView has to run before any click can produce a complete row.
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
 * Also listens for nested scroll changes: reaching the bottom of the scroll content switches on
 * the over-scroll effect.
 */
public class SingleProductFragment extends BaseFragment implements NestedScrollView.OnScrollChangeListener {

    /**
     * Inflated layout kept so that onDestroyView can detach it from its parent.
     */
    private View view;
    /**
     * Set in onAttach, which the framework calls before onCreateView, so every later use finds it
     * already set.
     */
    private Context context;
    private Button btnLength;
    private Button btnLegPannel;
    private Button btnBoth;
    private Button btnAddToCart;
    private ImageView imageView;
    private TextView txtProductId;
    private TextView txtProductName;
    private TextView txtWeave;
    private TextView txtDyeingType;
    private TextView txtConstruction;
    private TextView txtWeight;
    private TextView txtBlend;
    private TextView txtWidth;
    private TextView txtPrice;
    private TextView txtFinish;
    private TextView txtSeason;
    private TextView txtBucket;
    private TextView txtColors;
    private TextView txtGrowth;
    private TextView txtElongation;
    private TextView growth_TextView;
    private TextView elongation_TextView;
    /**
     * Main product image URL; the image click handler treats both null and the text "null" as
     * missing.
     */
    private String imageUrl;
    InternetConnectionDetector detector;
    private FragmentTransaction transaction;
    private KMLPreferenceManager preferenceManager;
    private CustomHorizontalScrollview horizontalScrollview;
    private ImageLoader imageLoader = AppController.getInstance().getImageLoader(); // Global instance of imageLoader class
    /**
     * One model per entry of "products_samples". The adapter draws these, and add-to-cart matches
     * the selection against them by inventory item id.
     */
    private ArrayList<ProductSampleModel> productSamples = new ArrayList<ProductSampleModel>();
    private horizontalListAdapter adapter;
    boolean isLegPannel = true;

    String chemMechFinish;
    String imgUrl;
    String growth;
    String elongation;
    String productAlongation;
    String productGrowth;
    private String inventoryItemId;
    private String imgLarge;
    String weave;
    String weight;
    String finishConst;
    String overAllBlendRatio;
    String finish;
    String priceBucket;
    private String sampleNum;
    String sampleName;
    String cuttableWidth;
    String season;
    String dyeingType;
    String price;

    private Database db;
    ArrayList<String> listUrl = new ArrayList<String>();

    /**
     * Stored with the cart row: "1" for the leg panel and both modes, "0" for the length mode.
     */
    private String legPanel = "1";
    /**
     * Replaced whole by the adapter callback in loadColorList; add-to-cart reads only its first
     * entry.
     */
    ArrayList<ProductSampleModel> selectedProductUrls = new ArrayList<ProductSampleModel>();
    /**
     * Cart quantity: "0" in leg panel mode, otherwise the stored "USER_SAMPLE_SIZE" record.
     */
    private String qty = "0";
    private String personId;
    private Drawable d;
    private CustomScrollView mCustomScrollView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Takes no arguments; the product data comes from MainActivity when the view is created.
     */
    public static SingleProductFragment newInstance() {
        SingleProductFragment fragment = new SingleProductFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container adds the returned view itself.
        view = inflater.inflate(R.layout.fragment_single_product, container, false);

        KMLAnalytics.screenTracking(getActivity(), Constants.SINGLE_PRODUCT_FRAGMENT);
        // The title is fixed text, whatever product is shown.
        getParent().setupToolbar("#177B57", "Product 1 of 1", R.drawable.menu_icon);
        setHasOptionsMenu(true);

        detector = new InternetConnectionDetector(context);
        preferenceManager = KMLPreferenceManager.getInstance(context);


        d = context.getResources().getDrawable(R.drawable.custom_select_fabric_button);
        imageView = (ImageView) view.findViewById(R.id.image_view_single_product);
        txtProductId = (TextView) view.findViewById(R.id.single_product_sample_id);
        txtProductName = (TextView) view.findViewById(R.id.single_product_sample_name);
        db = new Database(context);


        horizontalScrollview = (CustomHorizontalScrollview)view.findViewById(R.id.single_product_horizontalScrollView);
        btnLength = (Button) view.findViewById(R.id.single_product_btn_length);
        btnLegPannel = (Button) view.findViewById(R.id.single_product_button_leg_pannel);
        btnBoth = (Button) view.findViewById(R.id.single_product_btn_both);
        btnAddToCart = (Button) view.findViewById(R.id.single_product_add_to_card);

        txtWeave = (TextView) view.findViewById(R.id.txt_sp_weave);
        txtConstruction = (TextView) view.findViewById(R.id.txt_sp_construction);
        txtWeight = (TextView) view.findViewById(R.id.txt_sp_weight);
        txtBlend = (TextView) view.findViewById(R.id.txt_sp_blend);
        txtPrice = (TextView) view.findViewById(R.id.tv_price);
        txtFinish = (TextView) view.findViewById(R.id.txt_sp_finish);
        txtWidth = (TextView) view.findViewById(R.id.txt_sp_width);
        txtDyeingType = (TextView) view.findViewById(R.id.txt_sp_dying_type);
        txtSeason = (TextView) view.findViewById(R.id.txt_sp_season);
        txtColors = (TextView) view.findViewById(R.id.txt_colors);
        txtBucket = (TextView) view.findViewById(R.id.txt_sp_bucket);

        // Default leg pannel selected
        btnLegPannel.setBackgroundColor(Color.parseColor("#177B57"));
        btnLegPannel.setTextColor(Color.parseColor("#ffffff"));
        btnLength.setText("Sample Length");



        CustomFonts fonts = CustomFonts.getInstance(context);
        Typeface robotoThinFont = fonts.getFontRobotoLight();



        btnAddToCart.setTypeface(robotoThinFont);
        btnLength.setTypeface(robotoThinFont);
        btnBoth.setTypeface(robotoThinFont);
        btnLegPannel.setTypeface(robotoThinFont);


        // The three mode buttons work as one choice. Each click highlights its own button and
        // resets the other two to a white background with green text. Leg panel gives legPanel "1"
        // and qty "0", length gives "0" and the sample size, and both gives "1" and the sample
        // size.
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

        btnLength.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN) @Override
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

        // The product is only read when a connection is detected. Offline, the text views stay
        // empty and the fields keep their previous values. The swatch list is not rebuilt, so
        // loadColorList shows "No colors available" if it is still empty.
        if (detector.isConnected()) {
            try {
                // The host activity must be a MainActivity, because that is where the selected
                // product's JSON is held.
                MainActivity activity = (MainActivity) context;
                JSONObject product = activity.getProductResult();
                // Each getString throws JSONException for a missing key. The outer catch then
                // shows "Record not found." and skips the rest, including every setText below,
                // although fields already read keep their values.
                JSONArray productsSamples = product.getJSONArray("products_samples");
                chemMechFinish = product.getString("CHEM_FINISH");
                imageUrl = product.getString("IMAGE");
                season = product.getString("SEASON");
                sampleName = product.getString("SAMPLE_NAME");
                sampleNum = product.getString("SAMPLE_NO");
                weave = product.getString("WEAVE");
                finishConst = product.getString("CONSTRUCTION");
                weight = product.getString("WEIGHT");
                overAllBlendRatio = product.getString("BLEND");
                finish = product.getString("FINISH");
                cuttableWidth = product.getString("CUTABLE_WIDTH");

                /** for showing the price only to the admin **/
                try {
                    // This inner try keeps a failure here, such as a missing "PRICE", from
                    // stopping the rest of the parse.
                    String personLevel = preferenceManager.getUserRecord("PERSON_LEVEL");

                    if (personLevel != null && personLevel.equals("ADMIN")) {
                        view.findViewById(R.id.ll_price_admin).setVisibility(View.VISIBLE);
                        // Only admins see "PRICE"; the value sent to the cart is "PRICE_SORT",
                        // read below.
                        txtPrice.setText("" + product.getString("PRICE"));
                    } else {
                        view.findViewById(R.id.ll_price_admin).setVisibility(View.GONE);
                        txtPrice.setText("");
                    }
                } catch (Exception ignored) {
                }

                dyeingType = product.getString("DYEING_TYPE");
                price = product.getString("PRICE_SORT");

                // The elongation and growth values are optional and are read only when
                // "ALONGATION_BW_AW" is present. In that case "GROWTH_BW_AW" must also exist, or
                // the outer catch takes over.
                if (product.has("ALONGATION_BW_AW")){
                    productAlongation = product.getString("ALONGATION_BW_AW");
                    productGrowth= product.getString("GROWTH_BW_AW");
                }

                // Normalises a missing price so the cart row always gets a number: for example, ""
                // or the text "null" becomes "0".
                if (price.equals(null)||price.length()==0||price.equals("null")){
                    price = "0";
                }

                priceBucket = product.getString("PRICE_BUCKET");

                txtProductId.setText(sampleNum);
                txtProductName.setText(sampleName);
                txtWeave.setText(weave);
                txtConstruction.setText(finishConst);
                txtWeight.setText(weight);
                txtBlend.setText(overAllBlendRatio);
                txtWidth.setText(cuttableWidth);
                txtFinish.setText(finish);
                txtSeason.setText(season);
                txtDyeingType.setText(dyeingType);
                txtBucket.setText(priceBucket);

                // Picasso loads the image asynchronously and shows the same placeholder both while
                // loading and on error.
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.main_placeholder_h)
                        .error(R.drawable.main_placeholder_h)
                        .into(imageView);

                // Each sample becomes one swatch in the colour strip. inventoryItemId, imgUrl and
                // imgLarge are fields, so after the loop they hold the last sample's values. The
                // lists are emptied first, as a view made again reads the product again.
                productSamples.clear();
                listUrl.clear();
                for (int i = 0; i < productsSamples.length(); i++) {
                    // Samples are read in array order. A missing key ends the loop through the
                    // outer catch, and swatches built before that point are kept.
                    JSONObject productSample = (JSONObject) productsSamples.get(i);
                    inventoryItemId = productSample.getString("INVENTORY_ITEM_ID");
                    imgUrl = productSample.getString("MEDIUM_IMAGE");
                    imgLarge = productSample.getString("BIG_IMAGE_NAME");
                    String itemCode = productSample.getString("INVENTORY_ITEM_CODE");
                    String shadeName = productSample.getString("SHADE_NAME");
                    listUrl.add(imgUrl);

                    ProductSampleModel productSampleModel = new ProductSampleModel(inventoryItemId, imgUrl, itemCode, shadeName, sampleNum, imgLarge);
                    productSamples.add(productSampleModel);
                }
            } catch (JSONException ignored) {
                showToast("Record not found.");
            }

        } else {
            showToast("Check your internet connection.");
        }
        // The full-size viewer opens only for a real URL and only when online. A missing URL shows
        // the not-found dialog instead.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrl != null && !imageUrl.equals("null")) {
                    if (detector.isConnected()) {
                        Intent i = new Intent(context, FullSizeImageActivity.class);
                        i.putExtra("image_url", imageUrl);
                        context.startActivity(i);
                    } else {
                        showToast("Check your internet connection.");
                    }
                } else {
                    showDeleteDialog();
                }
            }
        });


        // Runs after the parse so that the strip reflects productSamples, or the empty-list
        // message.
        loadColorList();



        btnAddToCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strip is rebuilt before the selection is read. selectedProductUrls is a
                // field, so it still holds the list the callback last reported.
                horizontalScrollview.invalidate();
                loadColorList();
                String uomLength = preferenceManager.getUserRecord("LENGTH_UOM");
                // The key is spelled "PERSION_ID", matching the stored record name.
                personId = preferenceManager.getUserRecord("PERSION_ID");

                if (selectedProductUrls.size() > 0) {
                    for (int i = 0; i < productSamples.size(); i++) {
                        // Only the first selected swatch is looked up. For example, selecting
                        // colours A and B adds just A. Each model with a matching id goes through
                        // the checks below.
                        if (productSamples.get(i).getInventoryItemId().equals(selectedProductUrls.get(0).getInventoryItemId())) {
                            String imgUrl = productSamples.get(i).getImgUrl();
                            // These locals hide the fields of the same names; they come from the
                            // matched model.
                            String sampleNum = productSamples.get(i).getSampleNo();
                            String inventoryItemId = productSamples.get(i).getInventoryItemId();
                            String inventoryItemCode = productSamples.get(i).getItemCode();
                            String shadeName = productSamples.get(i).getShadeName();

                            // Order of checks: an inventory item already stored for this person is
                            // refused first. Only after that does the count of rows with this
                            // sample number have to stay under 3 before a row is inserted.
                            if (!db.getRecordById(inventoryItemId, personId)) {
                                // Example: when the person already has 3 rows with sample number
                                // X, a fourth colour of X is refused. With 2 rows, the insert goes
                                // ahead.
                                int count = db.getRecordCountById(sampleNum, personId);
                                if (count < 3) {
                                    // The row combines product-level fields from the parse, the
                                    // current mode fields and the matched swatch's fields. The
                                    // success toast appears only when the insert reports true.
                                    if (db.insertValuesInProductTable(personId, sampleName, imgUrl, sampleNum, shadeName, finishConst, weight, overAllBlendRatio, weave, chemMechFinish, cuttableWidth, dyeingType, price, uomLength, qty, legPanel, inventoryItemId, inventoryItemCode)) {
                                        showToast(" item added into cart.");
                                    }
                                } else {
                                    showToast("Could not add more than 3 samples.");
                                }
                            } else {
                                showToast("Item already exist in cart.");
                            }
                        }
                    }
                }else{
                    showToast("Please Select any Product.");
                }
            }
        });

        return view;
    }

    @Override
    public void onBackPressed() {
        // The default handling runs first. A fragment is popped only when more than one is
        // stacked, so the last one stays.
        super.onBackPressed();

        if (getParent().stackSize() > 1) {
            getParent().popFragments();
        }
    }

    // Shows a short toast message.
    private void showToast(String msg) {
        // Relies on context from onAttach, so it is called only while the fragment is attached.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        // Clears every child of the view's parent, not only this fragment's view, so the layout
        // can be inflated and added again.
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeAllViews();
            }
        }
    }
    /**
     * Used when the main image URL is missing: it shows a notice whose OK button only dismisses
     * it.
     */
    public void showDeleteDialog() {


        new AlertDialog.Builder(context)
                .setMessage("The image you requested was not found")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // do nothing
                    }
                })
                .show();

    }

    /**
     * Creates a new adapter on every call. An empty list shows a message instead and leaves the
     * strip as it was.
     */
    private void loadColorList()
    {
        if(productSamples.isEmpty())
        {
            txtColors.setText("No colors available");
        }
        else
        {
            adapter = new horizontalListAdapter(context, R.layout.select_fabric_hsv_list_item, productSamples, imageLoader, new SelectedProductsInterface() {
                @Override
                public void selectProducts(ArrayList<ProductSampleModel> productUrls) {
                    // Keeps the adapter's list reference itself, so later changes the adapter
                    // makes to that list are seen at add-to-cart.
                    selectedProductUrls = productUrls;
                }
            });
            horizontalScrollview.setAdapter(context,adapter);
        }

    }


    /**
     * diff is how far the last child's bottom lies below the visible bottom. For example, a bottom
     * of 1500, a height of 800 and scrollY 699 give diff 1, which counts as the end and sets up
     * over-scroll, and it does so again on each such call. Otherwise a pass-through touch listener
     * is set.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Grab the last child placed in the ScrollView, we need it to determinate the bottom position.
        View view = v.getChildAt(v.getChildCount() - 1);
        // Calculate the scrolldiff
        int diff = (view.getBottom() - (v.getHeight() + v.getScrollY()));

        // if diff is at most two pixels, then the bottom has been reached
        if (diff <= 2) {
                OverScrollDecoratorHelper.setUpOverScroll(mCustomScrollView);
        }
        else
        {
            mCustomScrollView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {

                    // Returning false leaves the touch event unconsumed, so the view's own
                    // handling still runs.
                    return false;
                }
            });
        }

    }
}
