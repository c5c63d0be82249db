/*
 * Shows a checkable list of branches, goods or provinces and returns the user's picks to the
 * caller. The "type" intent extra chooses which list HelperPresenter loads. onSuccess parses the
 * presenter's jsonData into CommonRegisterBean objects and fills the RecyclerView. The confirm
 * button gathers the checked items and finishes with RESULT_OK and a JSON array in the "list"
 * extra.
 */
package com.renvalia.app.viewpage;

import android.content.Intent;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.renvalia.app.R;
import com.renvalia.app.adapter.TypeCommonSelectAdapter;
import com.renvalia.app.base.BaseActivity;
import com.renvalia.app.bean.CommonRegisterBean;
import com.renvalia.app.constant.UrlConstants;
import com.renvalia.app.presenter.HelperPresenter;
import com.renvalia.app.util.KLogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RegisterHelpActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private HelperPresenter helperPresenter;
    private TypeCommonSelectAdapter mAdapter;

    private List<CommonRegisterBean> mList = new ArrayList<>();

    /**
     * These are the accepted values of the "type" extra, and each is also passed to the presenter
     * as the request action.
     */
    public static final String BRANCH = "helper_branch";
    public static final String PROVINCE = "helper_province";
    public static final String GOODS = "helper_goods";

    @Override
    public void initViews() {
        setContentView(R.layout.activity_register_helper);
        helperPresenter = new HelperPresenter(this);
    }

    @Override
    public void initListeners() {
        // The RecyclerView is looked up here rather than in initViews. onSuccess uses it, so this
        // lookup must run before any data arrives.
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the adapter's list directly. If there is no adapter, because
                        // nothing has loaded yet or the type was unknown, data stays empty and the
                        // toast is shown.
                        List<CommonRegisterBean> data = new ArrayList<>();
                        if (mAdapter != null && !mAdapter.mList.isEmpty()) {
                            for (CommonRegisterBean bean : mAdapter.mList) {
                                if (bean.getCheck()) {
                                    data.add(bean);
                                }
                            }
                        }
                        if (data.isEmpty()) {
                            showToast("您还未勾选，请勾选");
                            return;
                        }
                        Intent intent = new Intent();
                        // Only checked beans are serialized, so two ticked provinces give a
                        // two-element JSON array.
                        intent.putExtra("list", new Gson().toJson(data)); //将勾选的数据回传回去
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    @Override
    public void initData() {
        String type = getIntent().getStringExtra("type");
        // With no type extra, or an unknown one, nothing is requested and the list stays empty.
        if (type == null) {
            return;
        }
        switch (type) {
            case BRANCH:
                helperPresenter.getData(BRANCH, UrlConstants.BRANCH_LIST);
                break;
            case GOODS:
                helperPresenter.getData(GOODS, UrlConstants.GOODS_LIST);
                break;
            case PROVINCE:
                helperPresenter.getData(PROVINCE, UrlConstants.PROVINCE_LIST);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(String action) {
        KLogUtil.e("helper", action);
        // If parsing throws, mList keeps its previous contents, which start as an empty list, so
        // no adapter is set. A successful parse replaces mList and builds a new adapter over it.
        if (!TextUtils.isEmpty(helperPresenter.jsonData)) {
            try {
                mList = new Gson().fromJson(helperPresenter.jsonData, new TypeToken<List<CommonRegisterBean>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!mList.isEmpty()) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                mAdapter = new TypeCommonSelectAdapter(mList);
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
                mRecyclerView.setLayoutManager(layoutManager);
            }
        }
    }

    @Override
    public void onException(Throwable e) {
        // A failed load closes the dialog and shows a network-error toast, leaving any list
        // already shown in place.
        hideProgressDialog();
        showToast(getString(R.string.toast_net_error));
    }
}
