/*
 * Shows an incoming-call view for the phone number given in its arguments. Hang-up, accept and
 * close all end in CallInActivity.hideCallIn, and loadData switches straight to the success state
 * because there is nothing to fetch.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.itemview.CallInItem;
import com.selrito.android.laidianxiu.view.activity.CallInActivity;

public class CallInFragment extends BaseFragment {

    private String mPhoneNum;
    private CallInItem callInItem;

    /**
     * The number travels in the arguments bundle, so it is still there when the system recreates
     * the fragment.
     */
    public static CallInFragment newInstance(String phoneNum){
        Bundle bundle = new Bundle();
        bundle.putString("phone_num",phoneNum);
        CallInFragment fragment = new CallInFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_call_in;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so mPhoneNum is set before initView binds it to the
        // call view.
        mPhoneNum = getArguments().getString("phone_num");
    }

    @Override
    protected void initView(View view) {
        callInItem = view.findViewById(R.id.callInItem);
        callInItem.setOnCallButtnClickListener(new CallInItem.OnCallButtnClickListener() {
            @Override
            public void onOffCallBtnClick() {
                CallInActivity.hideCallIn();
            }

            @Override
            public void onAcceptCallBtnClick() {
                CallInActivity.hideCallIn();
            }

            @Override
            public void closeWindow() {
                CallInActivity.hideCallIn();
            }
        });
        // Binding happens only after the listener is set, so the view is complete before it is
        // shown.
        callInItem.bindData(mPhoneNum);
    }

    @Override
    protected void loadData() {
        showSuccess();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard is needed when the fragment is destroyed before its view was ever created.
        if(callInItem!=null){
            callInItem.onDestory();
        }
    }
}
