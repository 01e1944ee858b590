/*
 * A ViewPager adapter that builds one full-size preview page for each bean in the supplied list.
 * Each page shows the bean's image, a default avatar and the bean's title. It shows the "applying"
 * marker when the bean's id matches the call-in background id stored by ConstanUtil, and it hides
 * the music icon when Utils.checkStrNull accepts the bean's video URL. Each page is added to the
 * container and returned as its own key, so isViewFromObject compares by identity and destroyItem
 * removes that same object. Tapping a page opens SingleYuLanActivity for its bean.
 */
package com.selrito.android.laidianxiu.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.view.activity.SingleYuLanActivity;

import java.util.ArrayList;

public class MutipleYulanAdapter extends PagerAdapter {
    /**
     * Held by reference, so the caller's list is the data; getCount reads its size on every call.
     */
    private ArrayList<RecommendContentModel.ShowAryBean> mShowAryBeans;
    private static final String TAG="MutipleYulanAdapter";
    private Context mContext;

    public MutipleYulanAdapter(
            Context context, ArrayList<RecommendContentModel.ShowAryBean> titleList) {
        mShowAryBeans = titleList;
        mContext =context;
    }

    @Override
    public int getCount() {
        //返回页卡数
        return mShowAryBeans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        //view:当前查看的view　　object:instantiateItem返回的view
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RecommendContentModel.ShowAryBean bean = mShowAryBeans.get(position);
        // Inflating with a null parent drops the layout root's own layout_ attributes, so the
        // match-parent params built below are what size the page.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_mutiple_yulan, null);

        ImageView bgImg=view.findViewById(R.id.bg_img);
        ImageView head=view.findViewById(R.id.aci_iv_head);
        TextView name=view.findViewById(R.id.bg_name);
        ImageView music=view.findViewById(R.id.music);
        ImageView applyingIv=view.findViewById(R.id.applying);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The bean's id must be non-null because equals is called on it. The marker is only ever
        // made visible here, never hidden.
        if (bean.id.equals(ConstanUtil.getCallInBgID(AppContext.getInstance()))){
            applyingIv.setVisibility(View.VISIBLE);
        }
        GlideUtil.load(container.getContext(),bean.image_url,bgImg,1);
        GlideUtil.load(container.getContext(),R.drawable.ldx_default_avatar,head,3);

        if (Utils.checkStrNull(bean.video_url)){
            music.setVisibility(View.GONE);
        }
        name.setText(bean.title);
        //添加布局
        container.addView(view, params);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bean is a per-call local, so each page's listener opens the bean it was built
                // for, not the last one instantiated.
                SingleYuLanActivity.actionStart(mContext,bean);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //从当前container中删除指定位置（position）的View
        container.removeView((RelativeLayout) object);
    }
}
