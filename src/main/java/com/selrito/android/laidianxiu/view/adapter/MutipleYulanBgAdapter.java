/*
 * A ViewPager adapter that shows only each bean's image, one full-size page per list entry, with
 * no click handling. Pages are keyed by the view itself: instantiateItem adds the page and returns
 * it, isViewFromObject matches by identity, and destroyItem removes the same view.
 */
package com.selrito.android.laidianxiu.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.GlideUtil;

import java.util.ArrayList;

public class MutipleYulanBgAdapter extends PagerAdapter {
    private ArrayList<RecommendContentModel.ShowAryBean> mShowAryBeans;

    public MutipleYulanBgAdapter(
            ArrayList<RecommendContentModel.ShowAryBean> titleList) {
        // The list is kept by reference, so its size at each getCount call sets the page count.
        mShowAryBeans = titleList;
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
    public Object instantiateItem(ViewGroup container, final int position) {
        // A null parent means the root's layout_ attributes are ignored; the match-parent, centred
        // params below size the page instead.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_mutiple_yulan_bg, null);
        ImageView theme = view.findViewById(R.id.bg_img);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        // position comes from the pager and lies in 0 to getCount() - 1.
        RecommendContentModel.ShowAryBean bean = mShowAryBeans.get(position);
        GlideUtil.load(container.getContext(),bean.image_url,theme,2);
        //添加布局
        container.addView(view, params);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //从当前container中删除指定位置（position）的View
        container.removeView((RelativeLayout) object);
    }
}
