/*
 * Base for list adapters backed by a List<T>. getCount, getItem and getItemId all read list, with
 * the position as the id, and subclasses supply getView. Each constructor sets context and list,
 * plus either a view of type V or a second list, leaving the other null. getBitmapUtils creates
 * one static BitmapUtils on first call from the context given then, and every adapter shares it
 * afterwards.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.content.Context;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public abstract class R2KCKCommonAdapter<T,V> extends BaseAdapter {
    public List<T> list;
    public V view;
    public Context context;
    public List<T> otherList;
    public static  BitmapUtils bitmapUtils;

    public  R2KCKCommonAdapter(Context context, List<T>list, V view){
        this.context = context;
        this.list = list;
        this.view = view;
    }

    public R2KCKCommonAdapter(Context context, List<T>list){
        this.context=context;
        this.list=list;
    }

    public R2KCKCommonAdapter(Context context, List<T>list, List<T> otherList){
        this.context=context;
        this.list=list;
        this.otherList = otherList;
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

    //定义缓存图片的对象
    public static BitmapUtils getBitmapUtils(Context appContext){
        if (bitmapUtils== null){
            bitmapUtils=new BitmapUtils(appContext);
        }
        return bitmapUtils;
    }

}
