/*
 * Hosts the video edit fragment for the file path that intentTo passes under "filePath".
 */
package com.selrito.android.laidianxiu.view.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ad.baseJalrevo.SingleFragmentActivity;
import com.selrito.android.laidianxiu.view.fragment.VideoEditFragment;

public class VideoEditActivity extends SingleFragmentActivity {

    public static void intentTo(Context context, String resultString) {
        Intent intent = new Intent(context, VideoEditActivity.class);
        intent.putExtra("filePath", resultString);
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        // Reads the same "filePath" key that intentTo writes.
        return VideoEditFragment.newInstance(getIntent().getStringExtra("filePath"));
    }
}
