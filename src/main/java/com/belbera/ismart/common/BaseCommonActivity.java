package com.belbera.ismart.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.belbera.ismart.constant.Constant;

/**
 * Base of the app's screens: records the screen size that dialogs and grids size themselves from.
 */
public class BaseCommonActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constant.SCREEN_WIDTH = dm.widthPixels;
		Constant.SCREEN_HEIGHT = dm.heightPixels;
		Constant.density = dm.density;
	}
}
