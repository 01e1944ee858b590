/*
 * Stand-in for the maker's ad library (com.ad.baseJalrevo): an activity that hosts the fragment
 * from createFragment() in a container of its own, adding it once.
 */
package com.ad.baseJalrevo;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public abstract class SingleFragmentActivity extends BaseActivity {

    /**
     * Above View.generateViewId()'s range and below the resource ids, and the same after a restart.
     */
    private static final int CONTAINER_ID = 0x0ad00001;

    protected abstract Fragment createFragment();

    protected void setWindowManagerStyle() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowManagerStyle();
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        if (getSupportFragmentManager().findFragmentById(CONTAINER_ID) == null) {
            getSupportFragmentManager().beginTransaction().add(CONTAINER_ID, createFragment()).commitNow();
        }
    }
}
