/*
 * Fetches a URL with no query parameters and keeps the response's data field as a string in
 * jsonData. It then calls the view's onSuccess with the caller's type, so the view can read
 * jsonData after that callback.
 */
package com.renvalia.app.presenter;

import com.renvalia.app.base.BasePresenter;
import com.renvalia.app.base.IMvpView;
import com.renvalia.library.wrapper.retrofit.HttpController;
import com.renvalia.library.wrapper.retrofit.listener.HttpCallback;
import com.renvalia.library.wrapper.retrofit.model.MSBaseResponse;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperPresenter extends BasePresenter {

    /**
     * Overwritten by each successful getData; when requests overlap, the last response to arrive
     * wins.
     */
    public String jsonData;

    public HelperPresenter(IMvpView view) {
        super(view);
    }

    public void getData(final String type, String url) {
        TreeMap<String, String> treeMap = new TreeMap<>();
        HttpController.INSTANCE.get(url, treeMap, new HttpCallback() {
            @Override
            public void onSuccess(MSBaseResponse result, String jsonStr) {
                try {
                    JSONObject json = getResult(jsonStr, type);
                    if (json == null) return;
                    // getString throws JSONException when data is missing; the exception goes to
                    // the view and jsonData keeps its previous value.
                    jsonData = json.getString("data");
                    mvpView.onSuccess(type);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mvpView.onException(e);
                }
            }

            @Override
            public void onException(Throwable exception) {
                mvpView.onException(exception);
            }
        });
    }
}
