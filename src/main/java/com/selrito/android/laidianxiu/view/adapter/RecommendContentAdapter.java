/*
 * A BaseQuickAdapter with load-more support that binds content cards. Each bind first restores
 * every view that some branch may hide, because holders are recycled. It then applies the download
 * label, the special home ids from ConstanUtil and the label_type badge. The card whose id equals
 * the stored call-in background id is marked selected and its position is kept in usePosition. It
 * shows either the stored call-in image or one shared IjkPlayer, which is moved into that card's
 * cover layout. onPause, onResume and release forward to that player, and refreshItem rebinds the
 * previously selected card and the card for a new id.
 */
package com.selrito.android.laidianxiu.view.adapter;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.itemview.TextureVideoViewOutlineProvider;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.player.IjkPlayer;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;

import java.util.List;

public class RecommendContentAdapter extends BaseQuickAdapter<RecommendContentModel.ShowAryBean, BaseViewHolder> implements LoadMoreModule {
    private TextureVideoViewOutlineProvider textureVideoViewOutlineProvider;
    private IjkPlayer ijkPlayer;
    /**
     * -1 means no selected card has been bound yet; convert sets it and nothing here sets it back
     * to -1.
     */
    private int  usePosition = -1;

    public RecommendContentAdapter(List<RecommendContentModel.ShowAryBean> data) {
        super(R.layout.adapter_content_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendContentModel.ShowAryBean showAryBean) {

        RelativeLayout coverLayout = helper.getView(R.id.aci_rl_cover);
        // Clearing the cover layout detaches the shared player if this recycled row held it on an
        // earlier bind.
        coverLayout.removeAllViews();
        // These resets are needed because a holder last used for a HOME_D3_ID card or the selected
        // card would otherwise keep those views hidden.
        helper.setVisible(R.id.aci_iv_head,true);
        helper.setVisible(R.id.aci_tv_name,true);
        helper.setVisible(R.id.aci_tv_number,true);
        helper.setVisible(R.id.aci_iv_like,true);
        helper.setVisible(R.id.aci_tv_like,true);
        helper.setVisible(R.id.aci_iv_music,true);
        helper.setVisible(R.id.aci_tv_free,true);
        helper.setVisible(R.id.aci_iv_cover,true);
        helper.setImageDrawable(R.id.aci_iv_type, null);
        helper.setText(R.id.aci_tv_like, showAryBean.play_count);
        helper.setText(R.id.aci_tv_title, showAryBean.title);

        TextView tvFree = helper.getView(R.id.aci_tv_free);

        // Downloaded items read "Apply" with no icon; others show label_free with the download
        // icon at the start.
        if (FileUtil.isFileDownload(showAryBean.id,showAryBean.video_url,showAryBean.image_url)){
            tvFree.setText("Apply");
            tvFree.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
        }else {
            tvFree.setText(showAryBean.label_free);
            tvFree.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    getContext().getResources().getDrawable(R.drawable.ldx_free_download), null, null, null);
        }

        //加载头像
        GlideUtil.load(getContext(), R.drawable.ldx_default_avatar,  helper.getView(R.id.aci_iv_head),3);

        // The branches are exclusive, so a special home id gets no pro or hot badge even when its
        // label_type is "1" or "2".
        if (ConstanUtil.HOME_D1_ID.equals(showAryBean.id)) {
            helper.setVisible(R.id.aci_iv_like, false);
            helper.setVisible(R.id.aci_tv_like, false);
        } else if (ConstanUtil.HOME_D2_ID.equals(showAryBean.id)) {
            helper.setVisible(R.id.aci_iv_like, false);
            helper.setVisible(R.id.aci_tv_like, false);
        } else if (ConstanUtil.HOME_D3_ID.equals(showAryBean.id)) {
            helper.setVisible(R.id.aci_iv_head, false);
            helper.setVisible(R.id.aci_tv_name, false);
            helper.setVisible(R.id.aci_tv_number, false);
            helper.setVisible(R.id.aci_iv_like, false);
            helper.setVisible(R.id.aci_tv_like, false);
            helper.setVisible(R.id.aci_iv_music, false);
            helper.setVisible(R.id.aci_tv_free, false);
            helper.setImageResource(R.id.aci_iv_type, R.drawable.ldx_add_img);
        } else if (ConstanUtil.HOME_D4_ID.equals(showAryBean.id)) {
            helper.setVisible(R.id.aci_iv_like, false);
            helper.setVisible(R.id.aci_tv_like, false);
        }  else if ("1".equals(showAryBean.label_type)) {
            helper.setImageResource(R.id.aci_iv_type, R.drawable.ldx_main_pro);
        } else if ("2".equals(showAryBean.label_type)) {
            helper.setImageResource(R.id.aci_iv_type, R.drawable.ldx_main_hot);
        }

          String callInImg=ConstanUtil.getCallInImg();
          String callInVideo= ConstanUtil.getCallInVideo();

        GlideUtil.load(getContext(),showAryBean.image_url,helper.getView(R.id.aci_iv_cover),1);
        // getCallInBgID must return non-null here, since equals is called on its result.
        if (ConstanUtil.getCallInBgID(getContext()).equals(showAryBean.id)) {
            usePosition=getItemPosition(showAryBean);
            helper.setVisible(R.id.aci_iv_select_tag, true);
            helper.setVisible(R.id.aci_tv_free, false);

            // When Utils.checkStrNull accepts the stored video, the card shows the stored call-in
            // image in the cover. Otherwise it plays the video.
            if (Utils.checkStrNull(callInVideo)){
                GlideUtil.load(getContext(),callInImg,helper.getView(R.id.aci_iv_cover),1, true);
                }else {
                // The player is created once, then reused for every later bind. It is looped and
                // muted, and it takes the cover's place.
                helper.setVisible(R.id.aci_iv_cover, false);
                if (ijkPlayer==null) {
                    ijkPlayer = new IjkPlayer(getContext());
                    ijkPlayer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (textureVideoViewOutlineProvider == null) {
                            textureVideoViewOutlineProvider = new TextureVideoViewOutlineProvider();
                        }
                        ijkPlayer.setOutlineProvider(textureVideoViewOutlineProvider);
                        ijkPlayer.setClipToOutline(true);
                    }
                    ijkPlayer.isLoop(true);
                    ijkPlayer.setVolume(0, 0);
                }
                // The path is set again on every bind of the selected card, even when the player
                // already exists.
                ijkPlayer.setVideoPath(callInVideo);
                // A view can have only one parent and addView throws if it already has one, so the
                // player's previous cover layout is emptied first.
                ViewGroup parent = (ViewGroup) ijkPlayer.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                coverLayout.addView(ijkPlayer);
            }

        } else {
            // Hides the select tag that a recycled holder may still show from an earlier selected
            // card.
            helper.setVisible(R.id.aci_iv_select_tag, false);
        }

    }

    /**
     * The player is created only when a selected card with a video is bound, so before then these
     * lifecycle calls do nothing.
     */
    public void onPause() {
        if (ijkPlayer!=null){
            ijkPlayer.pause();
        }
    }

    public void onResume() {
        if (ijkPlayer!=null){
            ijkPlayer.start();
        }
    }

    public void release() {
        if (ijkPlayer!=null){
            ijkPlayer.release();
        }
    }

    /**
     * Finds the first bean whose id equals the given id; every bean's id must be non-null. The old
     * selected row is rebound first, which hides its tag. Then the new row is rebound, and its
     * convert call updates usePosition. If the id is absent, only the old row refreshes.
     */
    public void refreshItem(String id) {
        List<RecommendContentModel.ShowAryBean> data = getData();
        RecommendContentModel.ShowAryBean bean=null;
        for (RecommendContentModel.ShowAryBean showAryBean : data) {
            if (showAryBean.id.equals(id)){
                bean=showAryBean;
                break;
            }
        }
        //旧的item
        if (usePosition!=-1){
            notifyItemChanged(usePosition);
        }

        //新的item
        if (bean!=null){
        notifyItemChanged(getItemPosition(bean));
        }
    }
}
