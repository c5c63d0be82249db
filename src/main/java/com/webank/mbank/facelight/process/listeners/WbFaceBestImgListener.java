package com.webank.mbank.facelight.process.listeners;

import com.tencent.youtu.ytposedetect.data.YTActRefData;

/** Gets the best images of the action check. */
public interface WbFaceBestImgListener {
    void onReceiveBestImg(YTActRefData data);
}
