/*
 * A subclass of the ZXing CaptureActivity that adds nothing of its own.
 */
package com.business.kmlapp;

import com.journeyapps.barcodescanner.CaptureActivity;

public class ZxingCameraPortrait extends CaptureActivity {
}
