/*
 * Shows one tile per element of mList, with a picture and a name, and leaves the learned state and
 * the label to subclasses through isLearn and getName. getView reuses recycled row views through a
 * ViewHolder kept in the view's tag, so each call only rebinds the picture and text for its
 * position. The list reference is stored without copying, so callers change that same list and
 * then call notifyDataSetChanged.
 */
package com.belbera.ismart.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.R;

import java.util.List;

/**
 * Grid of remote keys (picture + name) over a list that the screen refills in place. A key shows
 * blue when learned and grey when not, unless a subclass picks its picture.
 */
abstract class KeyGridAdapter<T> extends BaseAdapter {
	protected Context mContext;
	/**
	 * The caller's own list object; edits made to it appear only after notifyDataSetChanged.
	 */
	protected List<T> mList;

	KeyGridAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	abstract boolean isLearn(T key);

	abstract String getName(T key);

	/**
	 * Subclasses may override this to choose a picture by position; for example, CustomkeyAdapter
	 * returns the add tile for position 0.
	 */
	int getImage(int position) {
		return isLearn(mList.get(position)) ? R.drawable.button1 : R.drawable.button3;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh row is inflated and has its child views looked up; a recycled row already
		// carries its ViewHolder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remote_key, parent, false);
			holder = new ViewHolder();
			holder.key_iv = (ImageView) convertView.findViewById(R.id.iv_key);
			holder.name_tv = (TextView) convertView.findViewById(R.id.tv_key_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.key_iv.setBackgroundResource(getImage(position));
		holder.name_tv.setText(getName(mList.get(position)));
		return convertView;
	}

	private static class ViewHolder {
		ImageView key_iv;
		TextView name_tv;
	}
}
