/*
 * Shows the permissions the app uses, each opening a dialog with its description, a button into
 * the system settings, and a switch that turns push delivery on or off through PushAgent. The
 * switch starts from the APP_INT_UMENG flag, and the flag is written back only when the push SDK
 * reports success.
 */
package com.renvalia.app.viewpage;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renvalia.app.R;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.base.BaseApplication;
import com.renvalia.app.dialog.TipCommonDialog;
import com.renvalia.app.util.SharedPreferencesUtils;
import com.renvalia.library.wrapper.retrofit.util.LogUtil;
import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushSettingCallback;

import java.util.ArrayList;
import java.util.List;

public class AppGrantAllActivity extends BaseActivity implements AdapterGrantHas.HolderClickListener {

    @Override
    public void initViews() {
        setContentView(R.layout.activity_app_system_grant);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.tv_go_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.application.openToSetting();
            }
        });

        // The Boolean default makes getParam return a Boolean, which the cast unboxes; false is
        // used when the key was never saved.
        boolean active = (boolean) SharedPreferencesUtils.getParam(SharedPreferencesUtils.APP_INT_UMENG,false);
        Switch mSwitch = findViewById(R.id.switch_push);
        // The checked state is set before the listener is attached, so restoring it does not fire
        // an enable or disable call.
        mSwitch.setChecked(active);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    enablePush(compoundButton.getContext());
                }else {
                    disablePush(compoundButton.getContext());
                }
            }
        });
    }

    public void disablePush(Context context){
        PushAgent.getInstance(context).disable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("pushAgent dissable success");
                // On success the stored flag follows the switch, so the next visit opens with the
                // same state.
                SharedPreferencesUtils.setParam(SharedPreferencesUtils.APP_INT_UMENG,false);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }

    public void enablePush(Context context){
        PushAgent.getInstance(context).enable(new UPushSettingCallback() {
            @Override
            public void onSuccess() {
                LogUtil.e("pushAgent enable success");
                SharedPreferencesUtils.setParam(SharedPreferencesUtils.APP_INT_UMENG,true);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }


    @Override
    public void initData() {
        // The order must stay location, storage, camera, phone, because the adapter chooses icons
        // and descriptions by position.
        List<String> list = new ArrayList<>();
        list.add("定位");
        list.add("存储");
        list.add("相机");
        list.add("拨打电话");

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        AdapterGrantHas adapter = new AdapterGrantHas(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setHolderClickListener(this);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onDetail(String type,String desc) {
        // The tapped row's title and its position-based description are shown in a dialog.
        new TipCommonDialog(this,type,desc).show();
    }
}
