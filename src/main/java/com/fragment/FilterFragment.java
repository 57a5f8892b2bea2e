/*
 * Drives a product filter screen: ten switch rows and a free-text search box. Each row is backed
 * by a stored filter value and a stored ON/OFF switch state in KMLPreferenceManager. Tapping a
 * row, or switching on a filter that has no stored value, opens FilterDetailsFragment in a child
 * container. Switching a filter that has a value on or off instead asks the server for a product
 * count and writes the reply under the rows. The Update button and the search box run a full
 * search, and a non-empty result is pushed as SelectFrbricFragment into the sliding panel opened
 * by initSlider, while the JSON array goes to the host activity through setData. The response
 * callbacks share the status, message and dialog fields and the static slidingLayout.
 */
package com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SwitchCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.business.kmlapp.MainActivity;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.manager.KMLPreferenceManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and switch listener, so onClick and onCheckedChanged both
 * dispatch on view ids. It relies on the host being MainActivity, because onAttach casts it, and
 * on getParent() for the toolbar, logout, popping and result hand-off calls. Most behaviour flows
 * through three paths: updateView restores the rows, getProductCount refreshes the count, and the
 * two search methods fill the panel.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
    /**
     * Inflated once and never cleared, not even in onDestroyView. A later onCreateView therefore
     * finds it non-null, returns the same hierarchy and skips the whole setup branch. The view
     * references found by registerXMLViews stay valid for that kept hierarchy.
     */
    private View view;
    /**
     * One switch per filter row. onCheckedChanged mirrors their checked state into preferences as
     * ON or OFF. Both request builders read isChecked() directly to decide whether a filter's
     * stored value is sent or replaced by the literal text NULL.
     */
    private SwitchCompat scFabric,scCollection,scWeave,scWeight,scPrice,
            scBlend,scChemicalFinish,scMechanicalFinish,scStretchLevel,scSortOrder;
    /**
     * Static, so it is shared by every instance and outlives this fragment's view.
     * registerXMLViews overwrites it. The reuse branch of onCreateView, initSlider, onBackPressed,
     * pushFragment and the enable and disable methods all act on whichever layout was stored last.
     */
    public static SlidingUpPanelLayout slidingLayout;
    /**
     * Clickable rows. onClick maps each row id to the filter_type string handed to
     * FilterDetailsFragment. The stretch level row is hidden whenever the stored fabric is
     * non-stretch.
     */
    private RelativeLayout rlRowFabric,rlRowCollection,rlRowWeave,rlRowWeight,rlRowPrice,rlRowBlend,
            rlRowChemicalFinish,rlRowMechanicalFinish,rlRowStretchLevel,rlRowSortOrder;
    private Fragment fragment;
    /**
     * Divider that is hidden and shown together with the stretch level row.
     */
    private View lineView;
    /**
     * txtTotalProducts shows the server message from the count and search calls. Each Choice view
     * shows the stored value of its filter, with %20 turned back into spaces, and is visible only
     * while its switch is on.
     */
    private TextView txtReset,txtShowLessMore,txtTotalProducts,
            txtFabricChoice, txtCollectionChoice, txtWeaveChoice, txtWeightChoice, txtPriceChoice, txtBlendChoice,
            txtChemicalFinishChoice, txtMechinicalChoice, txtStretchLevelChoice, txtSortOrderChoice;
    private Button btnUpdate;
    private LinearLayout layoutFilterView1,layoutFilterView2;
    private Context context;
    /**
     * Inverted flag. True means the second filter group is hidden and the next tap on the toggle
     * text will show it; false means the group is shown. Example: a stored status of n gives
     * isShowMore true, the layout GONE and the text show more filters.
     */
    private boolean isShowMore =false;
    private EditText etSearch;
    /**
     * Holds the filter values, switch states, length unit, show-more status and access token. The
     * library_search builders re-read the unit and the token on every call. The global search uses
     * the unit cached once in uomLength.
     */
    private KMLPreferenceManager preferenceManager;
    /**
     * Checked before each network action and before opening a picker. When offline, these actions
     * show a toast instead of starting a request or pushing a fragment.
     */
    private InternetConnectionDetector detector;
    private ImageView imgFilterSearch;
    private String searchQuery;
    /**
     * Progress dialog used by the global search and by the Update search. getProductCount does not
     * use it directly: it keeps the Dialog that showDialog returns in tempDialogue.
     */
    private MyProgressDialog mDialog;
    /**
     * Last status code parsed from a reply. Only the Update search's success handler branches on
     * it, treating 1 as success. The count handler writes the same text whatever the status.
     */
    private int status;
    /**
     * Written by each response handler. onCheckedChanged writes it to txtTotalProducts right after
     * starting a count request. So the text briefly shows the previous reply until the new reply
     * overwrites it.
     */
    private String message;
    private ArrayList<String> productsArray = new ArrayList<String>();
    /**
     * Length unit read once, on the first onCreateView, and sent only with the global search. Both
     * library_search builders read LENGTH_UOM again on every call, so a changed unit reaches them
     * without recreating the view.
     */
    private String uomLength;
    /**
     * Most recent results fragment, replaced on every non-empty search. The slide listener built
     * in initSlider calls its toolbar icon methods. Both search handlers therefore assign it
     * before calling initSlider.
     */
    public SelectFrbricFragment selectFrbricFragment;
    /**
     * Holds the selected_product_frame view. pushViewPagerFragment targets this same container by
     * id.
     */
    public FrameLayout multipleProductFrame;
    /**
     * Dialog returned by the first showDialog call in getProductCount. Later count requests call
     * show() on it again, so rapid count requests share one dialog, and each callback only hides
     * it. onDestroyView sets it to null so that a new one is built next time.
     */
    public Dialog tempDialogue;
    /**
     * Kept so that initSlider can remove the listener it added last time before adding a new one.
     * Without that, each search would add another listener and repeat the toolbar changes on every
     * slide.
     */
    private SlidingUpPanelLayout.PanelSlideListener panelSlideListener;

    /**
     * Plain factory with no arguments. All state comes from preferences, not from a bundle.
     */
    public static FilterFragment newInstance(){
        FilterFragment filterFragment = new FilterFragment();
        return filterFragment;
    }

    /**
     * Builds the screen on the first call and reuses the kept view after that. Both paths then
     * rebuild the switches through updateView and attach the search box listeners. The listeners
     * are attached again on reuse, which replaces the earlier ones rather than adding to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // First creation sets up the toolbar, analytics, dialog, connectivity detector and
        // preferences, and finds the views. On reuse, when the view survived an earlier
        // onDestroyView, the only extra work is hiding the panel.
        if(view == null) {
            view = inflater.inflate(R.layout.fragment_filter, container, false);
            // The filter title and icon are also set in onResume and when the panel collapses, so
            // the filter toolbar comes back on each of those paths.
            getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
            KMLAnalytics.screenTracking(getActivity(),Constants.FILTER_FRAGMENT);
            setHasOptionsMenu(true);
            // context was stored by onAttach, which the framework runs before onCreateView, so it
            // is set by this point.
            mDialog = new MyProgressDialog(context);
            detector = new InternetConnectionDetector(context);
            preferenceManager = KMLPreferenceManager.getInstance(context);
            uomLength = preferenceManager.getUserRecord("LENGTH_UOM");
            // Must run before the font and show-more code below, which use btnUpdate,
            // txtShowLessMore and layoutFilterView2 found by this call. It also clears the switch
            // listeners, so updateView can set the initial states without triggering requests.
            registerXMLViews();
            CustomFonts fonts = CustomFonts.getInstance(context);
            Typeface typeface_robotolight = fonts.getFontRobotoLight();
            btnUpdate.setTypeface(typeface_robotolight);
            fonts.getFontRobotoRegular();
            // An empty stored status counts as n, so a first launch starts with the extra filters
            // hidden.
            if(preferenceManager.getShowMoreStatus().equals("")){
                preferenceManager.saveShowMoreStatus("n");
            }
            // The two checks run one after the other. The y branch saves y again, so the n check
            // that follows is false. A stored value that is neither y nor n passes both checks and
            // leaves the layout as inflated, with isShowMore still false.
            if(preferenceManager.getShowMoreStatus().equalsIgnoreCase("y")){
                txtShowLessMore.setText("show less filters");
                isShowMore=false;
                layoutFilterView2.setVisibility(View.VISIBLE);
                preferenceManager.saveShowMoreStatus("y");
            }
            if(preferenceManager.getShowMoreStatus().equalsIgnoreCase("n")){
                txtShowLessMore.setText("show more filters");
                isShowMore=true;
                layoutFilterView2.setVisibility(View.GONE);
                preferenceManager.saveShowMoreStatus("n");
            }
        }else{
            // Runs on reuse only. post defers the change until the layout has been attached.
            // Setting the panel height to no_height and collapsing it hides any results panel left
            // over from before.
            if(slidingLayout!=null){
                slidingLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        slidingLayout.setPanelHeight((int)getResources().getDimension(R.dimen.no_height));
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                });
            }
        }
        // Runs on both paths. Each time the view is shown, the switches are rebuilt from
        // preferences and, when online, a fresh count request is sent.
        updateView();
        // The keyboard's search key starts a global search. Other editor actions return false and
        // fall through to default handling.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Offline, only a toast shows and the text is kept. Online with blank input, for
                // example three spaces (trim length 0), nothing is sent and the text is kept.
                // Otherwise the untrimmed text is sent, and the box is cleared after the request
                // is queued.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if(detector.isConnected()) {
                    hideKeyboard(etSearch, getParent());
                    searchQuery=etSearch.getText().toString();
                    if(searchQuery.trim().length()>0) {
                       getSearchRecord(searchQuery);
                       etSearch.setText("");
                    }
                    }else showToast("Check your internet connection.");
                            // Returns true for any search action, even when nothing was sent, so
                            // the action counts as consumed.
                            handled = true;
                        }
                        return handled;
                        }
                });
        // Each touch sets ADJUST_NOTHING on the window, so the layout is not resized when the
        // keyboard opens. Returning false lets the EditText still take the touch for focus and
        // cursor placement.
        etSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return false;
            }
        });
        return view;
    }

    /**
     * Shows the result panel once a search has pushed SelectFrbricFragment. The 100 ms delay lets
     * the child transaction attach before the panel anchors. Each call replaces the slide listener
     * the previous call added.
     */
    public void initSlider(){
        slidingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            }
        }, 100);
        slidingLayout.removePanelSlideListener(panelSlideListener);
        panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. Past 0.90 the
                // activity toolbar is hidden, before the EXPANDED state arrives.
                if (slideOffset > 0.90){getParent().hideToolbarOnCollaps();}
            }
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                slidingLayout.getPanelState();
                // Expanded: the results fragment shows its own toolbar icons and the activity
                // toolbar is hidden.
                if(newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)){
                    selectFrbricFragment.showToolbarIcons();
                    getParent().hideToolbarOnCollaps();
                }else if(newState.equals(SlidingUpPanelLayout.PanelState.DRAGGING)){
                    // Once the user drags, the collapsed height becomes action_bar_height, so a
                    // collapsed panel leaves a strip that can be pulled up again. onBackPressed,
                    // pushFragment and onCreateView reset it to no_height to hide the panel
                    // completely.
                    slidingLayout.setPanelHeight((int) getResources().getDimension(R.dimen.action_bar_height));
                }else if(newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
                    // Collapsed: restore the filter toolbar. The isAdded check skips the icon call
                    // when the results fragment has already been popped, for example by back.
                    getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
                    if(selectFrbricFragment.isAdded()) selectFrbricFragment.hideToolbarIcons();
                    getParent().showToolbar();
                }
            }
        };
        slidingLayout.addPanelSlideListener(panelSlideListener);
    }

    // to handle hardware backpress events
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With a child fragment on the stack, back pops the top child, then collapses the panel
        // once the layout has taken the toolbar shown again: an expanded panel only collapses,
        // and any other state also shrinks it to no_height. Only an empty child stack hands back
        // to the activity.
        if(getChildFragmentManager().getBackStackEntryCount()>0){
            // The pop happens immediately, so the child stack is already one shorter when the
            // posted panel change runs.
            getChildFragmentManager().popBackStackImmediate();
            slidingLayout.post(new Runnable() {
                @Override
                public void run() {
                    if(slidingLayout.getPanelState()==SlidingUpPanelLayout.PanelState.EXPANDED) {
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }else{
                        slidingLayout.setPanelHeight((int)getResources().getDimension(R.dimen.no_height));
                        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                }
            });
        }else{
            // Nothing left on the child stack: hide the panel completely, then let the parent pop
            // its own fragments.
            slidingLayout.setPanelHeight((int)getResources().getDimension(R.dimen.no_height));
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            getParent().popFragments();
        }
    }

    /**
     * Opens a filter picker in category_fragment_container; a null fragment is only logged. When
     * the child stack already has an entry, the panel is collapsed, and also shrunk to no_height
     * unless it was expanded. That top entry is then popped before the new one is added, so a
     * stack of one stays at one: 1, pop to 0, add to 1. This method and pushViewPagerFragment
     * share one child back stack, so the popped entry may be a results fragment.
     */
    public void pushFragment(Fragment frag) {
        if (null == frag) {
            Log.e("MainActivity", "Error in creating fragment");
            return;
        }
        if(getChildFragmentManager().getBackStackEntryCount()>0){
            if(slidingLayout.getPanelState()==SlidingUpPanelLayout.PanelState.EXPANDED){
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }else{
                slidingLayout.setPanelHeight((int)getResources().getDimension(R.dimen.no_height));
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            getChildFragmentManager().popBackStackImmediate();
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.category_fragment_container, frag);
        ft.addToBackStack(null);
        // commit is asynchronous: the picker is attached on a later pass of the main thread, not
        // before this method returns.
        ft.commit();
    }

    /**
     * Places a results fragment in selected_product_frame and adds it to the child back stack
     * without popping anything. Each search therefore adds one entry, and back removes them one at
     * a time.
     */
    public void pushViewPagerFragment(Fragment frag) {
        if (null == frag) {
            Log.e("MainActivity", "Error in creating fragment");
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.selected_product_frame, frag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Needs view to be inflated and runs only on first creation. Every view field it sets is used
     * later without null checks, so adding a row means adding its lookup here.
     */
    private void registerXMLViews() {
        // Overwrites the shared static field, replacing any layout another instance stored
        // earlier.
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        lineView = view.findViewById(R.id.line_stretch);
        imgFilterSearch = (ImageView) view.findViewById(R.id.img_filter_search);
        imgFilterSearch.setOnClickListener(this);

        rlRowFabric = (RelativeLayout) view.findViewById(R.id.rl_fabric);
        rlRowCollection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        rlRowWeave = (RelativeLayout) view.findViewById(R.id.rl_weave);
        rlRowWeight = (RelativeLayout) view.findViewById(R.id.rl_weight);
        rlRowPrice = (RelativeLayout) view.findViewById(R.id.rl_price);
        rlRowBlend = (RelativeLayout) view.findViewById(R.id.rl_blend);
        rlRowChemicalFinish = (RelativeLayout) view.findViewById(R.id.rl_chemical_finish);
        rlRowMechanicalFinish = (RelativeLayout) view.findViewById(R.id.rl_mechanical_finish);
        rlRowStretchLevel = (RelativeLayout) view.findViewById(R.id.rl_stretch_level);
        rlRowSortOrder = (RelativeLayout) view.findViewById(R.id.rl_sort_order);

        scFabric = (SwitchCompat) view.findViewById(R.id.sc_fabric);
        scCollection= (SwitchCompat) view.findViewById(R.id.sc_collection);
        scWeave =  (SwitchCompat) view.findViewById(R.id.sc_weave);
        scWeight =  (SwitchCompat) view.findViewById(R.id.sc_weight);
        scPrice =  (SwitchCompat) view.findViewById(R.id.sc_price);
        scBlend =  (SwitchCompat) view.findViewById(R.id.sc_blend);
        scChemicalFinish =  (SwitchCompat) view.findViewById(R.id.sc_chem_finish);
        scMechanicalFinish =   (SwitchCompat) view.findViewById(R.id.sc_mech_finish);
        scStretchLevel =   (SwitchCompat) view.findViewById(R.id.sc_stretch_level);
        scSortOrder =  (SwitchCompat) view.findViewById(R.id.sc_sort_order);

        multipleProductFrame = (FrameLayout) view.findViewById(R.id.selected_product_frame);

        //remove the toggle listener
        scFabric.setOnCheckedChangeListener(null);
        scCollection.setOnCheckedChangeListener(null);
        scWeave.setOnCheckedChangeListener(null);
        scWeight.setOnCheckedChangeListener(null);
        scPrice.setOnCheckedChangeListener(null);
        scBlend.setOnCheckedChangeListener(null);
        scChemicalFinish.setOnCheckedChangeListener(null);
        scMechanicalFinish.setOnCheckedChangeListener(null);
        scStretchLevel.setOnCheckedChangeListener(null);
        scSortOrder.setOnCheckedChangeListener(null);

        //set Click Listener
        rlRowFabric.setOnClickListener(this);
        rlRowCollection.setOnClickListener(this);
        rlRowWeave.setOnClickListener(this);
        rlRowWeight.setOnClickListener(this);
        rlRowPrice.setOnClickListener(this);
        rlRowBlend.setOnClickListener(this);
        rlRowChemicalFinish.setOnClickListener(this);
        rlRowMechanicalFinish.setOnClickListener(this);
        rlRowStretchLevel.setOnClickListener(this);
        rlRowSortOrder.setOnClickListener(this);

        // layoutFilterView2 holds the extra filters that the show-more toggle hides and shows.
        // layoutFilterView1 is only looked up.
        layoutFilterView1 = (LinearLayout) view.findViewById(R.id.filter_layout_view1);
        layoutFilterView2 = (LinearLayout) view.findViewById(R.id.filter_layout_view2);
        txtTotalProducts = (TextView) view.findViewById(R.id.txt_filter_total_products);

        txtFabricChoice = (TextView) view.findViewById(R.id.txt_filter_fabric_choice);
        txtCollectionChoice = (TextView) view.findViewById(R.id.txt_filter_collection_choice);
        txtWeaveChoice = (TextView) view.findViewById(R.id.txt_filter_weave_choice);
        txtWeightChoice = (TextView) view.findViewById(R.id.txt_filter_weight_choice);
        txtPriceChoice = (TextView) view.findViewById(R.id.txt_filter_price_choice);
        txtBlendChoice = (TextView) view.findViewById(R.id.txt_filter_blend_choice);
        txtChemicalFinishChoice = (TextView) view.findViewById(R.id.txt_filter_chemical_finish_choice);
        txtMechinicalChoice = (TextView) view.findViewById(R.id.txt_filter_mechinical_finish_choice);
        txtStretchLevelChoice = (TextView) view.findViewById(R.id.txt_filter_stretch_level_choice);
        txtSortOrderChoice = (TextView) view.findViewById(R.id.txt_filter_sort_order_choice);

        txtReset = (TextView) view.findViewById(R.id.txt_filter_reset);
        txtShowLessMore = (TextView) view.findViewById(R.id.txt_filter_show_less_more);
        btnUpdate = (Button) view.findViewById(R.id.btn_filter_update);
        btnUpdate.setOnClickListener(this);
        txtReset.setOnClickListener(this);
        txtShowLessMore.setOnClickListener(this);
        // Found last. onCreateView attaches its editor and touch listeners after updateView, which
        // in turn runs after this method.
        etSearch = (EditText) view.findViewById(R.id.et_filter_search);
    }

    /**
     * Attached only after updateView has set every switch from preferences, so on first creation
     * those initial setChecked calls do not reach onCheckedChanged. From then on, any setChecked
     * that actually flips a switch runs onCheckedChanged, because CompoundButton only notifies on
     * a real change. Reset and updateViewOnFilterChanged rely on this to save the state and
     * refresh the count.
     */
    private void setChangedClickListeners(){
        //set listeners
        scFabric.setOnCheckedChangeListener(this);
        scCollection.setOnCheckedChangeListener(this);
        scWeave.setOnCheckedChangeListener(this);
        scWeight.setOnCheckedChangeListener(this);
        scPrice.setOnCheckedChangeListener(this);
        scBlend.setOnCheckedChangeListener(this);
        scChemicalFinish.setOnCheckedChangeListener(this);
        scMechanicalFinish.setOnCheckedChangeListener(this);
        scStretchLevel.setOnCheckedChangeListener(this);
        scSortOrder.setOnCheckedChangeListener(this);
    }

    /**
     * Uses the context stored by onAttach rather than getActivity(), in the short toast length.
     */
    private void showToast(String msg){
       Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
    /**
     * Restores the filter toolbar and keeps the keyboard hidden when the screen returns. Focus is
     * cleared so that the search box does not reopen the keyboard. ADJUST_NOTHING stops the window
     * from resizing for the keyboard while this screen shows.
     */
    @Override
    public void onResume() {
       getParent().setupToolbar("#177B57", "Filter", R.drawable.menu_icon);
       hideKeyboard(etSearch, getParent());
       etSearch.clearFocus();
       getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
               | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
       super.onResume();
    }

    /**
     * Stores the activity for dialogs, toasts and preferences, all created later in onCreateView.
     * It also registers this fragment as the activity's current fragment. The cast fails with
     * ClassCastException if the host is any other activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        ((MainActivity) context).currentFragment=this;
    }
    /**
     * Puts the window back to ADJUST_PAN when leaving, undoing the ADJUST_NOTHING set in onResume
     * and by touches on the search box.
     */
    @Override
    public void onPause() {
        hideKeyboard(etSearch,getParent());
        getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    /**
     * The view field is not cleared here, so the hierarchy survives. Only the count text, the
     * message and the count dialog are reset, so the next display starts blank and getProductCount
     * builds a new dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        message="";
        txtTotalProducts.setText("");
        tempDialogue = null;
    }

    @Override
    public void onClick(View v) {
         // A new picker and bundle are built for every click; only the row cases use them.
         FilterDetailsFragment fragment = new FilterDetailsFragment();
         Bundle args = new Bundle();
         // The keyboard is hidden for every click, whatever view was tapped.
         hideKeyboard(etSearch,getParent());
         switch (v.getId()){
           // Same flow as the keyboard search action: blank input is skipped, and the box is
           // cleared once the request is queued.
           case R.id.img_filter_search:
               if (detector.isConnected()) {
                       hideKeyboard(etSearch, getParent());
                       searchQuery=etSearch.getText().toString();
                       if(searchQuery.trim().length()>0) {
                       getSearchRecord(searchQuery);
                       etSearch.setText("");
                       }
                    } else{ showToast("Check your internet connection."); }
                 break;
             case R.id.rl_fabric:
                 if(detector.isConnected()){
                  // Each row passes its own filter_type string. For most rows it equals the key
                  // under which the value is stored, such as CHEMICAL FINISH with a space. Weave
                  // and blend differ: their values are read back under WEAVE and WEAVE_SELVEDGE,
                  // and under BLEND and BLEND_SUB_CATEGORY.
                  args.putString("filter_type", "FABRIC");
                  fragment.setArguments(args);
                  pushFragment(fragment);
                 }  else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_collection:
                 if(detector.isConnected()){
                 args.putString("filter_type", "COLLECTION");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_weave:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "WEAVE");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_weight:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "WEIGHT");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_price:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "PRICE");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_blend:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "BLEND");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

               break;
             case R.id.rl_chemical_finish:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "CHEMICAL FINISH");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

                 break;
             case R.id.rl_mechanical_finish:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "MECHANICAL FINISH");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

                 break;
             case R.id.rl_stretch_level:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "STRETCH LEVEL");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

                 break;
             case R.id.rl_sort_order:
                 if(detector.isConnected()) {
                 args.putString("filter_type", "SORT ORDER");
                 fragment.setArguments(args);
                 pushFragment(fragment);
                 }else{ showToast("Check your internet connection."); }

                 break;
             case R.id.txt_filter_reset:
                 // Stored filters are cleared first. Then each setChecked(false) that flips a
                 // switch that was on runs onCheckedChanged, which saves OFF and sends its own
                 // count request. updateView then rebuilds from the cleared preferences and sends
                 // one more when online. Example: three switches on give three count requests plus
                 // one from updateView, all sharing tempDialogue.
                 preferenceManager.resetAllFilters();
                 scFabric.setChecked(false);
                 scCollection.setChecked(false);
                 scWeave.setChecked(false);
                 scWeight.setChecked(false);
                 scPrice.setChecked(false);
                 scBlend.setChecked(false);
                 scChemicalFinish.setChecked(false);
                 scMechanicalFinish.setChecked(false);
                 scStretchLevel.setChecked(false);
                 scSortOrder.setChecked(false);
                 // Cleared only when it has text.
                 if(etSearch.getText().length()>0) {
                 etSearch.setText("");
                 }
                 updateView();
               break;
             case R.id.txt_filter_show_less_more:
                 // Flips the flag and saves y or n, so the next first-time onCreateView restores
                 // the same group visibility.
                 if(isShowMore){
                     txtShowLessMore.setText("show less filters");
                     isShowMore=false;
                     layoutFilterView2.setVisibility(View.VISIBLE);
                     preferenceManager.saveShowMoreStatus("y");
                 }else{
                     txtShowLessMore.setText("show more filters");
                     isShowMore=true;
                     layoutFilterView2.setVisibility(View.GONE);
                     preferenceManager.saveShowMoreStatus("n");
                 }
               break;
             case R.id.btn_filter_update:
                    // Update clears the search box and runs the full filtered search. Offline,
                    // only a toast shows.
                    if(detector.isConnected()) {
                    hideKeyboard(etSearch, getParent());
                    etSearch.setText("");
                    getProductsByFilters();
                    } else{ showToast("Check your internet connection."); }

                 break;
             default:
                 break;
         }
     }


    /**
     * Reads all ten stored values up front, although only the switch that fired uses its own.
     * Switched on: save ON; if the stored value is the text null in any case, open the picker,
     * otherwise show the choice label and refresh the count. Switched off: save OFF, hide the
     * label and refresh the count. For weave and blend, presence is tested on WEAVE_SELVEDGE and
     * BLEND_SUB_CATEGORY.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        String tempFabric = preferenceManager.getFiltersData("FABRIC");
        String tempCollection = preferenceManager.getFiltersData("COLLECTION");
        String tempWeaveSelvedge = preferenceManager.getFiltersData("WEAVE_SELVEDGE");
        String tempWeight = preferenceManager.getFiltersData("WEIGHT");
        String tempPrice =  preferenceManager.getFiltersData("PRICE");
        String tempBlend = preferenceManager.getFiltersData("BLEND_SUB_CATEGORY");
        String tempChemicalFinish = preferenceManager.getFiltersData("CHEMICAL FINISH");
        String tempMechanicalFinish = preferenceManager.getFiltersData("MECHANICAL FINISH");
        String tempStretchLevel = preferenceManager.getFiltersData("STRETCH LEVEL");
        String tempSortOrder = preferenceManager.getFiltersData("SORT ORDER");
        FilterDetailsFragment fragment = new FilterDetailsFragment();
        Bundle args = new Bundle();
        switch (compoundButton.getId()){
            case R.id.sc_fabric:
                if(b){
                    preferenceManager.saveSwitchState("FABRIC_SWITCH","ON");
                    if(tempFabric.equalsIgnoreCase("null")){
                        // Offline, only the toast shows; the switch stays on and ON stays saved.
                        // updateView later unchecks that row, because its value is still null.
                        if(detector.isConnected()) {
                        args.putString("filter_type", "FABRIC");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtFabricChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("FABRIC_SWITCH","OFF");
                    txtFabricChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_collection:
                if(b){
                    preferenceManager.saveSwitchState("COLLECTION_SWITCH","ON");
                    if(tempCollection.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "COLLECTION");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else {
                        txtCollectionChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("COLLECTION_SWITCH","OFF");
                    txtCollectionChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_weave:
                if(b){
                    preferenceManager.saveSwitchState("WEAVE_SWITCH","ON");
                    if(tempWeaveSelvedge.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "WEAVE");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtWeaveChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("WEAVE_SWITCH","OFF");
                    getProductCount();
                    txtWeaveChoice.setVisibility(View.INVISIBLE);
                }
              break;
            case R.id.sc_weight:
                if(b){
                    preferenceManager.saveSwitchState("WEIGHT_SWITCH","ON");
                    if(tempWeight.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "WEIGHT");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtWeightChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("WEIGHT_SWITCH","OFF");
                    txtWeightChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_price:
                if(b){
                    preferenceManager.saveSwitchState("PRICE_SWITCH","ON");
                    if(tempPrice.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "PRICE");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtPriceChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("PRICE_SWITCH","OFF");
                    txtPriceChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_blend:
                if(b){
                    preferenceManager.saveSwitchState("BLEND_SWITCH","ON");
                    if(tempBlend.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "BLEND");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtBlendChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("BLEND_SWITCH","OFF");
                    txtBlendChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_chem_finish:
                if(b){
                    preferenceManager.saveSwitchState("CHEM_SWITCH","ON");
                    if(tempChemicalFinish.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "CHEMICAL FINISH");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtChemicalFinishChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("CHEM_SWITCH","OFF");
                    txtChemicalFinishChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_mech_finish:
                if(b){
                    preferenceManager.saveSwitchState("MECH_SWITCH","ON");
                    if(tempMechanicalFinish.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "MECHANICAL FINISH");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtMechinicalChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("MECH_SWITCH","OFF");
                    txtMechinicalChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_stretch_level:
                if(b){
                    preferenceManager.saveSwitchState("STRETCH_LEVEL_SWITCH","ON");
                    if(tempStretchLevel.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "STRETCH LEVEL");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtStretchLevelChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("STRETCH_LEVEL_SWITCH","OFF");
                    txtStretchLevelChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            case R.id.sc_sort_order:
                if(b){
                    preferenceManager.saveSwitchState("SORT_ORDER_SWITCH","ON");
                    if(tempSortOrder.equalsIgnoreCase("null")){
                        if(detector.isConnected()) {
                        args.putString("filter_type", "SORT ORDER");
                        fragment.setArguments(args);
                        pushFragment(fragment);
                        }else{
                            showToast("Check your internet connection.");
                        }
                    }else{
                        txtSortOrderChoice.setVisibility(View.VISIBLE);
                        getProductCount();
                    }
                }else{
                    preferenceManager.saveSwitchState("SORT_ORDER_SWITCH","OFF");
                    txtSortOrderChoice.setVisibility(View.INVISIBLE);
                    getProductCount();
                }
              break;
            default:
                break;
        }
        // message still holds the previous reply, because the count request is asynchronous. This
        // line puts that old text back after getProductCount cleared it, and the callback
        // overwrites it when the new reply arrives.
        txtTotalProducts.setText(message);
    }

    /**
     * Global search by free text. The query goes between %27 markers, the percent-encoded
     * apostrophe, with spaces turned into %20 and nothing else encoded: blue denim becomes
     * key=%27blue%20denim%27. The unit is the cached uomLength. The request is a Volley GET, since
     * its body is null, queued on the app-wide queue.
     */
    private void getSearchRecord(String query) {
        String url= Constants.baseUrl + "products/global_search?key=%27"+query.replace(" ","%20")+"%27&length_uom="+uomLength;
        // Shown before the request is queued. Each exit of both listeners below hides it again.
        mDialog.showDialog();
        JsonObjectRequest getRequest = new JsonObjectRequest(url,null,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    status= response.getInt("status");
                    message= response.getString("message");
                    // A reply whose message is 0 results found, in any case, only shows a toast;
                    // it changes neither txtTotalProducts nor the panel.
                    if(message.equalsIgnoreCase("0 results found")){
                          showToast(message);
                          mDialog.hideDialog();
                    }else{
                    // getJSONArray throws if result is missing or is not an array. That lands in
                    // the catch and shows No record found.
                    JSONArray result = response.getJSONArray("result");
                    mDialog.hideDialog();
                    // The order matters: the fragment field is set before initSlider builds the
                    // listener that calls into it, and the child transaction is queued before the
                    // panel's 100 ms anchor delay starts.
                    selectFrbricFragment= new SelectFrbricFragment();
                    pushViewPagerFragment(selectFrbricFragment);
                    initSlider();
                    setData(result);
                    }
                    } catch (JSONException e) {
                        mDialog.hideDialog();
                        showToast("No record found.");
                    }
            }
        }, new Response.ErrorListener() {
            // Only replies with a body are examined. A body that is not JSON, or has no error
            // field, is ignored silently, and so is any error without a network response.
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.hideDialog();
                try {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                     String jsonError = new String(response.data,"utf-8");
                     JSONObject jsonObject = new JSONObject(jsonError);
                     String errorText = jsonObject.getString("error");
                        // Only a session-expired error (any case) has an effect: a toast, then a
                        // logout request through the activity.
                        if(errorText.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    }
                }catch(JSONException err) {

                }catch (UnsupportedEncodingException e) {

                }
            }
        }){
            // Builds the access token into X-API-KEY each time Volley asks for headers, reading it
            // from preferences at that moment rather than when the request was built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers = new HashMap<String, String>();
                headers.put("X-API-KEY",preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(getRequest);
    }

    /**
     * Asks library_search/1 for the products that match the switched-on filters and writes the
     * server message into txtTotalProducts. It rebuilds the whole query from the switches and
     * preferences on each call, so it is valid after any single change. Switches that are off send
     * the literal text NULL for their parameters.
     */
    private void getProductCount(){
        // Cleared first, so no old count stays visible while the request is out.
        txtTotalProducts.setText("");
        String fabric,stretchLevel,weave,weaveSelvedge,weight,price,blend,blendSubCategory,mechanicalFinish,chemicalFinish,sortOrder,collection;
        // These start as Java null. If the collection switch is on but the stored name matches
        // none of the branches below, all 21 stay null, and string concatenation writes the text
        // null for each of them.
        String collectionAll=null,newOldArticles=null,bestSellers=null,shadePfgd=null,shadeDyed=null,workWear=null,capsuleCollection=null,performanceRange=null,colorDenimSulphur=null,lycraBeautyRange=null,xFitRange=null,prints=null,yarnDyedRange=null,coatedFabrics=null,slubs=null,chambrays=null,widerWidthRange=null,linens=null,pliedYarns=null,denimLook=null,coreSpunRange=null;

        // Each filter is read only when its switch is on; otherwise it gets the literal NULL,
        // which the quoting step leaves bare. Weave and blend each contribute two parameters.
        if(scFabric.isChecked()){
            fabric= preferenceManager.getFiltersData("FABRIC");
        }else{
            fabric="NULL";
        }

        if(scStretchLevel.isChecked()){
            stretchLevel= preferenceManager.getFiltersData("STRETCH LEVEL");
        }else{
            stretchLevel="NULL";
        }

        if(scWeave.isChecked()){
            weave= preferenceManager.getFiltersData("WEAVE");
            weaveSelvedge= preferenceManager.getFiltersData("WEAVE_SELVEDGE");
        }else{
            weave="NULL";
            weaveSelvedge="NULL";
        }
        // The unit is read whatever the switches say. It is quoted below unless it is exactly
        // NULL.
        String lengthUOM= preferenceManager.getUserRecord("LENGTH_UOM");

        if(scWeight.isChecked()){
            weight= preferenceManager.getFiltersData("WEIGHT");
        }else{
            weight="NULL";
        }

        if(scPrice.isChecked()){
            price= preferenceManager.getFiltersData("PRICE");
        }else{
            price="NULL";
        }

        if(scBlend.isChecked()){
            blend= preferenceManager.getFiltersData("BLEND");
            blendSubCategory=preferenceManager.getFiltersData("BLEND_SUB_CATEGORY");
        }else{
            blend="NULL";
            blendSubCategory="NULL";
        }

        if(scChemicalFinish.isChecked()){
            chemicalFinish= preferenceManager.getFiltersData("CHEMICAL FINISH");
        }else{
            chemicalFinish="NULL";
        }
        if(scMechanicalFinish.isChecked()){
            mechanicalFinish= preferenceManager.getFiltersData("MECHANICAL FINISH");
        }else{
            mechanicalFinish="NULL";
        }
        if(scSortOrder.isChecked()){
            sortOrder= preferenceManager.getFiltersData("SORT ORDER");
        }else{
            sortOrder="NULL";
        }

        //preparation for valid inputs
        if(!fabric.equals("NULL")) fabric="'"+fabric+"'";
        // Values are wrapped in single quotes; the exact text NULL is not. Sort order also gets
        // _SORT inside the quotes, so a stored value X is sent as 'X_SORT'. Example: fabric
        // stretch is sent as 'stretch', and an off fabric switch sends NULL.
        if(!stretchLevel.equals("NULL")) stretchLevel="'"+stretchLevel+"'";
        if(!weave.equals("NULL")) weave="'"+weave+"'";
        if(!weaveSelvedge.equals("NULL")) weaveSelvedge="'"+weaveSelvedge+"'";
        if(!lengthUOM.equals("NULL")) lengthUOM="'"+lengthUOM+"'";
        if(!weight.equals("NULL")) weight="'"+weight+"'";
        if(!price.equals("NULL")) price="'"+price+"'";
        if(!blend.equals("NULL")) blend="'"+blend+"'";
        if(!blendSubCategory.equals("NULL")) blendSubCategory="'"+blendSubCategory+"'";
        if(!chemicalFinish.equals("NULL")) chemicalFinish="'"+chemicalFinish+"'";
        if(!mechanicalFinish.equals("NULL")) mechanicalFinish="'"+mechanicalFinish+"'";
        if(!sortOrder.equals("NULL")) sortOrder="'"+sortOrder+"_SORT'";

        // A recognised collection name fills exactly one of 21 parameters, quoted, and sets the
        // other 20 to NULL. Stored names already carry %20 for spaces, so the comparisons include
        // it. Matching ignores case, and the quoted value keeps the stored spelling.
        if(scCollection.isChecked()){
            collection= preferenceManager.getFiltersData("COLLECTION");
            // all is sent in collection_all, not as a named range.
            if(collection.equalsIgnoreCase("all")){
                    collectionAll="'"+collection+"'";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadePfgd="NULL";
                    shadeDyed="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("new")){
                    newOldArticles="'"+collection+"'";
                    collectionAll="NULL";
                    bestSellers="NULL";
                    shadePfgd="NULL";
                    shadeDyed="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("BEST%20SELLERS")){
                    bestSellers="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    shadePfgd="NULL";
                    shadeDyed="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("pfgd")){
                    shadePfgd="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("dyed")){
                    shadeDyed="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("workwear")){
                    workWear="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("CAPSULE%20COLLECTION")){
                    capsuleCollection="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("PERFORMANCE%20RANGE")){
                    performanceRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("COLOR%20DENIM%20SULPHUR")){
                    colorDenimSulphur="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("LYCRA%20BEAUTY%20RANGE")){
                    lycraBeautyRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("X%20FIT%20RANGE")){
                    xFitRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("PRINTS")){
                    prints="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("YARN%20DYED%20RANGE")){
                    yarnDyedRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("COATED%20FABRICS")){
                    coatedFabrics="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("SLUBS")){
                    slubs="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("CHAMBRAYS")){
                    chambrays="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("WIDER%20WIDTH%20RANGE")){
                    widerWidthRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("LINENS")){
                    linens="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("PLIED%20YARNS")){
                    pliedYarns="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    denimLook="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("DENIM%20LOOK")){
                    denimLook="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    coreSpunRange="NULL";
            }else if(collection.equalsIgnoreCase("CORE%20SPUN%20RANGE")){
                    coreSpunRange="'"+collection+"'";
                    collectionAll="NULL";
                    newOldArticles="NULL";
                    bestSellers="NULL";
                    shadeDyed="NULL";
                    shadePfgd="NULL";
                    workWear="NULL";
                    capsuleCollection="NULL";
                    performanceRange="NULL";
                    colorDenimSulphur="NULL";
                    lycraBeautyRange="NULL";
                    xFitRange="NULL";
                    prints="NULL";
                    yarnDyedRange="NULL";
                    coatedFabrics="NULL";
                    slubs="NULL";
                    chambrays="NULL";
                    widerWidthRange="NULL";
                    linens="NULL";
                    pliedYarns="NULL";
                    denimLook="NULL";
            }
        }else{
            // Collection switch off: all 21 collection parameters are sent as NULL.
            collectionAll="NULL";
            newOldArticles="NULL";
            bestSellers="NULL";
            shadeDyed="NULL";
            shadePfgd="NULL";
            workWear="NULL";
            capsuleCollection="NULL";
            performanceRange="NULL";
            colorDenimSulphur="NULL";
            lycraBeautyRange="NULL";
            xFitRange="NULL";
            prints="NULL";
            yarnDyedRange="NULL";
            coatedFabrics="NULL";
            slubs="NULL";
            chambrays="NULL";
            widerWidthRange="NULL";
            linens="NULL";
            pliedYarns="NULL";
            denimLook="NULL";
            coreSpunRange="NULL";
        }

        // Values are pasted in with no further encoding, so the quotes and any %20 already stored
        // pass through as they are. The path ends in /1, unlike the otherwise identical URL in
        // getProductsByFilters.
        String url=Constants.baseUrl + "products/library_search/1?collection_all="+collectionAll+"&blend_category="+blend+"&blend_sub_category="+blendSubCategory+"&weave_selvedge="+
                weaveSelvedge+"&weave="+weave+"&best_sellers="+bestSellers+"&weight="+weight+
                "&shade_pfgd="+shadePfgd+"&stretch_level="+stretchLevel+"&fabric="+fabric+"&price="+price+
                "&chemical_finish="+chemicalFinish+"&shade_dyed="+shadeDyed+
                "&new_old_articles="+newOldArticles+"&mechanical_finish="+mechanicalFinish+"&sort_order="+
                sortOrder+"&length_uom="+lengthUOM+"&workwear="+workWear+"&capsule_collection="+capsuleCollection+
                "&performance_range="+performanceRange+"&color_denim_sulphur="+colorDenimSulphur+
                "&lycra_beauty_range="+lycraBeautyRange+"&x_fit_range="+xFitRange+"&prints="+prints+
                "&yarn_dyed_range="+yarnDyedRange+"&coated_fabrics="+coatedFabrics+"&slubs="+slubs+"&chambrays="+
                chambrays+"&wider_width_range="+widerWidthRange+"&linens="+linens+"&plied_yarns="+pliedYarns+
                "&denim_look="+denimLook+"&core_spun_range="+coreSpunRange;

        String mUrl;
        // Collapses three percent signs into one. replaceAll takes a regex, but % is not special
        // there, so it matches literally: a%%%20b becomes a%20b. A URL with only a doubled %%
        // passes the contains check but is left unchanged.
        if(url.contains("%%")){
         mUrl= url.replaceAll("%%%", "%");
        }else{
           mUrl=url;
        }

        // The first count shows a new dialog and keeps it; later counts show the same one again,
        // so overlapping requests share one dialog.
        if (tempDialogue == null) {
            tempDialogue = mDialog.showDialog();
        }else{
            tempDialogue.show();
        }

        try {
            // A new AsyncHttpClient is made per call, carrying the token in X-API-KEY. loopj
            // delivers the callbacks on the thread that started the request, here the main thread,
            // so views are updated directly.
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
            asyncHttpClient.get(mUrl, new AsyncHttpResponseHandler() {
                // The dialog is hidden before parsing, so a parse failure cannot leave it on
                // screen. The later hides are repeats guarded by isShowing.
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        if (tempDialogue != null && tempDialogue.isShowing()) {
                            tempDialogue.hide();
                        }
                       // Decoded with the platform default charset.
                       String byteString = new String(bytes);
                            try {
                                JSONObject response = new JSONObject(byteString);
                                status = response.getInt("status");
                                message = response.getString("message");
                                // Both status branches write the server message, so a count reply
                                // with any status shows its text under the filters.
                                if(status==1){
                                    if (tempDialogue != null && tempDialogue.isShowing()) {
                                        tempDialogue.hide();
                                    }
                                    txtTotalProducts.setText(message);
                                }else{
                                    if (tempDialogue != null && tempDialogue.isShowing()) {
                                        tempDialogue.hide();
                                    }
                                    txtTotalProducts.setText(message);
                                }
                            } catch (JSONException e) {
                                if (tempDialogue != null && tempDialogue.isShowing()) {
                                    tempDialogue.hide();
                                }
                                e.printStackTrace();
                                // A reply that is not JSON, or lacks status or message, shows No
                                // record found instead of a count.
                                txtTotalProducts.setText("No record found.");
                            }
                        }

                // bytes is null when no reply arrived; new String then throws
                // NullPointerException, which the catch-all swallows after the dialog is hidden.
                // Only a JSON body whose error matches SESSION_EXPIRED, in any case, leads to a
                // toast and logout.
                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    if (tempDialogue != null && tempDialogue.isShowing()) {
                        tempDialogue.hide();
                    }
                    try {
                        String byteString = new String(bytes);
                        JSONObject jsonObject = new JSONObject(byteString);
                        String errorText = jsonObject.getString("error");
                        if (errorText.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Catches anything thrown while building or starting the request, and hides the dialog
            // that was just shown.
            if (tempDialogue != null && tempDialogue.isShowing()) {
                tempDialogue.hide();
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs the full filtered search on library_search without /1. It builds the query from the
     * same switch states, quoting, collection mapping and %%% clean-up as getProductCount, and
     * pushes a non-empty result into the sliding panel. Within this class, only the Update button
     * calls it. It shows mDialog directly instead of tempDialogue.
     */
    private void getProductsByFilters(){
        String fabric,stretchLevel,weave,weaveSelvedge,weight,price,blend,blendSubCategory,mechanicalFinish,chemicalFinish,sortOrder,collection;
        // As in getProductCount, an unmatched collection name leaves these as Java null, which are
        // written into the URL as the text null.
        String collectionAll=null,newOldArticles=null,bestSellers=null,shadePfgd=null,shadeDyed=null,workWear=null,capsuleCollection=null,performanceRange=null,colorDenimSulphur=null,lycraBeautyRange=null,xFitRange=null,prints=null,yarnDyedRange=null,coatedFabrics=null,slubs=null,chambrays=null,widerWidthRange=null,linens=null,pliedYarns=null,denimLook=null,coreSpunRange=null;

        if (scFabric.isChecked()) {
            fabric = preferenceManager.getFiltersData("FABRIC");
        } else {
            fabric = "NULL";
        }

        if (scStretchLevel.isChecked()) {
            stretchLevel = preferenceManager.getFiltersData("STRETCH LEVEL");
        } else {
            stretchLevel = "NULL";
        }

        if (scWeave.isChecked()) {
            weave = preferenceManager.getFiltersData("WEAVE");
            weaveSelvedge = preferenceManager.getFiltersData("WEAVE_SELVEDGE");
        } else {
            weave = "NULL";
            weaveSelvedge = "NULL";
        }
        String lengthUOM = preferenceManager.getUserRecord("LENGTH_UOM");

        if (scWeight.isChecked()) {
            weight = preferenceManager.getFiltersData("WEIGHT");
        } else {
            weight = "NULL";
        }

        if (scPrice.isChecked()) {
            price = preferenceManager.getFiltersData("PRICE");
        } else {
            price = "NULL";
        }

        if (scBlend.isChecked()) {
            blend = preferenceManager.getFiltersData("BLEND");
            blendSubCategory = preferenceManager.getFiltersData("BLEND_SUB_CATEGORY");
        } else {
            blend = "NULL";
            blendSubCategory = "NULL";
        }

        if (scChemicalFinish.isChecked()) {
            chemicalFinish = preferenceManager.getFiltersData("CHEMICAL FINISH");
        } else {
            chemicalFinish = "NULL";
        }
        if (scMechanicalFinish.isChecked()) {
            mechanicalFinish = preferenceManager.getFiltersData("MECHANICAL FINISH");
        } else {
            mechanicalFinish = "NULL";
        }
        if (scSortOrder.isChecked()) {
            sortOrder = preferenceManager.getFiltersData("SORT ORDER");
        } else {
            sortOrder = "NULL";
        }

        //preparation for valid inputs
        if (!fabric.equals("NULL")) fabric = "'" + fabric + "'";
        // Same quoting as the count request, including the _SORT suffix for sort order, so both
        // requests describe the same filters.
        if (!stretchLevel.equals("NULL")) stretchLevel = "'" + stretchLevel + "'";
        if (!weave.equals("NULL")) weave = "'" + weave + "'";
        if (!weaveSelvedge.equals("NULL")) weaveSelvedge = "'" + weaveSelvedge + "'";
        if (!lengthUOM.equals("NULL")) lengthUOM = "'" + lengthUOM + "'";
        if (!weight.equals("NULL")) weight = "'" + weight + "'";
        if (!price.equals("NULL")) price = "'" + price + "'";
        if (!blend.equals("NULL")) blend = "'" + blend + "'";
        if (!blendSubCategory.equals("NULL")) blendSubCategory = "'" + blendSubCategory + "'";
        if (!chemicalFinish.equals("NULL")) chemicalFinish = "'" + chemicalFinish + "'";
        if (!mechanicalFinish.equals("NULL")) mechanicalFinish = "'" + mechanicalFinish + "'";
        if (!sortOrder.equals("NULL")) sortOrder = "'" + sortOrder + "_SORT'";

        // Same 21-parameter collection mapping as getProductCount. Both copies must list the same
        // names, or the count and the search will disagree.
        if (scCollection.isChecked()) {
            collection = preferenceManager.getFiltersData("COLLECTION");
            if (collection.equalsIgnoreCase("all")) {
                collectionAll = "'" + collection + "'";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadePfgd = "NULL";
                shadeDyed = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("new")) {
                newOldArticles = "'" + collection + "'";
                collectionAll = "NULL";
                bestSellers = "NULL";
                shadePfgd = "NULL";
                shadeDyed = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("BEST%20SELLERS")) {
                bestSellers = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                shadePfgd = "NULL";
                shadeDyed = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("pfgd")) {
                shadePfgd = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("dyed")) {
                shadeDyed = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("workwear")) {
                workWear = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("CAPSULE%20COLLECTION")) {
                capsuleCollection = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("PERFORMANCE%20RANGE")) {
                performanceRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("COLOR%20DENIM%20SULPHUR")) {
                colorDenimSulphur = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("LYCRA%20BEAUTY%20RANGE")) {
                lycraBeautyRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("X%20FIT%20RANGE")) {
                xFitRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("PRINTS")) {
                prints = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("YARN%20DYED%20RANGE")) {
                yarnDyedRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("COATED%20FABRICS")) {
                coatedFabrics = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("SLUBS")) {
                slubs = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("CHAMBRAYS")) {
                chambrays = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("WIDER%20WIDTH%20RANGE")) {
                widerWidthRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("LINENS")) {
                linens = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("PLIED%20YARNS")) {
                pliedYarns = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                denimLook = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("DENIM%20LOOK")) {
                denimLook = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                coreSpunRange = "NULL";
            } else if (collection.equalsIgnoreCase("CORE%20SPUN%20RANGE")) {
                coreSpunRange = "'" + collection + "'";
                collectionAll = "NULL";
                newOldArticles = "NULL";
                bestSellers = "NULL";
                shadeDyed = "NULL";
                shadePfgd = "NULL";
                workWear = "NULL";
                capsuleCollection = "NULL";
                performanceRange = "NULL";
                colorDenimSulphur = "NULL";
                lycraBeautyRange = "NULL";
                xFitRange = "NULL";
                prints = "NULL";
                yarnDyedRange = "NULL";
                coatedFabrics = "NULL";
                slubs = "NULL";
                chambrays = "NULL";
                widerWidthRange = "NULL";
                linens = "NULL";
                pliedYarns = "NULL";
                denimLook = "NULL";
            }
        } else {
            collectionAll = "NULL";
            newOldArticles = "NULL";
            bestSellers = "NULL";
            shadeDyed = "NULL";
            shadePfgd = "NULL";
            workWear = "NULL";
            capsuleCollection = "NULL";
            performanceRange = "NULL";
            colorDenimSulphur = "NULL";
            lycraBeautyRange = "NULL";
            xFitRange = "NULL";
            prints = "NULL";
            yarnDyedRange = "NULL";
            coatedFabrics = "NULL";
            slubs = "NULL";
            chambrays = "NULL";
            widerWidthRange = "NULL";
            linens = "NULL";
            pliedYarns = "NULL";
            denimLook = "NULL";
            coreSpunRange = "NULL";
        }

        // Same parameters in the same order as the count URL; only the path differs.
        String url = Constants.baseUrl + "products/library_search?collection_all=" + collectionAll + "&blend_category=" + blend + "&blend_sub_category=" + blendSubCategory + "&weave_selvedge=" +
                weaveSelvedge + "&weave=" + weave + "&best_sellers=" + bestSellers + "&weight=" + weight +
                "&shade_pfgd=" + shadePfgd + "&stretch_level=" + stretchLevel + "&fabric=" + fabric + "&price=" + price +
                "&chemical_finish=" + chemicalFinish + "&shade_dyed=" + shadeDyed +
                "&new_old_articles=" + newOldArticles + "&mechanical_finish=" + mechanicalFinish + "&sort_order=" +
                sortOrder + "&length_uom=" + lengthUOM + "&workwear=" + workWear + "&capsule_collection=" + capsuleCollection +
                "&performance_range=" + performanceRange + "&color_denim_sulphur=" + colorDenimSulphur +
                "&lycra_beauty_range=" + lycraBeautyRange + "&x_fit_range=" + xFitRange + "&prints=" + prints +
                "&yarn_dyed_range=" + yarnDyedRange + "&coated_fabrics=" + coatedFabrics + "&slubs=" + slubs + "&chambrays=" +
                chambrays + "&wider_width_range=" + widerWidthRange + "&linens=" + linens + "&plied_yarns=" + pliedYarns +
                "&denim_look=" + denimLook + "&core_spun_range=" + coreSpunRange;


        String mUrl;
        if (url.contains("%%")) {
            mUrl = url.replaceAll("%%%", "%");
        } else {
            mUrl = url;
        }

        // Shown before the request. Every success branch hides it, the 1000 ms delayed hide
        // included, and so do the failure and setup-error paths.
        mDialog.showDialog();
        try {
            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
            asyncHttpClient.get(mUrl, new AsyncHttpResponseHandler() {
                // Success needs status 1 and a message other than exactly 0 results found. This
                // comparison is case-sensitive, unlike the one in the global search.
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        String byteString = new String(bytes);
                        try {
                            JSONObject response = new JSONObject(byteString);
                            status = response.getInt("status");
                            message = response.getString("message");
                            if (status == 1) {
                                if (!message.equals("0 results found")) {
                                    JSONArray result = response.getJSONArray("result");
                                    // Same order as the global search: set the field, queue the
                                    // child transaction, then build the slide listener and start
                                    // the anchor delay.
                                    selectFrbricFragment = new SelectFrbricFragment();
                                    pushViewPagerFragment(selectFrbricFragment);
                                    initSlider();
                                     /* hide the dialog after a short delay */
                                     final Handler handler = new Handler();
                                     // 1000 ms is longer than initSlider's 100 ms anchor delay, so
                                     // the dialog is still up when the panel is told to anchor.
                                     handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mDialog.hideDialog();
                                        }
                                     }, 1000);

                                    setData(result);
                                } else {
                                    // Zero results: the message goes both to the count text and to
                                    // a toast, and no panel is opened.
                                    mDialog.hideDialog();
                                    txtTotalProducts.setText(message);
                                    showToast(message);
                                }
                            }else{
                                mDialog.hideDialog();
                                txtTotalProducts.setText(message);
                                showToast(message);
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                            e.printStackTrace();
                            showToast("No record found.");
                        }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Same failure handling as the count request: a missing body is swallowed, and
                    // session expiry triggers logout.
                    mDialog.hideDialog();
                    try {
                        String byteString = new String(bytes);
                        JSONObject jsonObject = new JSONObject(byteString);
                        String errorText = jsonObject.getString("error");
                        if (errorText.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
                            showToast(Constants.SESSION_MESSAGE);
                            getParent().logoutRequest();
                        }
                    } catch (JSONException err) {
                        err.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            mDialog.hideDialog();
            e.printStackTrace();
        }
    }

    /**
     * Re-syncs the one row picked by a Constants filter type with what is now stored, then
     * refreshes every choice label and the stretch row. If the value is set and the switch is
     * saved ON, the row ends checked with its label shown. An already checked switch needs a
     * direct getProductCount, because setChecked(true) would not notify. An unchecked one is
     * flipped instead, and onCheckedChanged sends the count. Otherwise the row is unchecked.
     * Unknown types go straight to the labels.
     */
    public void updateViewOnFilterChanged(int type){
        String tempFabric = preferenceManager.getFiltersData("FABRIC");
        String tempCollection = preferenceManager.getFiltersData("COLLECTION");
        String tempWeaveSelvedge = preferenceManager.getFiltersData("WEAVE_SELVEDGE");
        String tempWeight = preferenceManager.getFiltersData("WEIGHT");
        String tempPrice =  preferenceManager.getFiltersData("PRICE");
        String tempBlend = preferenceManager.getFiltersData("BLEND_SUB_CATEGORY");
        String tempChemicalFinish = preferenceManager.getFiltersData("CHEMICAL FINISH");
        String tempMechanicalFinish = preferenceManager.getFiltersData("MECHANICAL FINISH");
        String tempStretchLevel = preferenceManager.getFiltersData("STRETCH LEVEL");
        String tempSortOrder = preferenceManager.getFiltersData("SORT ORDER");
        switch (type){
            case Constants.FABRICFilterType:
                if (!tempFabric.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("FABRIC_SWITCH").equals("ON")) {
                    // Already on: setChecked(true) would change nothing and fire no listener, so
                    // the count is requested here.
                    if(scFabric.isChecked()) {
                        getProductCount();
                    }else{
                        // Flipping to on runs onCheckedChanged. Because the value is present, that
                        // saves ON, shows the label and requests the count.
                        scFabric.setChecked(true);
                    }
                    txtFabricChoice.setVisibility(View.VISIBLE);
                 }else{
                    // Missing value or saved OFF: if the switch was on, unchecking it runs
                    // onCheckedChanged, which saves OFF and requests a count; if it was already
                    // off, nothing fires.
                    txtFabricChoice.setVisibility(View.INVISIBLE);
                    scFabric.setChecked(false);
                }
            break;
            case Constants.COLLECTIONFilterType:
                if (!tempCollection.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("COLLECTION_SWITCH").equals("ON")) {
                    if(scCollection.isChecked()) {
                        getProductCount();
                    }else{
                        scCollection.setChecked(true);
                    }
                    txtCollectionChoice.setVisibility(View.VISIBLE);
                }else{
                    scCollection.setChecked(false);
                    txtCollectionChoice.setVisibility(View.INVISIBLE);
                }
            break;
            case Constants.WEAVEFilterType:
                if (!tempWeaveSelvedge.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("WEAVE_SWITCH").equals("ON")) {
                    if(scWeave.isChecked()) {
                        getProductCount();
                    }else{
                        scWeave.setChecked(true);
                    }
                    txtWeaveChoice.setVisibility(View.VISIBLE);
                }else{
                    scWeave.setChecked(false);
                    txtWeaveChoice.setVisibility(View.INVISIBLE);
                }
            break;
            case Constants.WEIGHTFilterType:
                if (!tempWeight.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("WEIGHT_SWITCH").equals("ON")) {
                    if(scWeight.isChecked()) {
                        getProductCount();
                    }else{
                        scWeight.setChecked(true);
                    }
                    txtWeightChoice.setVisibility(View.VISIBLE);
                }else{
                    scWeight.setChecked(false);
                    txtWeightChoice.setVisibility(View.INVISIBLE);
                }
            break;
            case Constants.PRICEFilterType:
                if (!tempPrice.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("PRICE_SWITCH").equals("ON")) {
                    if(scPrice.isChecked()) {
                        getProductCount();
                    }else{
                        scPrice.setChecked(true);
                    }
                    txtPriceChoice.setVisibility(View.VISIBLE);
                }else {

                    txtPriceChoice.setVisibility(View.INVISIBLE);
                    scPrice.setChecked(false);
                }
            break;
            case Constants.BLENDFilterType:
                if (!tempBlend.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("BLEND_SWITCH").equals("ON")) {
                    if(scBlend.isChecked()) {
                        getProductCount();
                    }else{
                        scBlend.setChecked(true);
                    }
                    txtBlendChoice.setVisibility(View.VISIBLE);
                }else {
                    txtBlendChoice.setVisibility(View.INVISIBLE);
                    scBlend.setChecked(false);
                }
            break;
            case Constants.CHEMICALFINISHFilterType:
                if (!tempChemicalFinish.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("CHEM_SWITCH").equals("ON")) {
                    if(scChemicalFinish.isChecked()) {
                        getProductCount();
                    }else{
                        scChemicalFinish.setChecked(true);
                    }
                    txtChemicalFinishChoice.setVisibility(View.VISIBLE);
                }else{
                    txtChemicalFinishChoice.setVisibility(View.INVISIBLE);
                     scChemicalFinish.setChecked(false);
                }
              break;
            case Constants.MECHANICALFINISHFilterType:
                if (!tempMechanicalFinish.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("MECH_SWITCH").equals("ON")) {
                    if(scMechanicalFinish.isChecked()) {
                        getProductCount();
                    }else{
                        scMechanicalFinish.setChecked(true);
                    }
                    txtMechinicalChoice.setVisibility(View.VISIBLE);
                }else{
                    txtMechinicalChoice.setVisibility(View.INVISIBLE);
                    scMechanicalFinish.setChecked(false);
                }
            break;
            case Constants.STRETCHLEVELFilterType:
                if (!tempStretchLevel.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("STRETCH_LEVEL_SWITCH").equals("ON")) {
                    if(scStretchLevel.isChecked()) {
                        getProductCount();
                    }else{
                        scStretchLevel.setChecked(true);
                    }
                    txtStretchLevelChoice.setVisibility(View.VISIBLE);
                }else{
                    txtStretchLevelChoice.setVisibility(View.INVISIBLE);
                    scStretchLevel.setChecked(false);
                }
            break;
            case Constants.SORTORDERFilterType:
                if (!tempSortOrder.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("SORT_ORDER_SWITCH").equals("ON")) {
                    if(scSortOrder.isChecked()) {
                        getProductCount();
                    }else{
                        scSortOrder.setChecked(true);
                    }
                    txtSortOrderChoice.setVisibility(View.VISIBLE);

                }else{
                    txtSortOrderChoice.setVisibility(View.INVISIBLE);
                    scSortOrder.setChecked(false);
                }
            break;
            default:
                break;
        }

        // Labels show stored values with %20 turned into spaces, and empty text when the value is
        // null in any case: BEST%20SELLERS shows as BEST SELLERS. Visibility was decided above, so
        // a row that is off keeps its text but stays invisible.
        if (tempFabric.equalsIgnoreCase("null")) {
            txtFabricChoice.setText("");
        } else {
            txtFabricChoice.setText(tempFabric.replace("%20", " "));
        }
        if (tempCollection.equalsIgnoreCase("null")) {
            txtCollectionChoice.setText("");
        } else {
            txtCollectionChoice.setText(tempCollection.replace("%20", " "));
        }
        if (tempWeaveSelvedge.equalsIgnoreCase("null") ) {
            txtWeaveChoice.setText("");
        } else {
            txtWeaveChoice.setText(tempWeaveSelvedge.replace("%20", " "));
        }
        if (tempWeight.equalsIgnoreCase("null") ) {
            txtWeightChoice.setText("");
        } else {
            txtWeightChoice.setText(tempWeight.replace("%20", " "));
        }
        if (tempPrice.equalsIgnoreCase("null") ) {
            txtPriceChoice.setText("");
        } else {
            txtPriceChoice.setText(tempPrice.replace("%20", " "));
        }
        if (tempBlend.equalsIgnoreCase("null") ) {
            txtBlendChoice.setText("");
        } else {
            txtBlendChoice.setText(tempBlend.replace("%20", " "));
        }
        if (tempChemicalFinish.equalsIgnoreCase("null") ) {
            txtChemicalFinishChoice.setText("");
        } else {
            txtChemicalFinishChoice.setText(tempChemicalFinish.replace("%20", " "));
        }
        if (tempMechanicalFinish.equalsIgnoreCase("null") ) {
            txtMechinicalChoice.setText("");
        } else {
            txtMechinicalChoice.setText(tempMechanicalFinish.replace("%20", " "));
        }
        if (tempStretchLevel.equalsIgnoreCase("null") ) {
            txtStretchLevelChoice.setText("");
        } else {
            txtStretchLevelChoice.setText(tempStretchLevel.replace("%20", " "));
        }
        if (tempSortOrder.equalsIgnoreCase("null") ) {
            txtSortOrderChoice.setText("");
        } else {
            txtSortOrderChoice.setText(tempSortOrder.replace("%20", " "));
        }

        //if selected fabric is non stretch than hide stretch level row, line and set its value NULL
        if(tempFabric.equalsIgnoreCase("non-stretch")){
            rlRowStretchLevel.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            // A stretch switch that is still checked then reads this NULL and sends it unquoted,
            // exactly as if it were switched off.
            preferenceManager.saveFiltersData("STRETCH LEVEL","NULL");
        }else{
            rlRowStretchLevel.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds all ten rows from preferences on each onCreateView and after reset. A row is
     * checked only when its value is not NULL and its saved switch state is exactly ON. On first
     * creation the listeners are still cleared, so these setChecked calls are silent. On a reused
     * view the listeners from the earlier setChangedClickListeners call are attached, so any
     * switch that flips here runs onCheckedChanged. One count request follows when online.
     */
    private void updateView(){
        String tempFabric = preferenceManager.getFiltersData("FABRIC");
        String tempCollection = preferenceManager.getFiltersData("COLLECTION");
        String tempWeaveSelvedge = preferenceManager.getFiltersData("WEAVE_SELVEDGE");
        String tempWeight = preferenceManager.getFiltersData("WEIGHT");
        String tempPrice =  preferenceManager.getFiltersData("PRICE");
        String tempBlend = preferenceManager.getFiltersData("BLEND_SUB_CATEGORY");
        String tempChemicalFinish = preferenceManager.getFiltersData("CHEMICAL FINISH");
        String tempMechanicalFinish = preferenceManager.getFiltersData("MECHANICAL FINISH");
        String tempStretchLevel = preferenceManager.getFiltersData("STRETCH LEVEL");
        String tempSortOrder = preferenceManager.getFiltersData("SORT ORDER");

        //Fabric Switch
       if(!tempFabric.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("FABRIC_SWITCH").equals("ON")) {
           scFabric.setChecked(true);
           txtFabricChoice.setVisibility(View.VISIBLE);
       }else{
           txtFabricChoice.setVisibility(View.INVISIBLE);
           scFabric.setChecked(false);
       }

        //Collection Switch
        if(!tempCollection.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("COLLECTION_SWITCH").equals("ON")){
            scCollection.setChecked(true);
            txtCollectionChoice.setVisibility(View.VISIBLE);
        }else{
            scCollection.setChecked(false);
            txtCollectionChoice.setVisibility(View.INVISIBLE);
        }

        //Weave Switch
        if(!tempWeaveSelvedge.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("WEAVE_SWITCH").equals("ON")){
            scWeave.setChecked(true);
            txtWeaveChoice.setVisibility(View.VISIBLE);
        }else{
            scWeave.setChecked(false);
            txtWeaveChoice.setVisibility(View.INVISIBLE);
        }

        //Weight Switch
        if(!tempWeight.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("WEIGHT_SWITCH").equals("ON")){
            scWeight.setChecked(true);
            txtWeightChoice.setVisibility(View.VISIBLE);
        }else{
            scWeight.setChecked(false);
            txtWeightChoice.setVisibility(View.INVISIBLE);
        }

        //Price Switch
        if(!tempPrice.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("PRICE_SWITCH").equals("ON")){
            scPrice.setChecked(true);
            txtPriceChoice.setVisibility(View.VISIBLE);
        }else {
            txtPriceChoice.setVisibility(View.INVISIBLE);
            scPrice.setChecked(false);
        }

        //Blend Switch
        if(!tempBlend.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("BLEND_SWITCH").equals("ON")){
            scBlend.setChecked(true);
            txtBlendChoice.setVisibility(View.VISIBLE);
        }else {
            txtBlendChoice.setVisibility(View.INVISIBLE);
            scBlend.setChecked(false);
        }

        //Chemical finish Switch
        if(!tempChemicalFinish.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("CHEM_SWITCH").equals("ON")){
            scChemicalFinish.setChecked(true);
            txtChemicalFinishChoice.setVisibility(View.VISIBLE);
        }else{
            txtChemicalFinishChoice.setVisibility(View.INVISIBLE);
            scChemicalFinish.setChecked(false);
        }

        //Mechanical finish Switch
        if(!tempMechanicalFinish.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("MECH_SWITCH").equals("ON")){
            scMechanicalFinish.setChecked(true);
            txtMechinicalChoice.setVisibility(View.VISIBLE);
        }else{
            txtMechinicalChoice.setVisibility(View.INVISIBLE);
            scMechanicalFinish.setChecked(false);
        }

        //Stretch level Switch
        if(!tempStretchLevel.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("STRETCH_LEVEL_SWITCH").equals("ON")){
            scStretchLevel.setChecked(true);
            txtStretchLevelChoice.setVisibility(View.VISIBLE);
        }else{
            txtStretchLevelChoice.setVisibility(View.INVISIBLE);
            scStretchLevel.setChecked(false);
        }

        //Sort order Switch
        if(!tempSortOrder.equalsIgnoreCase("NULL") && preferenceManager.getSwitchState("SORT_ORDER_SWITCH").equals("ON")){
            scSortOrder.setChecked(true);
            txtSortOrderChoice.setVisibility(View.VISIBLE);
        }else{
            txtSortOrderChoice.setVisibility(View.INVISIBLE);
            scSortOrder.setChecked(false);
        }
        //set listeners
        setChangedClickListeners();
        // Offline, the rows and labels are still restored; only the count request is replaced by a
        // toast.
        if(detector.isConnected()) {
          getProductCount();
        }else{
          showToast("Check your internet connection.");
        }

        if (tempFabric.equalsIgnoreCase("null")) {
            txtFabricChoice.setText("");
        } else {
            txtFabricChoice.setText(tempFabric.replace("%20", " "));
        }
        if (tempCollection.equalsIgnoreCase("null")) {
            txtCollectionChoice.setText("");
        } else {
            txtCollectionChoice.setText(tempCollection.replace("%20", " "));
        }
        if (tempWeaveSelvedge.equalsIgnoreCase("null") ) {
            txtWeaveChoice.setText("");
        } else {
            txtWeaveChoice.setText(tempWeaveSelvedge.replace("%20", " "));
        }
        if (tempWeight.equalsIgnoreCase("null") ) {
            txtWeightChoice.setText("");
        } else {
            txtWeightChoice.setText(tempWeight.replace("%20", " "));
        }
        if (tempPrice.equalsIgnoreCase("null") ) {
            txtPriceChoice.setText("");
        } else {
            txtPriceChoice.setText(tempPrice.replace("%20", " "));
        }
        if (tempBlend.equalsIgnoreCase("null") ) {
            txtBlendChoice.setText("");
        } else {
            txtBlendChoice.setText(tempBlend.replace("%20", " "));
        }
        if (tempChemicalFinish.equalsIgnoreCase("null") ) {
            txtChemicalFinishChoice.setText("");
        } else {
            txtChemicalFinishChoice.setText(tempChemicalFinish.replace("%20", " "));
        }
        if (tempMechanicalFinish.equalsIgnoreCase("null") ) {
            txtMechinicalChoice.setText("");
        } else {
            txtMechinicalChoice.setText(tempMechanicalFinish.replace("%20", " "));
        }
        if (tempStretchLevel.equalsIgnoreCase("null") ) {
            txtStretchLevelChoice.setText("");
        } else {
            txtStretchLevelChoice.setText(tempStretchLevel.replace("%20", " "));
        }
        if (tempSortOrder.equalsIgnoreCase("null") ) {
            txtSortOrderChoice.setText("");
        } else {
            txtSortOrderChoice.setText(tempSortOrder.replace("%20", " "));
        }

        //if selected fabric is non stretch than hide stretch level row, line and set its value NULL
        if(tempFabric.equalsIgnoreCase("non-stretch")){
            rlRowStretchLevel.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            // Same consequence as in updateViewOnFilterChanged: a checked stretch switch will send
            // the unquoted NULL until a new stretch level is stored.
            preferenceManager.saveFiltersData("STRETCH LEVEL","NULL");
        }else{
            rlRowStretchLevel.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a null view it falls back to the window's focused view, and does nothing if neither
     * exists. Any view in the window works, since only its window token is used. Flag 0 puts no
     * condition on how the keyboard was opened.
     */
    public static void hideKeyboard(View pView, Activity pActivity) {
        if (pView == null) pView = pActivity.getWindow().getCurrentFocus();
        if (pView != null){
            InputMethodManager imm = (InputMethodManager)pActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(pView.getWindowToken(), 0);
        }
    }

    /**
     * Hands the result array to the activity; this fragment keeps no copy.
     */
    private void setData(JSONArray msgArray) {
         getParent().setMultiProductResult(msgArray);
    }


    /**
     * Toggles the enabled flag of the static layout, so it affects whichever panel
     * registerXMLViews stored last, as does enableSlidding.
     */
    public void disableSlidding() {
        slidingLayout.setEnabled(false);
    }

    public void enableSlidding() {
        slidingLayout.setEnabled(true);
    }

    /**
     * Scales by the horizontal physical dpi over DENSITY_DEFAULT (160) rather than by
     * displayMetrics.density, then rounds. Example: 10 dp at an xdpi of 320 gives 20 px, and at
     * 401 gives round(25.06) = 25. getContext() must be non-null, so call it only while attached.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics= getContext().getResources().getDisplayMetrics();
        int px= Math.round(dp * (displayMetrics.xdpi/DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
