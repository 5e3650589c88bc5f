/*
 * Lists book categories, one row per R2KCKApabiCategoryItem, each showing its name beside the same
 * expand icon.
 */
package com.galvovex.apabi.r2kClient.list.book;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabi.r2kClient.model.book.R2KCKApabiCategoryItem;

import java.util.List;

public class R2KCKBookTypeFirstAdapter extends BaseAdapter {
	List<R2KCKApabiCategoryItem> list;
	LayoutInflater inflater;
	Activity activity;
	public R2KCKBookTypeFirstAdapter( Activity fragmentActivity ,
			List<R2KCKApabiCategoryItem> list) {
		this.list = list;
		activity=fragmentActivity;
		 this.inflater = (LayoutInflater)fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
	}
    
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder=null;
		// A reused row keeps its ViewHolder in the view's tag, so findViewById runs only when a
		// row is first inflated.
		if(convertView==null)
		{
			convertView=inflater.inflate(R.layout.booktype_list_items, null);
			viewholder=new ViewHolder();
			viewholder.type_name=(TextView)convertView.findViewById(R.id.booktype_listitem_word);
			viewholder.type_image = (ImageView) convertView
					.findViewById(R.id.booktype_listitem_image);
			convertView.setTag(viewholder);
		}
		else {
			viewholder=(ViewHolder) convertView.getTag();
		}
		   viewholder.type_name.setText(list.get(position).getName());
		   // The icon does not depend on the item; every row gets the expand drawable.
		   viewholder.type_image.setBackgroundResource(R.drawable.catalog_list_expand);
		   return convertView;
	}
	class ViewHolder{
		TextView type_name;
		ImageView type_image;
	}
}
