/*
 * Feeds one level of a CatalogData tree to a list view: items holds the entries currently shown,
 * and expanding an entry or going back replaces items with another level and refreshes the list.
 * Each row shows a shortened title, an optional description built from the entry's position index,
 * and a highlight when curPage falls in the entry's index range. Row taps go to the delegate's
 * getReadyForCatalogOpen, and level changes report the new title through updateTitle. setSource
 * supplies the first level; before that, the count is zero.
 */
package com.galvovex.apabi.r2kClient.reading.book.catalog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvovex.apabi.r2kClient.R;
import com.galvovex.apabikit.def.CatalogData;

import java.util.ArrayList;

public class R2KCKCatalogAdapter extends BaseAdapter
{
	private ArrayList<CatalogData> items;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * This and suffixContent must both be non-null for a row description to appear; if either is
	 * null, every description is empty.
	 */
	private String prefixContent;
	private String suffixContent;
	private R2KCKCatalogDelegate delegate;
	/**
	 * Compared with each entry's position index to choose the highlighted row.
	 */
	private int curPage;			//	当前页
	
	//	记录高亮的位置；展开的条目正是高亮位置时，isHighlihgtPosition为true
	private int highlightPosition;
	private boolean isHighlihgtPosition;

	public R2KCKCatalogAdapter(Context context, R2KCKCatalogDelegate delegate, String prefixContent, String suffixContent, int curPage)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.prefixContent = prefixContent;
		this.suffixContent = suffixContent;
		this.delegate = delegate;
		this.curPage = curPage;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		// With no source set, the list shows no rows.
		return (items == null) ? 0 : items.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int index)
	{
		Object result = null;
		// An out-of-range index or an empty list gives null instead of an exception.
		if (items != null && !items.isEmpty() && index >= 0 && index < items.size())
		{
			result = items.get(index);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		boolean hasChildren = hasChildren(position);
		
		// A new row is inflated on every call and convertView is ignored, so listeners and
		// background colours never carry over between rows.
		convertView = inflater.inflate(R.layout.custom_catalog_listitem_btn, null);
	
		TextView titleV = (TextView) convertView.findViewById(R.id.catalog_title);
		TextView descriptionV = (TextView) convertView.findViewById(R.id.catalog_description);
		final ImageButton expandBtn = (ImageButton) convertView.findViewById(R.id.catalog_btn_expand);
		
		View devider = convertView.findViewById(R.id.catalog_devider);
		CatalogData elem = items.get(position);

		if(elem != null)
		{
			String fullTitle = elem.getTitle();
			// Titles over 17 characters keep the first 16 and gain "...", so a 20-character title
			// is shown as 19 characters.
			if(fullTitle.length() > 17)
			{
				fullTitle = fullTitle.substring(0, 16) + "...";
			}
			titleV.setText(fullTitle);
			
			String text = "";
			if(prefixContent != null && suffixContent != null)
			{
				// A null position counts as -1, and only indexes above 0 get text; index 12 with
				// prefix P and suffix S gives "P12S", while index 0 leaves the description empty.
				int num = (elem.getPosition() == null ? -1 : elem.getPosition().index);
				if(num > 0)
				{
					text = prefixContent + Integer.toString(elem.getPosition() == null ? -1 : elem.getPosition().index) + suffixContent;
				}
			}
			descriptionV.setText(text);
		}
		
		//设置当前阅读位置的标签高亮
		if(this.isHighlihgtPosition || !hasParent())
		{
			// Rows other than the last are highlighted when curPage falls in [own index, next
			// index); with indexes 5 and 9, curPage 7 marks this row and curPage 9 marks the next
			// one.
			if(position < items.size() - 1)
			{
				CatalogData elemNext = items.get(position + 1);
				if(curPage >= elem.getPosition().index && curPage < elemNext.getPosition().index)
				{
					convertView.setBackgroundColor(Color.parseColor("#EBEBEB"));
					devider.setBackgroundColor(Color.parseColor("#569EA8"));
					this.highlightPosition = position;
				}
			}
			else
			{
				// The last row has no upper bound, so any curPage at or past its index highlights
				// it.
				if(curPage >= elem.getPosition().index)
				{
					convertView.setBackgroundColor(Color.parseColor("#EBEBEB"));
					devider.setBackgroundColor(Color.parseColor("#569EA8"));
					this.highlightPosition = position;
				}
			}
		}

		// register callback for catalog open
		convertView.setOnClickListener(new OnOpenCatalogListener(position));

		// register callback for button expand
		if (hasChildren)
		{
			expandBtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v)
				{
					// position was fixed when the row was built, and items may have been replaced
					// by a shorter level since, so the range is checked again.
					if(v != null && position >= 0 && position < items.size())
					{
						if(delegate != null)
						{
							delegate.updateTitle(items.get(position).getTitle());
						}
						 
						// The shown level becomes the tapped entry's children; their parent links
						// are what hasParent and invalidateParent use to climb back up.
						items = items.get(position).getChildren();
						
						// Records whether the entered entry was the highlighted one, so that
						// getView keeps testing for a highlight inside that branch.
						if (R2KCKCatalogAdapter.this.highlightPosition == position)
						{
							isHighlihgtPosition = true;
						}
						else
						{
							isHighlihgtPosition = false;
						}
						R2KCKCatalogAdapter.this.highlightPosition = -1;
						
						R2KCKCatalogAdapter.this.notifyDataSetChanged();
					}
				}
			});
			expandBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			expandBtn.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 设置目录数据
	 */
	public void setSource(ArrayList<CatalogData> source)
	{
		this.items = source;
	}

	/** 
	 * @return 当前层级的父目录标题，没有时返回null
	 */
	public String getParentTitle()
	{
		// Uses the first entry's parent, since entries of one level share a parent; returns null
		// when that first entry reports isRoot.
		CatalogData itemFirst = (items == null ? null : items.get(0));
		return (itemFirst == null || itemFirst.isRoot() ? null : itemFirst.getParent().getTitle());
	}
	
	/** 
	 * @return 当前层级是否有非根的父目录
	 */
	public boolean hasParent()
	{
		// True only when the first entry's parent is not the root, meaning the shown level is
		// below the top. A catalog without entries has no level below the top.
		return items != null && !items.isEmpty() && items.get(0) != null && !items.get(0).getParent().isRoot();
	}

	/**
	 * 返回上一级目录
	 */
	public void invalidateParent()
	{
		if (hasParent())
		{
			// Goes up two links: the first entry's parent owns the shown level, and that parent's
			// own parent holds the level to return to.
			CatalogData parent = items.get(0).getParent().getParent();
			if(delegate != null)
			{
				delegate.updateTitle(parent.getTitle());
			}
			
			// The title sent to the delegate is the grandparent's, which matches what expanding
			// that level reported.
			items = parent.getChildren();
			notifyDataSetChanged();
		}
	}

	/**
	 * @param position
	 * @return 指定位置的目录是否有子目录
	 */
	private boolean hasChildren(int position) 
	{
		CatalogData data = items.get(position);
		return data.hasChildren();
	}
	
	/**
	 * 判断当前目录列表是否有数据
	 * @return
	 */
	public boolean hasCatalogData()
	{
		// Goes false after the fragment clears the source, which makes its operate button start a
		// new extraction.
		return items != null && items.size()>0;
	}
	
	/**
	 * 目录打开监听器
	 *
	 */
	class OnOpenCatalogListener implements View.OnClickListener
	{
		/**
		 * 当前目录的位置
		 */
		private int pos = -1;
		
		/**
		 * 初始化监听器
		 * @param pos 当前目录的位置
		 */
		public OnOpenCatalogListener(int pos)
		{
			this.pos = pos;
		}
		
		@Override
		public void onClick(View v) 
		{
			// pos is checked against the current items, which may have changed since this listener
			// was made.
			if(pos >= 0 && pos < R2KCKCatalogAdapter.this.items.size())
			{
				R2KCKCatalogAdapter.this.delegate.getReadyForCatalogOpen(items.get(pos).getPosition());
			}
		}
		
	}
}
