/*
 * Defines a LoadSir callback that shows the load-failed layout.
 */
package com.selrito.android.laidianxiu.loadcallback;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.selrito.android.laidianxiu.R;

public class FailedCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_load_failed;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        // Returning false lets LoadSir pass the reload click on to the registered reload listener.
        return false;
    }
}
