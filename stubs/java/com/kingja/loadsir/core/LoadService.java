/*
 * Stand-in for LoadSir's LoadService (com.kingja.loadsir.core): a layout that holds the registered
 * view and shows either it or one state page.
 */
package com.kingja.loadsir.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

public class LoadService {

    private final LoadSir mLoadSir;
    private final View mSuccessView;
    private final Callback.OnReloadListener mListener;
    private final FrameLayout mLoadLayout;
    private final Map<Class<? extends Callback>, View> mPages = new HashMap<>();

    LoadService(LoadSir loadSir, View view, Callback.OnReloadListener listener) {
        mLoadSir = loadSir;
        mSuccessView = view;
        mListener = listener;
        mLoadLayout = new FrameLayout(view.getContext());
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeView(view);
            parent.addView(mLoadLayout, index, params);
        } else if (params != null) {
            mLoadLayout.setLayoutParams(params);
        }
        mLoadLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (loadSir.defaultCallback != null) {
            showCallback(loadSir.defaultCallback);
        }
    }

    public FrameLayout getLoadLayout() {
        return mLoadLayout;
    }

    /**
     * Works on the calling thread, as showSuccess does, whereas LoadSir's own service posts the
     * switch to the main thread when it is called from another thread.
     */
    public void showCallback(Class<? extends Callback> callbackClass) {
        View page = mPages.get(callbackClass);
        if (page == null) {
            for (Callback callback : mLoadSir.callbacks) {
                if (callback.getClass() == callbackClass) {
                    page = callback.createPage(mLoadLayout.getContext(), mListener);
                    mPages.put(callbackClass, page);
                    mLoadLayout.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    break;
                }
            }
            if (page == null) {
                throw new IllegalArgumentException("No LoadSir callback " + callbackClass.getName());
            }
        }
        for (View other : mPages.values()) {
            other.setVisibility(other == page ? View.VISIBLE : View.GONE);
        }
        mSuccessView.setVisibility(View.INVISIBLE);
    }

    public void showSuccess() {
        for (View page : mPages.values()) {
            page.setVisibility(View.GONE);
        }
        mSuccessView.setVisibility(View.VISIBLE);
    }
}
