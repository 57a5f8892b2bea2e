/*
 * Shows the cart as a list of address sections and their items for review, and submits it as an
 * order. onCreateView reads the "comments" and "order" arguments and walks the order array
 * alongside items. It copies each entry into tempOrderList with the account number, service type
 * and address id of its section, and serializes that list with Gson into order. The confirm button
 * sends order through orderRequest. On success the person's stored products are deleted,
 * LaunchOrderHistoryFragment is posted on the bus and the activity finishes. cur2Json turns a
 * cursor's rows into a JSON array.
 */
package com.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.AdapterReview;
import com.business.kmlapp.TestActivity;
import com.event.LaunchOrderHistoryFragment;
import com.database.DBHelper;
import com.database.Database;
import com.google.gson.Gson;
import com.interfaces.Item;
import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.manager.KMLPreferenceManager;
import com.model.EntryItem;
import com.model.SectionItem;
import com.utils.BusProvider;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;
import com.widget.MyProgressDialog;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewFragment extends BaseFragment{
	
	
	private String jsonCart;
	private View view;
	private String comments;
	private Button btnConfirm;
	private MyProgressDialog mDialog;
	private InternetConnectionDetector detector;
	private String loginId;
	private Context context;
	private EditText etComments;
	Cursor cursor = null;
	private String shippingAddress;
	private JSONArray jsonArray;

	private Button btnCheckOut, confirmCart;
	private KMLPreferenceManager preferenceManager;
	private String personId;
	private ListView lv;
	
	private String message;
	private int status ;
	ArrayList<EntryItem> dummyData = new ArrayList<EntryItem>();
	/**
	 * Mixed SectionItem and EntryItem rows shown by AdapterReview, in the same positions as the
	 * order array; filled by the items constructor or rebuilt from that array.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
    /**
     * Entries only, each carrying its section's account data; this is what is serialized into
     * order.
     */
    ArrayList<EntryItem> tempOrderList = new ArrayList<EntryItem>();
    ArrayList<EntryItem> sortByAddressOrderList = new ArrayList<EntryItem>();
    DBHelper helper;
    Database db;
	EntryItem entryItem;
	/**
	 * Gson JSON of tempOrderList, sent as PRODUCTS; stays null when the fragment was given no
	 * arguments.
	 */
	String order;
	ArrayList<SectionItem> sectionItems = new ArrayList<>();
	
	public ReviewFragment(){
	}
	
	@SuppressLint("ValidFragment")
	public ReviewFragment(ArrayList<Item> items){
		this.items = items;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the progress dialog, connection detector, database and toasts created later in
		// onCreateView.
		context = activity;
	}

	public static ReviewFragment newInstance() {
		ReviewFragment mFragment = new ReviewFragment();
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field and reused on later calls; onDestroyView detaches
		// it from its old parent so it can be returned again.
		if (view == null){
			view = inflater.inflate(R.layout.fragment_review, container, false);
		}
		/**
		 * Set analytical screen name
		 */
		KMLAnalytics.screenTracking(getActivity(),Constants.REVIEW_FRAGMENT);

		((TestActivity)getBaseActivity()).setupToolbar("#177B57","Review", R.drawable.back_icon);
		setHasOptionsMenu(true);

		mDialog = new MyProgressDialog(context);
		detector = new InternetConnectionDetector(context);
		db = new Database(context);
		lv = (ListView) view.findViewById(R.id.lv_my_cart);
		preferenceManager = KMLPreferenceManager.getInstance(context);
		personId = preferenceManager.getUserRecord("PERSION_ID");


		btnConfirm = (Button) view.findViewById(R.id.btn_review_cart);
		loginId = preferenceManager.getUserRecord("PERSON_ID");
		/**
		 * Set font on the view
		 */
		CustomFonts fonts = CustomFonts.getInstance(context);
		Typeface face = fonts.getFontRobotoLight();
		btnConfirm.setTypeface(face);

		Bundle bundle;
		bundle = this.getArguments();
		if(bundle != null) {
			// Cleared so that a second onCreateView on the same instance does not append the
			// entries twice.
			tempOrderList.clear();
			comments = bundle.getString("comments");
			String mOrder = bundle.getString("order");

			try {
				JSONArray jArray = new JSONArray(mOrder);
				SectionItem currSectionItem = null;
				// Each entry takes its account, service type and address from the section above it
				for (int i = 0; i < jArray.length(); i++) {

					// Position i of the order array is read from position i of items, and a
					// section must come before its entries so currSectionItem is set. A fragment
					// recreated with no items takes them back from the order array, where only a
					// section has an addressId.
					if (items.size() <= i) {
						JSONObject row = jArray.getJSONObject(i);
						items.add((Item) new Gson().fromJson(row.toString(), row.has("addressId") ? SectionItem.class : EntryItem.class));
					}
					Item x  = items.get(i);
					if (x.isSection()) {
						currSectionItem = (SectionItem) x;
					} else {
						EntryItem ei = (EntryItem) x;
						// For items [section A, entry 1, entry 2, section B, entry 3],
						// tempOrderList gets three entries: the first two carry A's account,
						// service type and address id, and the third carries B's.
						tempOrderList.add(new EntryItem(ei.getLEG_PANEL(),ei.getQTY(),ei.getARTICLE_NAME(),ei.getSAMPLE_NO(),ei.getImgUrl(),ei.getSHADE_NAME(), ei.getFINISH_CONSTRUCTION(), ei.getWEIGHT(), ei.getBLEND(), ei.getWEAVE(), ei.getCHEM_MECH_FINISH(), ei.getCUTABLEWIDTH(), ei.getDYEINGTYPE(), ei.getPRICE(), ei.getUOM_LENGTH(),ei.getINVENTERY_ITEM_ID(), ei.getINVENTERY_ITEM_DESC(), currSectionItem.getAccountNumber(), currSectionItem.getServiceType(), currSectionItem.getAddressId()));
					}
				}
			} catch (JSONException e1) {
				// A JSONException ends the loop; entries collected before it are still serialized
				// into order below.
				e1.printStackTrace();
			}

			Gson gson  = new Gson();
			order = gson.toJson(tempOrderList);
			// An empty comment is sent as a single dot.
			if(comments.equals("")) comments = ".";
		}

		AdapterReview adapter = new AdapterReview(context, items);

		lv.setAdapter(adapter);
		// The adapter is built on items, including any rows just rebuilt from the order array.
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged(); 			// Refresh List

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The request is sent only when the detector reports a connection; otherwise a
				// toast asks the user to check it and nothing is sent.
				if(detector.isConnected()){
					orderRequest(order);
				}else{
					showToast("Check your internet connection.");
				}
			}
		});
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	private String getCurrentDate(){
		// Pattern gives a two-digit day, the short month name in the default locale and a
		// four-digit year, joined by hyphens.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		String currentDate = sdf.format(new Date());
		return currentDate;
	}

	private void orderRequest(String json_cart) {
		// Every callback branch below hides this dialog again.
		mDialog.showDialog();
		RequestParams params = new RequestParams();
		params.put("LOGIN_ID", loginId);
		params.put("COMMENTS", comments);
		params.put("PRODUCTS", json_cart);
		params.put("ORDER_DATE", getCurrentDate());
		params.put("SUB_DIVISION", preferenceManager.getUserRecord("SUB_DIVISION"));

		AsyncHttpClient client = new AsyncHttpClient();
		// Requests are authorised by the stored ACCESS_TOKEN sent in the X-API-KEY header.
		client.addHeader("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
		client.setTimeout(Constants.DEFAULT_TIMEOUT);
		client.post(Constants.baseUrl + "orders/save", params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {

				// The body is decoded with the platform default charset before JSON parsing; a
				// body that is not JSON falls to the generic failure toast.
				String byteString = new String(response);
				try {
					JSONObject jsonResponse = new JSONObject(byteString);
					message = jsonResponse.getString("message");
					String stat = jsonResponse.getString("status");
					// The server's status is compared as the string "1"; any other value shows the
					// server's message and keeps the user on this screen.
					if (stat.equals("1")) {
						showToast(message);
						mDialog.hideDialog();
						// Local cart rows for the person are removed only after the server
						// accepted the order.
						db.deleteAllProducts(personId);
						BusProvider.getInstance().post(new LaunchOrderHistoryFragment());
						((TestActivity) getBaseActivity()).finish();
					} else {
						mDialog.hideDialog();
						showToast(message);
					}
				} catch (JSONException e) {
					mDialog.hideDialog();
					showToast("Unable to process your order.\nTry again later.");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				mDialog.hideDialog();
				try {
					// A missing or non-JSON error body is caught below and falls through to the
					// generic failure message.
					String byteString = new String(errorResponse);
					JSONObject jsonResponse = new JSONObject(byteString);
					String error = jsonResponse.getString("error");
					// A session-expired error logs the user out; any other failure says the order
					// was not placed.
					if (error.equalsIgnoreCase(Constants.SESSION_EXPIRED)) {
						showToast(Constants.SESSION_MESSAGE);
						((TestActivity)getBaseActivity()).logoutRequest();
						return;
					}
				} catch (JSONException je) {
					je.printStackTrace();
				} catch (Exception ex){
					ex.printStackTrace();
				}
				showToast("Unable to process your order.\nTry again later.");
			}
		});
	}

	public JSONArray cur2Json(Cursor cursor) {

		JSONArray resultSet = new JSONArray();
		// An empty cursor is already after its last row here, so the result is an empty array;
		// each column is stored as a string under its column name, a column that throws is
		// skipped, and the cursor is closed, so callers must not use it afterwards.
		cursor.moveToFirst();

		while (cursor.isAfterLast() == false) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						rowObject.put(cursor.getColumnName(i),
								cursor.getString(i));
					} catch (Exception e) {
					}
				}
			}
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		cursor.close();
		return resultSet;
	}
	

}
