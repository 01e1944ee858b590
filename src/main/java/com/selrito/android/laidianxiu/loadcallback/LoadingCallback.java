/*
 * LoadSir callback whose view is inflated from the layout_loading resource.
 */
package com.selrito.android.laidianxiu.loadcallback;

import com.kingja.loadsir.callback.Callback;
import com.selrito.android.laidianxiu.R;

public class LoadingCallback extends Callback {
    @Override
    protected int onCreateView() {
        return R.layout.layout_loading;
    }
}
