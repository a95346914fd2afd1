/*
 * Stand-in for the zbar QR scanner screen base (a camera device): there is no camera here, so
 * scanPicture(Bitmap) takes a picture in place of a camera frame, decodes a QR code in it with ZXing
 * core and calls handleResult with the text, once until restart(). The torch is a plain on/off state.
 */
package com.zbar.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback {
	protected ImageView mQrLineView;
	protected RelativeLayout mContainer;
	protected RelativeLayout mCropLayout;

	private boolean decoding;
	private boolean lightOn;

	/** Called with the decoded text. */
	public abstract void handleResult(String data);

	/** Starts decoding (the real one also opens the camera preview). */
	protected void init() {
		decoding = true;
	}

	/** Resumes decoding after a result. */
	protected void restart() {
		decoding = true;
	}

	/** Turns the torch on or off. */
	protected void light() {
		lightOn = !lightOn;
	}

	public boolean isLightOn() {
		return lightOn;
	}

	/** Takes the picture as the camera frame: a QR code in it is handed to handleResult. */
	public void scanPicture(Bitmap picture) {
		if (!decoding) {
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		String text;
		try {
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return;
		}
		decoding = false;
		handleResult(text);
	}

	// No camera preview to open, size or close.

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
