/*
 * Supplies the items of a selector for annotation colours or line widths. In initialize, the
 * constructor's adapterType picks one pair of parallel arrays: intResId holds each item's label
 * string id, and intResValue holds the matching value at the same index. getCount and getItem read
 * the values, while getView shows the labels and styles the last item apart. Any type other than 1
 * to 4 leaves both arrays null.
 */
package com.galvovex.apabi.r2kClient.reading.book;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;

public class R2KCKColorAdapter extends BaseAdapter {
	
	private Context mContext;		//临时存取context
	private int[] intResId = null;
	/**
	 * Colour resource ids for the three colour types, and the plain numbers 1 to 10 and 15 for the
	 * width type.
	 */
	private int[] intResValue = null;
	/**
	 * Stored as the row's tag; along with the child views it keeps the text params and both image
	 * visibilities as inflated, for getView to restore.
	 */
	private class ItemHolder{
		TextView mTextView;
		ImageView mImageView;
		ImageView mRightImageView;
		ViewGroup.LayoutParams mTextParams;
		int mImageVisibility;
		int mRightImageVisibility;
	}
	
	int mGalleryRightItemBackground;
	int mGalleryMidItemBackground;
	
	private int mAdapterType;
	
	/**
	 * 下划线的颜色列表,与initializeUnderLineRes()配合使用
	 */
	public static final int UNDER_LINE_COLOR_ADAPTER = 1;
	
	/**
	 * 删除线的颜色列表,与initializeDeleteLineRes()配合使用
	 */
	public static final int DELETE_LINE_COLOR_ADAPTER = 2;
	
	/**
	 * 高亮的颜色列表,与initializeHighLightRes()配合使用
	 */
	public static final int HIGH_LIGHT_LINE_ADAPTER = 3;
	
	/**
	 * 画笔的宽度,与initializeLineWidthRes()配合使用
	 */
	public static final int LINE_WIDTH_ADAPTER = 4;
	
	//item width
	public static final int ITEM_WIDTH = 55; 		

	/**
	 * @param context	用户的context
	 * @param adapterType	产生adapter，1，2，3，4对应上面的常量
	 */
	public R2KCKColorAdapter(Context context, int adapterType){
		mContext = context;
		mGalleryMidItemBackground = R.drawable.reader_reading_mode_set_line_width_middle;
		mGalleryRightItemBackground = R.drawable.reader_reading_mode_set_line_width_right;
		mAdapterType = adapterType;
		// Must come after mAdapterType is assigned, because initialize switches on it.
		initialize();
	}
	
	/**
	 * 获取adapter的种类
	 */
	public int getAdapterType(){
		return mAdapterType;
	}
	
	/**
	 * intialize the resource map
	 */
	private void initialize(){
		// Types 1 and 2 load identical arrays, so the underline and delete-line selectors offer
		// the same five colours.
		switch (mAdapterType) {
		case UNDER_LINE_COLOR_ADAPTER:
			initializeUnderLineRes();
			break;
		case DELETE_LINE_COLOR_ADAPTER:
			initializeDeleteLineRes();
			break;
		case HIGH_LIGHT_LINE_ADAPTER:
			initializeHighLightRes();
			break;
		case LINE_WIDTH_ADAPTER:
			initializeLineWidthRes();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 画笔宽度的资源
	 */
	private void initializeLineWidthRes(){
		intResId = new int[]{R.string.reader_reading_mode_paint_line_width_value_1, 
				R.string.reader_reading_mode_paint_line_width_value_2, 
				R.string.reader_reading_mode_paint_line_width_value_3,
				R.string.reader_reading_mode_paint_line_width_value_4, 
				R.string.reader_reading_mode_paint_line_width_value_5, 
				R.string.reader_reading_mode_paint_line_width_value_6,
				R.string.reader_reading_mode_paint_line_width_value_7,
				R.string.reader_reading_mode_paint_line_width_value_8, 
				R.string.reader_reading_mode_paint_line_width_value_9, 
				R.string.reader_reading_mode_paint_line_width_value_10,
				R.string.reader_reading_mode_paint_line_width_value_15,};
		
		// Eleven widths to match the eleven labels above; the last one, 15, gets the last-item
		// styling in getView.
		intResValue = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15};
	}
	
	/**
	 * 荧光笔的颜色资源
	 */
	private void initializeHighLightRes(){
		intResId = new int[]{R.string.reader_reading_mode_color_value_yellow, 
				R.string.reader_reading_mode_color_value_green, 
				R.string.reader_reading_mode_color_value_blue, 
				R.string.reader_reading_mode_color_value_pink, 
				R.string.reader_reading_mode_color_value_purple};
		
		intResValue = new int[]{R.color.reader_reading_mode_highlight_selector_color_value_yellow, 
				R.color.reader_reading_mode_highlight_selector_color_value_green,
				R.color.reader_reading_mode_highlight_selector_color_value_blue,
				R.color.reader_reading_mode_highlight_selector_color_value_pink, 
				R.color.reader_reading_mode_highlight_selector_color_value_purple};
	}
	
	/**
	 * 删除线的颜色资源
	 */
	private void initializeDeleteLineRes(){
		intResId = new int[]{R.string.reader_reading_mode_color_value_red, 
				R.string.reader_reading_mode_color_value_green, 
				R.string.reader_reading_mode_color_value_blue, 
				R.string.reader_reading_mode_color_value_saffron_yellow, 
				R.string.reader_reading_mode_color_value_purple};
		
		intResValue = new int[]{R.color.reader_reading_mode_line_selector_color_value_red, 
				R.color.reader_reading_mode_line_selector_color_value_green, 
				R.color.reader_reading_mode_line_selector_color_value_blue, 
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow, 
				R.color.reader_reading_mode_line_selector_color_value_purple};
	}
	
	/**
	 * 下划线的颜色资源
	 */
	private void initializeUnderLineRes(){
		intResId = new int[]{R.string.reader_reading_mode_color_value_red, 
				R.string.reader_reading_mode_color_value_green, 
				R.string.reader_reading_mode_color_value_blue, 
				R.string.reader_reading_mode_color_value_saffron_yellow, 
				R.string.reader_reading_mode_color_value_purple};
		
		intResValue = new int[]{R.color.reader_reading_mode_line_selector_color_value_red, 
				R.color.reader_reading_mode_line_selector_color_value_green, 
				R.color.reader_reading_mode_line_selector_color_value_blue, 
				R.color.reader_reading_mode_line_selector_color_value_saffron_yellow, 
				R.color.reader_reading_mode_line_selector_color_value_purple};
	}

	@Override
	public int getCount() {
		return intResValue.length;
	}

	@Override
	public Object getItem(int position) {
		// Boxes the raw int, for example 15 at position 10 of the width adapter; for the colour
		// types it is an R.color id, not a colour value.
		return intResValue[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {              
		
		if(intResValue == null || intResValue.length ==0){
			return null;
		}
		
		// A recycled convertView already carries its ItemHolder, so only a fresh row is inflated
		// and searched for its children.
		View rsView = convertView;			
		ItemHolder itemHolder;
		if(rsView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rsView = inflater.inflate(R.layout.reader_reading_mode_selector_grid_adapter_item, null);
			
			itemHolder = new ItemHolder();
			itemHolder.mTextView = (TextView) rsView.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_text);
			itemHolder.mImageView = (ImageView) rsView.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_image);
			itemHolder.mRightImageView = (ImageView) rsView.findViewById(R.id.reader_reading_mode_selector_grid_adapter_item_rectangle_image);
			itemHolder.mTextParams = itemHolder.mTextView.getLayoutParams();
			itemHolder.mImageVisibility = itemHolder.mImageView.getVisibility();
			itemHolder.mRightImageVisibility = itemHolder.mRightImageView.getVisibility();
			
			rsView.setTag(itemHolder);	
			
		}else{
			itemHolder = (ItemHolder) rsView.getTag();
		}		
		
		String value = rsView.getContext().getResources().getString(intResId[position]);
		if(value == null){
			value = "";
		}		
		itemHolder.mTextView.setText(value);
		
		// Gives the last item a fixed text width of ITEM_WIDTH times scaledDensity, for example 55
		// × 2.0 = 110 pixels, hides the left image and shows the right rectangle.
		if(position == intResId.length - 1){
			if(mContext != null){		//防空
				float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(ITEM_WIDTH*scale), LinearLayout.LayoutParams.WRAP_CONTENT);			
				itemHolder.mTextView.setLayoutParams(params);				
			}			
			itemHolder.mImageView.setVisibility(View.GONE);
			itemHolder.mRightImageView.setVisibility(View.VISIBLE);
		}else{
			// A recycled row may have been the last item before, so the inflated defaults are put
			// back; the identity check skips params that are unchanged.
			if(itemHolder.mTextView.getLayoutParams() != itemHolder.mTextParams){
				itemHolder.mTextView.setLayoutParams(itemHolder.mTextParams);
			}
			itemHolder.mImageView.setVisibility(itemHolder.mImageVisibility);
			itemHolder.mRightImageView.setVisibility(itemHolder.mRightImageVisibility);
		}

        return rsView;        
    }
	
	/**
	 * 获取资源数值数组
	 * @return 颜色资源或画笔宽度的数组
	 */
	public int[] getResValueArray(){
		return intResValue;
	}
	
	/**
	 * 根据位置获取item,越界时取最后一项
	 * @param position	资源的位置
	 * @return	对应的数值
	 */
    public int getResValueItem(int position){
    	if(intResValue == null){
    		return 0;
    	}
    	
    	int len = intResValue.length;
    	int newPosition = position;
    	
    	// Any position at or past the last index maps to the last value; for widths, len is 11, so
    	// position 20 becomes index 10 and returns 15.
    	if(position >= len -1){	
    		newPosition = len -1;
    	}
    	return intResValue[newPosition];
    }
}
