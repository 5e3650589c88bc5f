/*
 * Fills each sliding-menu row from two sources: the title list kept by the R2KCKCommonAdapter
 * base, and the icon array, which is read by the same position. Each row view stores a ViewHolder
 * in its tag, so a reused view skips inflation and the findViewById lookups.
 */
package com.galvovex.apabi.r2kClient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.list.paper.R2KCKCommonAdapter;
import com.galvovex.apabi.r2kutils.ImageUtils;

import java.util.Arrays;

/**
 * 侧滑菜单列表：每项显示菜单标题和菜单目录中的图标
 */
public class R2KCKMenuAdapter extends R2KCKCommonAdapter<String, Object> {
	private String[] icon;
	private Activity activity;

	public R2KCKMenuAdapter(String[] title, String[] icon, Activity activity) {
		// Arrays.asList wraps the title array without copying it, and the base adapter receives
		// that fixed-size list.
		super(activity, Arrays.asList(title));
		this.icon = icon;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.slidingmenu_listview_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
			viewHolder.item_tv = (TextView) convertView.findViewById(R.id.item_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.item_tv.setText(list.get(position));
		// 图标数组比标题数组多一项（最后一项为空）
		if (icon != null && position < icon.length) {
			viewHolder.item_img.setImageBitmap(ImageUtils.readBitmap(icon[position]));
		}
		return convertView;
	}

	/**
	 * Caches the row's two child views so getView does not look them up again when it rebinds a
	 * reused view.
	 */
	class ViewHolder {
		public TextView item_tv;
		public ImageView item_img;
	}
}
