/*
 * Stand-in for LoadSir's Callback (com.kingja.loadsir.callback), which no registry serves: one
 * state page, made from the layout that onCreateView names.
 */
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class Callback {

    public interface OnReloadListener {
        void onReload(View v);
    }

    protected abstract int onCreateView();

    /**
     * Returns true when the tap is handled here; false passes it on to the reload listener.
     */
    protected boolean onReloadEvent(Context context, View view) {
        return false;
    }

    /**
     * A new page for one LoadService; a tap on it goes to onReloadEvent, then to the listener.
     */
    public View createPage(final Context context, final OnReloadListener listener) {
        final View page = LayoutInflater.from(context).inflate(onCreateView(), null);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onReloadEvent(context, page) && listener != null) {
                    listener.onReload(page);
                }
            }
        });
        return page;
    }
}
