/*
 * Lists a user's shipping addresses, each with a switch, and deletes one on long press after a
 * confirmation dialog. Selection lives on each AddressModel through setSelected and isSelected, so
 * a recycled row restores its switch from its model. A separate list collects the selected models
 * and is handed to MultiAddressInterface after every switch change. Deletion sends a GET with the
 * address id through the app's Volley queue and, on status 1, removes the model from both lists
 * and refreshes the rows.
 */
package com.adapter;

import com.utils.Constants;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.interfaces.MultiAddressInterface;
import com.calmeno.kml.R;
import com.manager.KMLPreferenceManager;
import com.model.AddressModel;
import com.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAddressAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private ArrayList<AddressModel> arrayList   = new ArrayList<>();
    /**
     * Holds the selected models in the order they were switched on; the contains check when adding
     * keeps one entry per model.
     */
    private ArrayList<AddressModel> dummyList   = new ArrayList<>();
    private Context mContext;
    private MultiAddressInterface multiAddressInterface;
    private MyProgressDialog mDialog;
    private KMLPreferenceManager preferenceManager;

    /**
     * The caller's list is kept by reference, so deleting an address here also removes it from the
     * caller's list.
     */
    public MultiAddressAdapter(Context context, ArrayList<AddressModel> arrayList, MultiAddressInterface addressInterface) {
        this.arrayList              = arrayList;
        mContext                    = context;
        multiAddressInterface       = addressInterface;
        mDialog                     = new MyProgressDialog(mContext);
        inflater                    = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferenceManager           = KMLPreferenceManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the AddressModel.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        /**
         * tv1 to tv8 show address1, name, address2, address3, address4, service type, account
         * number and address5, in that order.
         */
        TextView                tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
        NetworkImageView        img;
        SwitchCompat            switchCompat;
    }

    /* This method for creating and showing rows on listView. */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView                 = inflater.inflate(R.layout.multi_address_list_item, null);
            holder                      = new Holder();
            holder.tv1                  = (TextView)convertView.findViewById(R.id.txt_ma_address1);
            holder.tv2                  = (TextView)convertView.findViewById(R.id.txt_ma_name);
            holder.tv3                  = (TextView)convertView.findViewById(R.id.txt_ma_address2);
            holder.tv4                  = (TextView)convertView.findViewById(R.id.txt_ma_address3);
            holder.tv5                  = (TextView)convertView.findViewById(R.id.txt_ma_address4);
            holder.tv6                  = (TextView)convertView.findViewById(R.id.txt_ma_service_type);
            holder.tv7                  = (TextView)convertView.findViewById(R.id.txt_ma_account_num);
            holder.tv8                  = (TextView)convertView.findViewById(R.id.txt_ma_address5);
            holder.switchCompat         = (SwitchCompat)convertView.findViewById(R.id.switch_multi_address);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv1.setText(arrayList.get(position).getAddress1());
        holder.tv2.setText(arrayList.get(position).getName());
        holder.tv3.setText(arrayList.get(position).getAddress2());
        // An empty address3 hides its line, and a shown line is made visible again when the row is
        // recycled; getAddress3 must not return null here.
        if(arrayList.get(position).getAddress3().equals("")){
            holder.tv4.setVisibility(View.GONE);
        }else {
            holder.tv4.setVisibility(View.VISIBLE);
            holder.tv4.setText(arrayList.get(position).getAddress3());
        }
        holder.tv5.setText(arrayList.get(position).getAddress4());
        holder.tv6.setText(arrayList.get(position).getSERVICE_TYPE());
        holder.tv7.setText(arrayList.get(position).getACCOUNTNO());
        holder.tv8.setText(arrayList.get(position).getAddress5());

        // Returns false, so the long press is not consumed and other long-click handling may still
        // run.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return false;
            }
        });

        // The listener is set before the tag and checked state below, so a setChecked that changes
        // the state while rebinding calls it for the new position.
        holder.switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // The tag holds the position set during the latest bind, the same value as the
                    // captured position.
                    int           getPosition   = (Integer) compoundButton.getTag();
                    arrayList.get(getPosition).setSelected(compoundButton.isChecked());
                    // Adds the model only once, e.g. switching the same row on twice leaves one
                    // entry.
                    if (!dummyList.contains(arrayList.get(position))) {
                        dummyList.add(arrayList.get(position));
                    }
                }else{
                    // When a recycled row is rebound to an unselected address, setChecked(false)
                    // lands here; isSelected is false, so nothing is removed.
                    int           getPosition   = (Integer) compoundButton.getTag();
                    // Only addresses marked selected are removed, and the mark is cleared so that
                    // binding the row again does not switch it back on.
                    if (arrayList.get(getPosition).isSelected())
                    dummyList.remove(arrayList.get(position));
                    arrayList.get(getPosition).setSelected(false);
                }
                // The callback gets the same list instance each time, so it sees every later
                // change made to it.
                multiAddressInterface.getSelectedAddresses(dummyList);
            }
        });
        // The tag must be set before setChecked, because setChecked can fire the listener above,
        // which reads the tag.
        holder.switchCompat.setTag(position);
        // CompoundButton calls the listener only when the state actually changes, so rebinding a
        // row to an address with the same selection state is silent.
        holder.switchCompat.setChecked(arrayList.get(position).isSelected());

        return convertView;
    }

    /* This method used to show dialog to delete address. */
    public void showDeleteDialog(final int p) {
        // Choosing No only dismisses the dialog; only Yes calls deleteAddress with the
        // long-pressed position.
        new AlertDialog.Builder(mContext)
                .setMessage("Do you want to delete this address?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteAddress(p);
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .show()
        ;
    }

    /* This method is to deleting an address of  user. */
    private void deleteAddress(final int p) {
        mDialog.showDialog();
        // A GET with the address id in the query string; p is the position captured when the row
        // was long-pressed.
        StringRequest postRequest = new StringRequest(Request.Method.GET, Constants.baseUrl + "user/delete_shipping_address?SHIPPING_ADDRESS_ID=" + arrayList.get(p).getSHIPPING_ADDRESS_ID(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is hidden before parsing, so the catch only repeats the
                            // hide.
                            mDialog.hideDialog();
                            JSONObject jsonObject   = new JSONObject(response);
                            int status              = jsonObject.getInt("status");
                            // Any status other than 1 does nothing beyond closing the dialog, with
                            // no message to the user.
                            if (status == 1) {
                                // remove(p) returns the removed model, which is then dropped from
                                // the selected list if it is there; later positions shift down by
                                // one.
                                dummyList.remove(arrayList.remove(p));
                                notifyDataSetChanged();
                                notifyDataSetInvalidated();
                                // After the last address is deleted, a toast reports the empty
                                // list.
                                if(arrayList.size()==0){
                                    showToast("Address list is empty.");
                                }
                            }
                        } catch (JSONException e) {
                            mDialog.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the dialog, with no message to the user.
                        mDialog.hideDialog();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The stored access token goes in the X-API-KEY header, as in the other requests.
                headers.put("X-API-KEY", preferenceManager.getUserRecord("ACCESS_TOKEN"));
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(postRequest);
    }

    /* This method is used to show a short toast. */
    private void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
