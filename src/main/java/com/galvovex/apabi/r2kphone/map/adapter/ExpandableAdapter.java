/*
 * Feeds an expandable list of libraries. Each group row shows a library's name and distance, and
 * its single child row shows details: address, opening time, phone, bus and a static map image.
 * Data comes in through addData. The location row and map image in child rows call onClick, which
 * opens BaiduMapActivity for the library set through setSelectLibrary. Both view methods reuse
 * inflated rows through holder objects stored as view tags.
 */
package com.galvovex.apabi.r2kphone.map.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kphone.BaiduMapActivity;
import com.galvovex.apabi.r2kphone.model.Library;
import com.galvovex.apabi.r2kphone.utils.ActivityAnimation;
import com.galvovex.apabi.r2kphone.utils.ToastUtils;
import com.galvovex.apabi.r2kphone.wuxi.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener{
	/**
	 * Set by addData. Only getGroupCount tolerates null, so the other methods need data before the
	 * list asks for views.
	 */
	private List<Library> libs;
	 private BitmapUtils bitmapUtils;
	 /**
	  * Library that the map screen opens on. It stays null until setSelectLibrary is called, and
	  * clicks before then show a wait toast instead.
	  */
	 private Library selectedLibrary;
	 Activity activity;
	 public ExpandableAdapter(Activity activity) {
			this.activity=activity;
			bitmapUtils = new BitmapUtils(activity.getApplicationContext());
			// RGB_565 uses two bytes per pixel instead of four, which keeps the map thumbnails
			// light.
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each group has exactly one child, so the child is the group's library itself and
		// childPosition is ignored.
		return libs.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView==null) {
			convertView=activity.getLayoutInflater().inflate(R.layout.item_child,null);
			
			childViewHolder=new ChildViewHolder();
			
			childViewHolder.location_layout=(LinearLayout) convertView.findViewById(R.id.location_layout);
			childViewHolder.address_layout=(LinearLayout) convertView.findViewById(R.id.address_layout);
			childViewHolder.opentime_layout=(LinearLayout) convertView.findViewById(R.id.open_time_layout);
			childViewHolder.bus_layout=(LinearLayout) convertView.findViewById(R.id.bus_layout);
			childViewHolder.phone_layout=(LinearLayout) convertView.findViewById(R.id.phone_layout);
			
			childViewHolder.map=(ImageView) convertView.findViewById(R.id.map);
			childViewHolder.bus=(TextView) convertView.findViewById(R.id.bus);
			childViewHolder.phone=(TextView) convertView.findViewById(R.id.phone);
			childViewHolder.open_time=(TextView) convertView.findViewById(R.id.open_time);
			childViewHolder.address=(TextView) convertView.findViewById(R.id.address);
			// Listeners are attached once, when the row is inflated. Recycled rows keep them, and
			// onClick tells the two views apart by id.
			childViewHolder.location_layout.setOnClickListener(this);
			childViewHolder.map.setOnClickListener(this);
			convertView.setTag(childViewHolder);
		}else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
			
		}
		// A latitude and longitude that are both zero count as no known position, so the map and
		// location row are hidden. Every block below sets visibility both ways because a recycled
		// row keeps the state of the library it showed before.
		if (libs.get(groupPosition).getLatitude()==0&&libs.get(groupPosition).getLongitude()==0) {
			childViewHolder.location_layout.setVisibility(View.GONE);
			childViewHolder.map.setVisibility(View.GONE);
		}else{
			childViewHolder.location_layout.setVisibility(View.VISIBLE);
			childViewHolder.map.setVisibility(View.VISIBLE);
			bitmapUtils.display(childViewHolder.map, getMapUrl(groupPosition));
		}
		
		if (libs.get(groupPosition).getAddress()==null||libs.get(groupPosition).getAddress().length()==0) {
			childViewHolder.address_layout.setVisibility(View.GONE);
		}
		else {
			childViewHolder.address_layout.setVisibility(View.VISIBLE);
			childViewHolder.address.setText(libs.get(groupPosition).getAddress());
		}
		
		if (libs.get(groupPosition).getOpenTime()==null||libs.get(groupPosition).getOpenTime().length()==0) {
			childViewHolder.opentime_layout.setVisibility(View.GONE);
		}
		else {
			childViewHolder.opentime_layout.setVisibility(View.VISIBLE);
			childViewHolder.open_time.setText(libs.get(groupPosition).getOpenTime());
		}
		
		if (libs.get(groupPosition).getPhone()==null||libs.get(groupPosition).getPhone().length()==0) {
			childViewHolder.phone_layout.setVisibility(View.GONE);
		}
		else {
			childViewHolder.phone_layout.setVisibility(View.VISIBLE);
			childViewHolder.phone.setText(libs.get(groupPosition).getPhone());
		}
		if (libs.get(groupPosition).getBus()==null||libs.get(groupPosition).getBus().length()==0) {
			childViewHolder.bus_layout.setVisibility(View.GONE);
		}
		else {
			childViewHolder.bus_layout.setVisibility(View.VISIBLE);
			childViewHolder.bus.setText(libs.get(groupPosition).getBus());
		}
		return convertView;
	}

	/**
	 * Builds a static map image URL with the centre and marker both at the library, longitude
	 * first: longitude 120.3 and latitude 31.5 give center=120.3,31.5. The base address can be
	 * overridden by the r2k.server system property.
	 */
	private String getMapUrl(int groupPosition) {
		Double latitude = libs.get(groupPosition).getLatitude();
		Double  longitude = libs.get(groupPosition).getLongitude();
		return System.getProperty("r2k.server", "http://api.map.baidu.com/")+"staticimage?center="+longitude+","+latitude+"&width=400&height=100&zoom=16&markers="+longitude+","+latitude;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return libs.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Null data gives an empty list rather than a failure.
		return libs==null? 0 : libs.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View converView, ViewGroup parent) {
		GroupViewHolder holder;
		if (converView==null) {
			holder=new GroupViewHolder();

			converView=activity.getLayoutInflater().inflate(R.layout.item_group,parent,false);
			
			
			holder.lib_name=(TextView) converView.findViewById(R.id.lib_name);
			holder.lib_distance=(TextView) converView.findViewById(R.id.lib_distance);
			holder.lib_img=(ImageView) converView.findViewById(R.id.lib_img);
			converView.setTag(holder);
		} else {
			holder = (GroupViewHolder) converView.getTag();
		}
		
		String distance = null;
		// Distances of 1000 or more switch to kilometres, so 1234 becomes "1.234公里" while 850
		// stays "850米".
		if (libs.get(groupPosition).getDiatance()>=1000) {
			// metres below the kilometre are shown as three decimal digits
			distance=libs.get(groupPosition).getDiatance()/1000+"."+String.format("%03d", libs.get(groupPosition).getDiatance()%1000)+"公里";
		}else{
			distance=libs.get(groupPosition).getDiatance()+"米";
		}
		// i marks the end of the number, just before the two-character or one-character unit.
		// "1.234公里" has length 7, so i is 5; "850米" has length 4, so i is 3.
		int i = 0;
		if (distance.contains("公里")) {
			i=distance.length()-2;
		}else if (distance.contains("米")) {
			i=distance.length()-1;
		}
		// The first group's text gets a four-character prefix naming it the nearest, so the span
		// moves by four to still cover just the number.
		if (groupPosition==0) {
			String mString = "离您最近"+distance;
			holder.lib_distance.setText(changeTextColor(mString, 4, i+4));
		}
		else {
			holder.lib_distance.setText(changeTextColor(distance, 0, i));
		}
		holder.lib_name.setText(libs.get(groupPosition).getName());
		if (isExpanded) {
			holder.lib_img.setImageResource(R.drawable.icon_up);
		}else {
			holder.lib_img.setImageResource(R.drawable.icon_down);
		}
		return converView;
	}
	
	/**
	 * Colours the characters from start up to end (exclusive) orange. With
	 * SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later at either edge is not coloured.
	 */
	public SpannableStringBuilder changeTextColor(String msg,int start,int end){  
		SpannableStringBuilder builder = new SpannableStringBuilder(msg);
		ForegroundColorSpan highlightSpan = new ForegroundColorSpan(Color.rgb(252, 143, 2));  
		builder.setSpan(highlightSpan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	} 

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder{
		private TextView lib_name;
		private TextView lib_distance;
		private ImageView lib_img;
	}
	
	class ChildViewHolder{
		private ImageView map;
		private LinearLayout address_layout;
		private LinearLayout phone_layout;
		private LinearLayout bus_layout;
		private LinearLayout opentime_layout;
		private LinearLayout location_layout;
		private TextView address;
		private TextView open_time;
		private TextView bus;
		private TextView phone;
	}

	/**
	 * Stores the caller's list as it is. The adapter does not call notifyDataSetChanged itself.
	 */
	public void addData(List<Library> data){
		this.libs=data;
	}
	
	/**
	 * Opens the map screen for selectedLibrary, passing its coordinates and name as the selectLat,
	 * selectLon and libraryname extras, then runs the stack transition. With no selection it only
	 * shows a toast asking the user to wait while location finishes.
	 */
	private void gotoBaiDuMap(){
		if (selectedLibrary==null) {
			ToastUtils.toastShow(activity, "正在定位获取距离，请稍后。。。");
		}else {
		Intent mapIntent = new Intent(activity,BaiduMapActivity.class);
		mapIntent.putExtra("selectLat",selectedLibrary.getLatitude());
		mapIntent.putExtra("selectLon", selectedLibrary.getLongitude());
		mapIntent.putExtra("libraryname", selectedLibrary.getName());
		activity.startActivity(mapIntent);
		ActivityAnimation.stackAnimation(activity);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Both clickable views lead to the same map screen.
		switch (v.getId()) {
		case R.id.location_layout:
			gotoBaiDuMap();
			break;

		case R.id.map:
			gotoBaiDuMap();
			break;
		}
	} 
	
	/**
	 * Sets the library that a click on any child's location row or map opens.
	 */
	public void setSelectLibrary(Library library) {
		selectedLibrary=library;
	}
}
