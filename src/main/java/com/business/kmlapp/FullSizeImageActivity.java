/*
 * Shows one image from the "image_url" intent extra in a zoomable TouchImageView. The image is
 * downloaded on an AsyncTask background thread while a progress dialog is shown, then set on the
 * view. If the extra is the text "null", a placeholder drawable is shown instead. If there is no
 * connection, only a toast is shown. The cancel image closes the screen.
 */
package com.business.kmlapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.internet.InternetConnectionDetector;
import com.calmeno.kml.R;
import com.utils.Constants;
import com.utils.KMLAnalytics;
import com.utils.TouchImageView;
import com.widget.MyProgressDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FullSizeImageActivity extends Activity {
	private MyProgressDialog mDialog;
	TouchImageView gestureImageView;
	private ImageView imgCancel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		KMLAnalytics.screenTracking(this,Constants.FULL_SIZE_IMAGE_ACTIVITY);
		setContentView(R.layout.activity_full_size_image);
		// getStringExtra returns null when the extra is missing, which would make the
		// equalsIgnoreCase call below throw, so callers must always supply it.
		String imageUrl = getIntent().getStringExtra("image_url");
		gestureImageView = (TouchImageView) findViewById(R.id.imageView420);
		imgCancel = (ImageView) findViewById(R.id.img_cancel_full_screen);
		InternetConnectionDetector detector = new InternetConnectionDetector(this);
		mDialog = new MyProgressDialog(this);
		// Compares against the literal word null in any letter case, not a null reference.
		if(!imageUrl.equalsIgnoreCase("null")){
			if(detector.isConnected())
				new DownloadImage().execute(imageUrl);
			else
				showToast("Check your internet connection.");
		}else
			gestureImageView.setImageResource(R.drawable.main_placeholder_h);
		imgCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Returns null when any exception occurs, and also when BitmapFactory cannot decode the
	 * stream.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap returned_bitmap = null;
        /* Downloading the image*/
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			returned_bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
        /* Return the downloaded bitmap*/
		return returned_bitmap;
	}

	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog.showDialog();

		}

		@Override
		protected Bitmap doInBackground(String... URL) {
			String imageURL = URL[0];
			Bitmap bitmap = null;
			try {
				bitmap = getBitmapFromURL(imageURL);
			} catch (Exception e) {

			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mDialog.hideDialog();
			// A null result clears the image view rather than showing the placeholder.
			gestureImageView.setImageBitmap(result);
		}
	}

}
