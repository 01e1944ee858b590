/*
 * Welcome screen that holds an IjkPlayer and moves on to MainActivity. loadData opens MainActivity
 * and finishes right away, and the player's finish listener does the same. The player is paused
 * and started with the fragment's lifecycle and released when the view is destroyed.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.view.View;

import androidx.annotation.NonNull;

import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.player.IjkPlayer;
import com.selrito.android.laidianxiu.player.OnIjkPlayerListener;
import com.selrito.android.laidianxiu.view.activity.MainActivity;

public class WelcomeFragment extends BaseFragment {

    private IjkPlayer videoPlayer;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected void initView(@NonNull View view) {
        videoPlayer = view.findViewById(R.id.fw_vp_player);

        // When playback finishes, MainActivity is opened with false and this screen is closed.
        videoPlayer.setOnIjkPlayerListener(new OnIjkPlayerListener() {
            @Override
            public void onFinish() {
                MainActivity.intentTo(requireContext(), false);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        // Opens MainActivity and closes the screen as soon as data loading starts.
        MainActivity.intentTo(requireContext(), false);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback while the fragment is not in the foreground; onResume starts it again.
        videoPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        videoPlayer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player with the view; the field still holds the released player afterwards.
        videoPlayer.release();
    }
}
