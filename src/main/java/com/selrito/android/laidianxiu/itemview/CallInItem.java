/*
 * Builds an incoming-call card. The constructors inflate item_call_in into this layout, wire the
 * three buttons, and set up a muted, looping video and a bobbing animation. bindData later fills
 * in the caller. The answer and hang-up buttons act on the call through CallinUtil before
 * notifying the listener, while the close button only notifies it. onDestory releases the player
 * and stops the animation that bindData started.
 */
package com.selrito.android.laidianxiu.itemview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.player.IjkPlayer;
import com.selrito.android.laidianxiu.player.OnIjkPlayerListener;
import com.selrito.android.laidianxiu.util.CallinUtil;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.util.PhoneUtil;

public class CallInItem extends RelativeLayout {

    private final String TAG = "CallInItem";


    private IjkPlayer videoPlayer;
    private ImageView userHedar;
    private ImageView accept_phone;
    private ImageView en_phone;
    private ImageView closeWindow;
    private ImageView videoImg;
    private TextView userName;

    private String contactName;
    private String phoneNumber;
    private OnCallButtnClickListener onCallButtnClickListener;
    private TranslateAnimation acceptPhoneCallAnimation;


    public CallInItem(Context context) {
        super(context);
        initView(context);
    }

    public CallInItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CallInItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CallInItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * Looks up the contact name for the number, loads the configured picture into videoImg, points
     * the player at the configured video and starts the answer button's animation.
     */
    public void bindData(String number) {
        phoneNumber = number;
        contactName = PhoneUtil.getName(getContext(), phoneNumber);
        // When checkStrNull flags the name, the text from the layout is left as it is.
        if (!Utils.checkStrNull(contactName))
            userName.setText(contactName);

        String imageUrl = ConstanUtil.getCallInImg();
        String videoUrl= ConstanUtil.getCallInVideo();
        LogUtils.i(TAG, "====videoUrl==" + videoUrl);
        LogUtils.i(TAG, "====imageUrl==" + imageUrl);
        GlideUtil.load(getContext(), imageUrl, videoImg, 0, true);
        if (!Utils.checkStrNull(videoUrl))
            videoPlayer.setVideoPath(videoUrl);
        accept_phone.startAnimation(acceptPhoneCallAnimation);
    }


    private void initView(Context context) {
        // Inflated without a parent, so the full-size, centred params built next are the ones that
        // apply when the root is added at the end.
        View root = LayoutInflater.from(context).inflate(R.layout.item_call_in, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        userHedar = root.findViewById(R.id.userHedar);
        en_phone = root.findViewById(R.id.en_phone);
        accept_phone = root.findViewById(R.id.accept_phone);
        videoImg = root.findViewById(R.id.videoImg);
        userName = root.findViewById(R.id.userName);
        closeWindow = root.findViewById(R.id.closeWindow);
        videoPlayer=root.findViewById(R.id.videoPlayer);
        // Loops silently. The listener below shows the player once it is prepared and hides it on
        // error.
        videoPlayer.isLoop(true);
        videoPlayer.setVolume(0, 0);
        videoPlayer.setOnIjkPlayerListener(new OnIjkPlayerListener() {
            @Override
            public void onPrepared() {
                videoPlayer.setVisibility(VISIBLE);
            }

            @Override
            public void onError() {
                videoPlayer.setVisibility(GONE);
            }
        });
        GlideUtil.load(context, R.drawable.ldx_default_avatar, userHedar, 3);

        en_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hangs up through CallinUtil before telling the listener.
                CallinUtil.offCall(context);
                if (onCallButtnClickListener != null) {
                    onCallButtnClickListener.onOffCallBtnClick();
                }
            }
        });

        accept_phone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Answers through CallinUtil before telling the listener.
                CallinUtil.answerCall(context);
                if (onCallButtnClickListener != null) {
                    onCallButtnClickListener.onAcceptCallBtnClick();
                }
            }
        });

        closeWindow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only notifies; closing the window is left to the listener.
                if (onCallButtnClickListener != null) {
                    onCallButtnClickListener.closeWindow();
                }
            }
        });

        // Moves between 20 pixels below and 20 pixels above its place (Y from 20 to -20) each
        // second, reversing every time, and never stops until it is cleared in onDestory.
        acceptPhoneCallAnimation = new TranslateAnimation(0, 0, 20, -20);
        acceptPhoneCallAnimation.setDuration(1000);
        acceptPhoneCallAnimation.setRepeatCount(Animation.INFINITE);
        acceptPhoneCallAnimation.setRepeatMode(Animation.REVERSE);
        this.addView(root, params);
    }
    
    

    public void onDestory() {
        videoPlayer.release();
        accept_phone.clearAnimation();
    }



    public void setOnCallButtnClickListener(OnCallButtnClickListener onCallButtnClickListener) {
        this.onCallButtnClickListener = onCallButtnClickListener;
    }

    /**
     * Receives button events. closeWindow fires only from the close button; the other two fire
     * after CallinUtil has acted.
     */
    public interface OnCallButtnClickListener {
        void onAcceptCallBtnClick();

        void onOffCallBtnClick();

        void closeWindow();
    }
}
