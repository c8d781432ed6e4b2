/*
 * A page that a dialog hosts in one of its containers. The hosting dialog creates the page's view
 * once through getView and calls onShow and onHide as it switches pages.
 */
package com.norrazo.plugin.libs.framework.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class YTSFragment {
    /**
     * The context of the hosting dialog, which is the game activity.
     */
    protected Context mContext;
    private View mView;

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public View getView(Context context, ViewGroup container) {
        if (mView == null) {
            mContext = context;
            mView = onCreateView(LayoutInflater.from(context), container, null);
        }
        return mView;
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
