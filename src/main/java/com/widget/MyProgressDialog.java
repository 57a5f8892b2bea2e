package com.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.calmeno.kml.R;

/**
 * Shows a custom progress layout in a plain Dialog.
 */
public class MyProgressDialog {

    private ProgressDialog pDialog;
    private Context mContext;
    private Dialog builder;

    public MyProgressDialog(Context context) {
        this.mContext = context;
        // pDialog is created here but the dialog shown below is the separate builder Dialog.
        pDialog = new ProgressDialog(this.mContext);
    }

    /**
     * Shows a non-cancelable dialog with the custom progress layout.
     */
    public Dialog showDialog() {

        // Each call makes a new Dialog and replaces the stored one, so an earlier dialog still on
        // screen is hidden first; hideDialog could not reach it afterwards.
        hideDialog();
        builder = new Dialog(this.mContext, R.style.ProgressDialogFragment);
        View progressDialogview = View.inflate(this.mContext, R.layout.custom_progress_dialog, null);
        builder.setCancelable(false);
        builder.setContentView(progressDialogview);
        builder.show();
        return builder;
    }

    /**
     * Hides the progress dialog
     */
    public void hideDialog() {
        // Safe to call when nothing was shown or the dialog is already gone.
        if (builder != null && builder.isShowing())
            builder.dismiss();
    }
}
