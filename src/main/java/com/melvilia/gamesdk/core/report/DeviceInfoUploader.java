/*
 * Sends the SDK's common request parameters to the EQUIP endpoint in one POST. A server reply is
 * checked for success but changes no state, and a transport error is only logged.
 */
package com.melvilia.gamesdk.core.report;

import com.melvilia.gamesdk.http.CommonParams;
import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LogUtils;

public class DeviceInfoUploader {
    /**
     * 上传设备信息
     */
    public void uploadDeviceInfo() {
        HttpClient.post(CommonParams.buildCommonParams(), ApiUrls.EQUIP, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                // The callback hands the body over as an Object, and the cast assumes a String;
                // any other type would throw ClassCastException.
                handleResponse((String)data);
            }

            public void handleResponse(String result) {
                if (JsonUtils.isSuccess(result)) {//成功
                } else {//失败
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //记录异常
                LogUtils.log("reqUploadDeviceInfo", HttpErrorUtils.describe(ex));
            }
        });
    }

}
