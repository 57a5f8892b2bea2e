/*
 * Binds a list of address models to list rows and deletes entries on the server on request.
 * getView reuses each row's child views through a Holder stored as the row's tag, and shows the
 * tick image only for models whose isVisible() is true. showDeleteDialog asks for confirmation,
 * and deleteAddress then sends a GET request carrying the address id and the stored access token.
 * When the JSON reply has status 1, the entry is removed from the same list object the caller
 * passed in, and the adapter is notified. A progress dialog is shown for the request and hidden on
 * a reply, a parse failure or a network error.
 */
package com.adapter;

import com.utils.Constants;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.interfaces.SingleAddressInterface;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.AddressModel;
import com.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleAddressAdapter extends BaseAdapter {
    SingleAddressInterface addressInterface;
    MyProgressDialog mDialog;
    Context mContext;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with an inflater
     * from its own context.
     */
    private static LayoutInflater inflater = null;
    /**
     * This empty list is replaced by the constructor argument, so the adapter and its caller hold
     * the same list object.
     */
    ArrayList<AddressModel> arrayList = new ArrayList<AddressModel>();
    private KMLPreferenceManager preferenceManager;
    public SingleAddressAdapter(Context mContext, ArrayList<AddressModel> arrayList,SingleAddressInterface addressInterface) {
        this.arrayList = arrayList;
        this.addressInterface = addressInterface;
        this.mContext = mContext;
        mDialog = new MyProgressDialog(mContext);
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferenceManager = KMLPreferenceManager.getInstance(mContext);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the AddressModel, so callers wanting the model must
        // index arrayList themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7,tv8;
        NetworkImageView img;
        ImageView imgTick;
        RelativeLayout rootRelativeLayout1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Inflated with no parent, so layout params from the XML root are not applied against
            // the list view.
            convertView = inflater.inflate(R.layout.single_address_list_item, null);
            holder = new Holder();
            holder.tv1 = (TextView) convertView.findViewById(R.id.txt_sa_address1);
            holder.tv2 = (TextView) convertView.findViewById(R.id.txt_sa_name);
            holder.tv3 = (TextView) convertView.findViewById(R.id.txt_sa_address2);
            holder.tv4 = (TextView) convertView.findViewById(R.id.txt_sa_address3);
            holder.tv5 = (TextView) convertView.findViewById(R.id.txt_sa_address4);
            holder.tv6 = (TextView) convertView.findViewById(R.id.txt_sa_service_type);
            holder.tv7 = (TextView) convertView.findViewById(R.id.txt_sa_account_num);
            holder.tv8 = (TextView) convertView.findViewById(R.id.txt_sa_address5);
            holder.imgTick = (ImageView) convertView.findViewById(R.id.img_single_address);
            holder.rootRelativeLayout1 = (RelativeLayout) convertView.findViewById(R.id.rootRelativeLayout1);
            convertView.setTag(holder);
        } else
            holder = (Holder) convertView.getTag();

        // The holder is attached to the inner layout as well as the row, so code holding only that
        // layout can reach the row's views.
        holder.rootRelativeLayout1.setTag(holder);
        // Each getter result has toString() called on it, so a null field in the model throws
        // NullPointerException here.
        holder.tv1.setText(arrayList.get(position).getAddress1().toString());
        holder.tv2.setText(arrayList.get(position).getName().toString());
        holder.tv3.setText(arrayList.get(position).getAddress2().toString());
        // An empty third address line collapses its view with GONE, so no blank gap is left in the
        // row.
        if(arrayList.get(position).getAddress3().toString().equals("")) {
            holder.tv4.setVisibility(View.GONE);
        }else {
            // recycled rows may have hidden this view for an earlier item
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText(arrayList.get(position).getAddress3().toString());
        }
        holder.tv5.setText(arrayList.get(position).getAddress4().toString());
        holder.tv6.setText(arrayList.get(position).getSERVICE_TYPE().toString());
        holder.tv7.setText(arrayList.get(position).getACCOUNTNO().toString());
        holder.tv8.setText(arrayList.get(position).getAddress5().toString());
        // INVISIBLE rather than GONE keeps the tick's space, so row layout does not shift between
        // selected and unselected rows.
        if (arrayList.get(position).isVisible())
            holder.imgTick.setVisibility(View.VISIBLE);
        else
            holder.imgTick.setVisibility(View.INVISIBLE);
        return convertView;
    }
    /**
     * The position is fixed when the dialog opens and is used again when Yes is pressed; No only
     * closes the dialog.
     */
    public void showDeleteDialog(final  int position){
        new AlertDialog.Builder(mContext)
                .setMessage("Do you want to delete this address?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAddress(position);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    private void deleteAddress(final int position) {
        mDialog.showDialog();
        // The id is appended to the query string as is, with no encoding, and the request is a GET
        // despite the variable name.
        StringRequest postRequest = new StringRequest(Request.Method.GET,Constants.baseUrl + "user/delete_shipping_address?SHIPPING_ADDRESS_ID="+arrayList.get(position).getSHIPPING_ADDRESS_ID(),
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mDialog.hideDialog();
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            // Any status other than 1 leaves the list unchanged and shows nothing
                            // to the user.
                            if(status==1){
                                // Removes by the index captured when the dialog was shown, which
                                // also shrinks the caller's list because it is the same object.
                                arrayList.remove(position);
                                notifyDataSetChanged();
                                notifyDataSetInvalidated();
                                if(arrayList.size()==0){
                                    showToast("Address list is empty.");
                                }
                            }

                        } catch (JSONException e) {
                            // A reply that is not valid JSON only closes the progress dialog, with
                            // no message to the user.
                            mDialog.hideDialog();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mDialog.hideDialog();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The key header value is read from preferences under ACCESS_TOKEN on each
                // request.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }



        };
        // Volley delivers the listener callbacks on the main thread, so the list and views can be
        // changed directly inside them.
        AppController.getInstance().addToRequestQueue(postRequest);
    }


    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
