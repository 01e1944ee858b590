/*
 * Shows an incoming-call screen for one phone number, hosting a fragment built from the number
 * carried in the launch intent. Window flags let the screen appear over the lock screen and switch
 * the display on. A static reference to the resumed instance lets other code call hideCallIn
 * without holding the activity. hideCallIn brings MainActivity forward, sends this task to the
 * back and finishes the screen shortly after.
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.view.fragment.CallInFragment;

public class CallInActivity extends SingleFragmentActivity {

    private static final String TAG = "CallInActivity";
    /**
     * Set in onResume and cleared in onDestroy, so it is non-null only while an instance is
     * between those calls; hideCallIn does nothing while it is null.
     */
    private static CallInActivity mActivity;

    public static void intentTo(Context context, String phoneNum) {
        Intent intent = new Intent(context, CallInActivity.class);
        intent.putExtra("phone_num", phoneNum);
        // Lets callers start the screen from a non-activity context such as a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void hideCallIn() {
        if (mActivity != null) {
            try {
                if (!mActivity.isFinishing()) {
                    // Passing true makes MainActivity.intentTo return at once when a MainActivity
                    // already exists, so this call only starts one when none is alive.
                    MainActivity.intentTo(AppContext.getInstance(), true);
                    mActivity.moveTaskToBack(true);
                    // The finish waits 500 ms after the task is moved back; the runnable checks
                    // mActivity again because onDestroy may have cleared it in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.finish();
                            }
                        }
                    }, 500);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "hideCallIn", e);
            }

        }
    }

    @Override
    protected void setWindowManagerStyle() {
        super.setWindowManagerStyle();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        // Dims the system bars while the call screen is shown.
        attr.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        getWindow().setAttributes(attr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    @Override
    protected Fragment createFragment() {
        // The key "phone_num" must match the one written by intentTo.
        return CallInFragment.newInstance(getIntent().getStringExtra("phone_num"));
    }
}
