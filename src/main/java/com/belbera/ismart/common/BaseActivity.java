package com.belbera.ismart.common;

import android.os.Bundle;
import android.view.Window;

public abstract class BaseActivity extends BaseCommonActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		// The hooks run in a fixed order: layout, findViews, setListeners, init. So init can rely
		// on the views and listeners being in place.
		this.setContentView(setLayoutID());
		findViews();
		setListeners();
		init();
	}

	/**
	 * getting the viewId of this activity
	 * 
	 * @return the viewId
	 */
	public abstract int setLayoutID();

	/**
	 * initializing the UI
	 */
	public abstract void findViews();

	/**
	 * initializing the listeners
	 */
	public abstract void setListeners();
	
	public abstract void init();
	


}
