/*
 * Shows a grid of button template images and returns the tapped one to its caller. The result
 * carries the image at that position, the image at the same position in the learned array and an
 * isRF flag, with result code 1, and then the screen finishes. The grid's adapter reads the same
 * drawables array that the click handler indexes.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.common.BaseActivity;

public class TemplateLibActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private GridView gv_drawables;
	/**
	 * Both arrays hold 25 entries and are parallel: index i in one pairs with index i in the
	 * other, so any change must keep them aligned. The last seven entries, indices 18 to 24, are
	 * the rf_ images.
	 */
	private int[] drawables = new int[] { R.drawable.cooling3,
			R.drawable.heating3, R.drawable.dehumidification3,
			R.drawable.ventilation3, R.drawable.go_back3, R.drawable.next3,
			R.drawable.audio_more3, R.drawable.stop3, R.drawable.previous3,
			R.drawable.loop3, R.drawable.set3, R.drawable.mute3,
			R.drawable.button_add3, R.drawable.button_down3,
			R.drawable.num_key3, R.drawable.button_sub3, R.drawable.button_up3,
			R.drawable.button3, R.drawable.rf_on2, R.drawable.rf_off2,
			R.drawable.rf_a2, R.drawable.rf_b2, R.drawable.rf_c2,
			R.drawable.rf_d2, R.drawable.rf_e2 };
	private int[] drawables_learned = new int[] { R.drawable.cooling1,
			R.drawable.heating1, R.drawable.dehumidification1,
			R.drawable.ventilation1, R.drawable.go_back1, R.drawable.next1,
			R.drawable.audio_more1, R.drawable.stop1, R.drawable.previous1,
			R.drawable.loop1, R.drawable.set1, R.drawable.mute1,
			R.drawable.button_add1, R.drawable.button_down1,
			R.drawable.num_key1, R.drawable.button_sub1, R.drawable.button_up1,
			R.drawable.button1, R.drawable.rf_on1, R.drawable.rf_off1,
			R.drawable.rf_a1, R.drawable.rf_b1, R.drawable.rf_c1,
			R.drawable.rf_d1, R.drawable.rf_e1 };
	/**
	 * This is 1 rather than RESULT_OK, because SaveCustomKeyActivity only accepts result code 1.
	 */
	private static final int resultCode = 1;

	@Override
	public int setLayoutID() {
		return R.layout.acitivty_templatelib;
	}

	@Override
	public void findViews() {
		gv_drawables = (GridView) findViewById(R.id.gv_drawables);
		TextView toolbaridd = (TextView) findViewById(R.id.toolbaridd);
		toolbaridd.setText("Template Library");
	}

	@Override
	public void setListeners() {
		gv_drawables.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		gv_drawables.setAdapter(new TemplateAdapter());
	}

	public void go_back(View v) {
		finish();
	}

	/**
	 * Caches the item's ImageView on a recycled row so that getView skips findViewById on reuse.
	 */
	private class ViewHolder {
		private ImageView iv_item;
	}

	private class TemplateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return drawables.length;
		}

		@Override
		public Object getItem(int position) {
			return drawables[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The row is inflated against parent without attaching it, because GridView adds
				// it itself.
				convertView = LayoutInflater.from(TemplateLibActivity.this)
						.inflate(R.layout.simple_imageview, parent, false);
				holder = new ViewHolder();
				holder.iv_item = (ImageView) convertView
						.findViewById(R.id.iv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.iv_item.setImageResource(drawables[position]);
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra("template", drawables[position]);
		data.putExtra("template_learned", drawables_learned[position]);
		// Position 18 (rf_on2) returns template rf_on2, learned rf_on1 and isRF 1; position 17
		// (button3) returns isRF 0.
		data.putExtra("isRF", position>17?1:0);
		setResult(resultCode, data);
		finish();
	}
}
