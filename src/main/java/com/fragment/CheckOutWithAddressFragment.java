/*
 * Builds the checkout list that pairs each shipping address with every cart product, then forwards
 * it to review. onCreateView reads the user's cart rows from the local database into dummyData. It
 * then parses the shipping_address argument as a JSON array and, for each address, appends a
 * section header to items followed by one entry per cart product. The flat items list drives the
 * adapter, deletions go through showAlertDialog, and goToReviewFragment hands items and the typed
 * comment to ReviewFragment. Without arguments, neither the adapter nor the checkout listener is
 * set.
 */
package com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.adapter.AdapterCheckOutWithAddress;
import com.business.kmlapp.TestActivity;
import com.database.DBHelper;
import com.database.Database;
import com.google.gson.Gson;
import com.interfaces.CheckoutWithAddressInterface;
import com.interfaces.Item;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.AddressModel;
import com.model.EntryItem;
import com.model.OrderModel;
import com.model.SectionItem;
import com.utils.Constants;
import com.utils.CustomFonts;
import com.utils.KMLAnalytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CheckOutWithAddressFragment extends BaseFragment {

	private String shippingAddress;
	private Button btnCheckOut;
	private EditText etComments;
	private String comments;

	private ArrayList<AddressModel> selectedAddress = new ArrayList<AddressModel>();

	private AdapterCheckOutWithAddress adapter;

	private ListView lv;
	private String personId;
	private KMLPreferenceManager preferenceManager;

	private Context context;
	private View view;
	private JSONArray jsonArray;

	Database db;
	DBHelper helper;
	EntryItem entryItem;
	Cursor cursor = null;

	/**
	 * Cart products read from the database and copied under every address; onDestroyView clears it
	 * so a recreated view does not append the rows twice.
	 */
	ArrayList<EntryItem> dummyData = new ArrayList<>();
	ArrayList<SectionItem> sectionItems = new ArrayList<>();
	/**
	 * Flat list shown by the adapter: one SectionItem per address followed by that address's
	 * EntryItem rows.
	 */
	ArrayList<Item> items = new ArrayList<>();
	ArrayList<OrderModel> orderObj = new ArrayList<>();

	private int position;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static CheckOutWithAddressFragment newInstance() {
		CheckOutWithAddressFragment checkOutFragment = new CheckOutWithAddressFragment();
		return checkOutFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is cached and inflated only the first time; onDestroyView detaches it so it can
		// be returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_checkout_with_address,
					container, false);
		}
		((TestActivity) getBaseActivity()).setupToolbar("#177B57", "Checkout",
				R.drawable.back_icon);
		setHasOptionsMenu(true);

		KMLAnalytics.screenTracking(getActivity(),
				Constants.CHECK_OUT_WITH_ADDRESS_FRAGMENT);

		db = new Database(context);

		btnCheckOut = (Button) view.findViewById(R.id.btn_confirm_cart);
		etComments = (EditText) view.findViewById(R.id.et_comments);
		lv = (ListView) view.findViewById(R.id.lv_cart_with_address);

		preferenceManager = KMLPreferenceManager.getInstance(context);
		personId = preferenceManager.getUserRecord("PERSION_ID");

		// Cursor over every cart product stored for the saved person id; it is closed right after
		// the loop.
		cursor = db.getAllProducts(personId);

		CustomFonts fonts = CustomFonts.getInstance(context);
		Typeface face = fonts.getFontRobotoLight();
		btnCheckOut.setTypeface(face);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {

				// LEG_PANEL and QTY are stored as text and parsed to int here; a non-numeric value
				// throws NumberFormatException and aborts view creation.
				entryItem = new EntryItem(cursor.getString(cursor
						.getColumnIndex("ARTICLE_NAME")),
						cursor.getString(cursor.getColumnIndex("SAMPLE_NO")),
						cursor.getString(cursor.getColumnIndex("img_url")),
						Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("LEG_PANEL"))),
						Integer.parseInt(cursor.getString(cursor
								.getColumnIndex("QTY"))),
						cursor.getString(cursor.getColumnIndex("SHADE_NAME")),
						cursor.getString(cursor
								.getColumnIndex("FINISH_CONSTRUCTION")),
						cursor.getString(cursor.getColumnIndex("WEIGHT")),
						cursor.getString(cursor.getColumnIndex("BLEND")),
						cursor.getString(cursor.getColumnIndex("WEAVE")),
						cursor.getString(cursor
								.getColumnIndex("CHEM_MECH_FINISH")),
						cursor.getString(cursor.getColumnIndex("CUTABLEWIDTH")),
						cursor.getString(cursor.getColumnIndex("DYEINGTYPE")),
						cursor.getString(cursor.getColumnIndex("PRICE")),
						cursor.getString(cursor.getColumnIndex("UOM_LENGTH")),
						cursor.getString(cursor
								.getColumnIndex("INVENTERY_ITEM_ID")),
						cursor.getString(cursor
								.getColumnIndex("INVENTERY_ITEM_DESC"))

				);
				dummyData.add(entryItem);
				cursor.moveToNext();
			}
		}
		cursor.close();

		Bundle arguments = getArguments();
		if (arguments != null) {
			shippingAddress = arguments.getString("shipping_address");

			try {
				jsonArray = new JSONArray(shippingAddress);

				// Clearing first stops a second onCreateView from stacking another copy of the
				// addresses onto these lists.
				items.clear();
				sectionItems.clear();
				orderObj.clear();
				for (int i = 0; i < jsonArray.length(); i++) {

					// Worked layout: with two addresses and three cart products, items holds
					// header A at 0, products at 1 to 3, header B at 4 and products at 5 to 7.
					items.add(new SectionItem(jsonArray.getJSONObject(i)
							.getString("name"), jsonArray.getJSONObject(i)
							.getString("address1"), jsonArray.getJSONObject(i)
							.getString("address2"), jsonArray.getJSONObject(i)
							.getString("address3"), jsonArray.getJSONObject(i)
							.getString("address4"), jsonArray.getJSONObject(i)
							.getString("SERVICE_TYPE"), jsonArray
							.getJSONObject(i).getString("ACCOUNTNO"),
							jsonArray.getJSONObject(i).getString(
									"SHIPPING_ADDRESS_ID")));

					sectionItems.add(new SectionItem(jsonArray
							.getJSONObject(i).getString("name"), jsonArray
							.getJSONObject(i).getString("address1"), jsonArray
							.getJSONObject(i).getString("address2"), jsonArray
							.getJSONObject(i).getString("address3"), jsonArray
							.getJSONObject(i).getString("address4"), jsonArray
							.getJSONObject(i).getString("SERVICE_TYPE"),
							jsonArray.getJSONObject(i).getString("ACCOUNTNO"),
							jsonArray.getJSONObject(i).getString(
									"SHIPPING_ADDRESS_ID")));

					for (int j = 0; j < dummyData.size(); j++) {
						items.add(new EntryItem(dummyData.get(j)
								.getARTICLE_NAME(), dummyData.get(j)
								.getSAMPLE_NO(), dummyData.get(j).getImgUrl(),
								dummyData.get(j).getLEG_PANEL(), dummyData
										.get(j).getQTY(), dummyData.get(j)
										.getSHADE_NAME(), dummyData.get(j)
										.getFINISH_CONSTRUCTION(), dummyData
										.get(j).getWEIGHT(), dummyData.get(j)
										.getBLEND(), dummyData.get(j).getWEAVE(),
								dummyData.get(j).getCHEM_MECH_FINISH(),
								dummyData.get(j).getCUTABLEWIDTH(), dummyData
										.get(j).getDYEINGTYPE(), dummyData
										.get(j).getPRICE(), dummyData.get(j)
										.getUOM_LENGTH(), dummyData.get(j)
										.getINVENTERY_ITEM_ID(), dummyData
										.get(j).getINVENTERY_ITEM_DESC()));
					}

					// Every OrderModel receives the same sectionItems and dummyData list objects,
					// and sectionItems keeps growing as later addresses are added.
					orderObj.add(new OrderModel(sectionItems, dummyData));

				}

			} catch (JSONException e2) {
				e2.printStackTrace();
			}

			adapter = new AdapterCheckOutWithAddress(context, items, orderObj,
					new CheckoutWithAddressInterface() {

						@Override
						public void getItemsList(int position) {
							showAlertDialog(position);
						}
					});

			lv.setAdapter(adapter);
			adapter.notifyDataSetInvalidated();
			adapter.notifyDataSetChanged();

			btnCheckOut.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					goToReviewFragment();
				}
			});
		}

		return view;
	}

	/**
	 * Hides the keyboard using this fragment view's window token, so the view must still be
	 * attached.
	 */
	public void hideSoftKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) view
				.getContext().getSystemService(
						getActivity().INPUT_METHOD_SERVICE);

		IBinder binder = view.getWindowToken();
		inputManager.hideSoftInputFromWindow(binder,
				InputMethodManager.HIDE_NOT_ALWAYS);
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

	/**
	 * Clears dummyData because the next onCreateView appends the cursor rows to it again, then
	 * detaches the cached view from its parent container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		dummyData.clear();

		if (view != null) {
			ViewGroup parentViewGroup = (ViewGroup) view.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeAllViews();
			}
		}
	}

	/**
	 * Asks before deleting the row at position; only the in-memory items list changes, not the
	 * stored cart rows.
	 */
	private void showAlertDialog(final int position) {
		new AlertDialog.Builder(context)
				.setMessage("Do you want to delete this item?")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								Item item = items.get(position - 1);

								// If the row before is a header and the chosen row is last or
								// followed by another header, it is that address's only product,
								// so both are removed. Example: header at 4 and product at 5 in a
								// six-item list gives 6 <= 6, so index 5 then 4 go. Removing the
								// higher index first keeps position - 1 on the header.
								if (item.isSection()) {
									if (items.size() <= position + 1
											|| items.get(position + 1)
													.isSection()) {
										items.remove(position);
										items.remove(position - 1);
									} else {
										items.remove(position);
									}

								} else {
									items.remove(position);
								}
								adapter.notifyDataSetChanged();
								// check if size is zero then remove fragment
								if (items.size() <= 0) {
									onBackPressed();
									showToast("Cart is empty.");
								}
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	/**
	 * Confirmation for carts over the quantity limit; Yes continues to the same review step as the
	 * checkout button.
	 */
	private void showAlertDialog() {
		new AlertDialog.Builder(context)
				.setMessage("Cart order quantity has exceeded 10.")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								goToReviewFragment();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	/**
	 * Items reach ReviewFragment twice, through its constructor and as Gson JSON under the order
	 * key, alongside the comments text.
	 */
	private void goToReviewFragment() {
		// An empty list does not navigate and only shows the cart-empty toast.
		if (items.size() > 0) {
			hideSoftKeyboard();
			comments = "" + etComments.getText().toString();
			ReviewFragment reviewFragment = new ReviewFragment(items);
			Bundle bundle = new Bundle();
			bundle.putString("comments", comments);

			Gson gson = new Gson();

			String json = gson.toJson(items);
			bundle.putString("order", json);

			reviewFragment.setArguments(bundle);
			((TestActivity) getBaseActivity()).PushFragment(reviewFragment);
		} else {
			showToast("Cart is empty.");
		}
	}
}
