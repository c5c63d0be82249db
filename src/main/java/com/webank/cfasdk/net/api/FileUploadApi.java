/*
 * Uploads one file as a multipart POST to ocr/fileUpload, with extra parts taken from the map. The
 * endpoint carries the no-encrypt Body-Encode header. The unwrapped FileUploadRspData goes to the
 * listener.
 */
package com.webank.cfasdk.net.api;

import android.app.Activity;

import com.webank.cfasdk.net.callback.ResponseCallback;
import com.webank.cfasdk.net.model.FileUploadRspData;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Retrofit;

public class FileUploadApi extends DataApiRequest<FileUploadRspData> {

    /**
     * Both are stored as given and sent again on each subscription to the Observable.
     */
    private final Map<String, Map<String, String>> parts;
    private final MultipartBody.Part filePart;

    public FileUploadApi(Map<String, Map<String, String>> parts, MultipartBody.Part filePart, Activity activity, ResponseCallback<FileUploadRspData> listener) {
        super(activity, listener);
        this.parts = parts;
        this.filePart = filePart;
    }

    @Override
    public Observable<BaseRsp<FileUploadRspData>> createObservable(Retrofit retrofit) {
        return retrofit.create(SdkApi.class).fileUpload(parts, filePart);
    }
}
