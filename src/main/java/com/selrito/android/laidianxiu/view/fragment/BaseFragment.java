/*
 * Gives every screen fragment a shared shell: a root layout with two optional title bars above the
 * subclass's content, which is wrapped by LoadSir so it can switch between loading, failed and
 * success states. Subclasses supply the content layout, wire their views in initView and fetch
 * data in loadData; the base class calls loadData with the loading state showing on the first
 * onResume after each view creation and again on each reload. It also hides the system bars when a
 * navigation bar is detected, and offers title, toast, dialog and finish helpers that act on the
 * host activity.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.loadcallback.FailedCallback;
import com.selrito.android.laidianxiu.loadcallback.LoadingCallback;

import java.lang.reflect.Method;

public abstract class BaseFragment extends Fragment {

    /**
     * Created in onCreateView after initView returns, so any show* state call made from inside
     * initView would find it still null.
     */
    private LoadService loadService;
    /**
     * Starts true and is set back to true in onDestroyView, so each newly built view loads its
     * data once on its next onResume.
     */
    private boolean isFirstLoad = true;
    /**
     * Holds the text last shown in either title bar, or whatever a subclass set directly;
     * subclasses may use it as a key.
     */
    private String fragmentTitle = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh inflater from the fragment's context is used for both the shell and the content
        // layouts.
        LayoutInflater from =LayoutInflater.from(requireContext());//新创建一个 LayoutInflater
        LinearLayout rootView = (LinearLayout) from.inflate(R.layout.fragment_base, container, false);

        // Both title bars are looked up before initView runs, so subclasses can call showTitle1 or
        // showTitle2 from initView.
        titleView1 = rootView.findViewById(R.id.it_tb_title);
        titleView2 = rootView.findViewById(R.id.it2_tb_title);

        // Inflated without attaching, so the view has no parent yet; LoadSir's load layout wraps
        // it and that layout is what is added to rootView below.
        View contentView = from.inflate(getContentViewId(), container, false);

        requireActivity() .getWindow() .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView(contentView);

        // On a reload request from a callback view such as the failed state, the loading state is
        // shown again and the subclass's loadData is called once more.
        loadService = LoadSir.getDefault().register(contentView, new Callback.OnReloadListener() {
            @Override
            public void onReload(View v) {
                showLoading();
                loadData();
            }
        });

        requireActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        rootView.addView(loadService.getLoadLayout(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading starts here rather than in onCreateView, so it happens only after the whole view
        // tree is built and attached.
        if (isFirstLoad) {
            showLoading();
            loadData();
            isFirstLoad = false;
        }

        if(hasNavigationBar()){
            // On KitKat and later the immersive sticky flags keep the bars hidden after a swipe
            // reveals them; older versions fall back to low-profile mode with the bars hidden.
            int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN :
                    View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            requireActivity().getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstLoad = true;
    }

    protected abstract int getContentViewId();

    protected abstract void initView(View view);

    protected abstract void loadData();

    /**
     * The bars come from the shell layout; each stays hidden until its showTitle method first
     * makes it visible.
     */
    private View titleView1;
    private View titleView2;

    public void showTitle1(@StringRes int resId) {
        showTitle1(getString(resId),null,null);
    }

    public void showTitle1(int resTitle,int resMenu, View.OnClickListener menuRightRe) {
        showTitle1(getString(resTitle),getString(resMenu),menuRightRe);
    }

    public void setTitle(String title) {
        fragmentTitle = title;
    }

    public String getTitle() {
        return fragmentTitle;
    }

    public void showTitle1(String title, String menuRight, View.OnClickListener menuRightRe) {
        // The back button's listener is attached only on the call that first turns the bar
        // visible, so later title changes reuse it.
        if (titleView1.getVisibility() == View.GONE) {
            titleView1.setVisibility(View.VISIBLE);
            titleView1.findViewById(R.id.it_rl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        ((TextView) titleView1.findViewById(R.id.it_tv_title)).setText(title);
        setTitle(title);
        TextView menu = titleView1.findViewById(R.id.it_tv_menu);
        // An empty right menu text is set INVISIBLE rather than GONE, which keeps its space so the
        // title does not shift.
        if(!Utils.checkStrNull(menuRight)){
            menu.setVisibility(View.VISIBLE);
            menu.setText(menuRight);
            menu.setOnClickListener(menuRightRe);
        }else{
            menu.setVisibility(View.INVISIBLE);
        }
    }

    public void showTitle2(int resId) {
        showTitle2(getString(resId));
    }

    public void showTitle2(String title) {
        if (titleView2.getVisibility() == View.GONE) {
            titleView2.setVisibility(View.VISIBLE);
        }
        ((TextView) titleView2.findViewById(R.id.it2_tv_title)).setText(title);
        setTitle(title);
    }

    private void showLoading() {
        loadService.showCallback(LoadingCallback.class);
    }

    public void showSuccess() {
        loadService.showSuccess();
    }

    public void showFailed() {
        loadService.showCallback(FailedCallback.class);
    }

    public void showToastMessage(String message) {
        // Off the main thread the call re-posts itself to the UI thread and returns, since Toast
        // must be shown from the UI thread.
        if (!Utils.isMainThread()) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToastMessage(message);
                }
            });
            return;
        }
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * btnText2 becomes the positive button and btnText1 the negative one; a null text leaves that
     * button out, and the dialog cannot be cancelled by back or an outside tap.
     */
    public void showAlertDialog(String title, String message,
                                String btnText1, DialogInterface.OnClickListener listener1,
                                String btnText2, DialogInterface.OnClickListener listener2) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(message);
        if(btnText2!=null){
            dialogBuilder.setPositiveButton(btnText2, listener2);
        }
        if(btnText1!=null){
            dialogBuilder.setNegativeButton(btnText1, listener1);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    public void finish() {
        requireActivity().finish();
    }


    private boolean hasNavigationBar(){
        Resources rs = requireContext().getResources();
        // Starts from the platform's own config flag; if the resource id is not found, the value
        // stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNavBar = false;
        if (id > 0) {
            hasNavBar = rs.getBoolean(id);
        }
        // The system property "qemu.hw.mainkeys" overrides the config value when it is "1" (no
        // bar) or "0" (bar). Any reflection failure is ignored, which leaves the config value in
        // place.
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavBar;
    }
}
