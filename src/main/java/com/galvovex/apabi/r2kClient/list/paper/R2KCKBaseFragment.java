/*
 * Base for the paper screen's fragments. onCreate reads the network state through the hosting
 * R2KCKPaperActivity, onCreateView stores the subclass's initView result as rootView, and
 * onActivityCreated then calls initData, so a subclass's views exist before it loads data. The
 * casts mean it works only inside that activity.
 */
package com.galvovex.apabi.r2kClient.list.paper;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public  abstract  class R2KCKBaseFragment extends Fragment {

    protected Context context;
    /**根布局*/
    protected View rootView;
    /**
     * Static, so one value is shared by every fragment of this type, and each fragment's onCreate
     * overwrites it.
     */
    protected static boolean isNetWork;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=(R2KCKPaperActivity)getActivity();
        isNetWork=((R2KCKPaperActivity)context).isNewWorkAvailable();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=initView(inflater);
        return rootView;
    }

    protected abstract View initView(LayoutInflater inflater);


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);

    }

    protected abstract void initData(Bundle savedInstanceState);


    /**
     * 是否网络连接
     */
    public boolean isNewWorkAvailable(){

        return R2KCKCommonUtil.isNetworkAvailable(getActivity()) != 0;


    }


}
