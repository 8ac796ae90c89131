package com.belbera.ismart.config;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Camera scan of a device's QR code. The code holds "x#DID", optionally followed by "#CODE" (the
 * device key); the save form RemoteInputConfig gets it as "result" and the key as "code".
 */
public class QrcodeScan extends AddDeviceActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan);
		TextView toolbar_title = (TextView) findViewById(R.id.toolbaridd);
		toolbar_title.setText(R.string.qrcode_title);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The surface survives a pause that leaves the window visible, so no surfaceCreated follows.
		if (holder != null) {
			startCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		stopCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (holder != null) {
				startCamera();
			}
		} else {
			finish();
		}
	}

	private void startCamera() {
		if (camera != null || isFinishing()) {
			return;
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
			return;
		}
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			stopCamera();
			ToastUtils.showToastShortOnce(getApplicationContext(), R.string.qrcode_no_camera);
			finish();
		}
	}

	private void stopCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Each preview frame is decoded; the first code whose second "#" part is a DID opens the save
	 * form, and every other frame is ignored.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		String result = decode(data, size.width, size.height);
		if (result == null) {
			return;
		}
		String[] result_msg = result.split("#");
		// The form reads the DID after the first '#', and its third character for the device kind.
		if (result_msg.length < 2 || result_msg[1].length() < 3) {
			return;
		}
		stopCamera();
		Intent intent = new Intent(this, RemoteInputConfig.class);
		intent.putExtra("result", result);
		if (result_msg.length > 2) {
			intent.putExtra("code", result_msg[2]);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Reads a QR code from one preview frame (NV21: its first width*height bytes are the luminance).
	 * Returns the code's text, or null when the frame holds none.
	 */
	public static String decode(byte[] data, int width, int height) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
