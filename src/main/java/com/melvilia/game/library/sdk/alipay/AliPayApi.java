/*
 * Runs an Alipay payment and reports the outcome through OnPayCallback. aliPay keeps the callback,
 * then starts a thread that calls PayTask.payV2 and posts the result map to mHandler tagged
 * SDK_PAY_FLAG. The handler wraps the map in PayResult and, based on its status, calls paySuccess
 * or payFailed with the result string. One shared instance holds one callback field, so if
 * payments overlap, each result goes to the callback passed most recently.
 */
package com.melvilia.game.library.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.melvilia.game.library.sdk.OnPayCallback;
import com.melvilia.game.library.sdk.libconfig.LibConfig;

import java.util.Map;

public class AliPayApi {

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static AliPayApi instance;
    private OnPayCallback mOnPayCallback;

    private AliPayApi() {
    }

    /**
     * Despite its name, this returns the shared instance and creates it only on the first call.
     */
    public static AliPayApi newInstance() {
        if (instance == null) {
            instance = new AliPayApi();
        }
        return instance;
    }

    public void aliPay(Activity activity, String orderInfo, OnPayCallback onPayCallback) {
        // Overwrites any earlier callback. The handler reads this field when the result arrives,
        // not when the payment started.
        this.mOnPayCallback = onPayCallback;
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow finishes. The map it returns travels to the
            // handler as msg.obj.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        //必须异步调用
        new Thread(payRunnable).start();
    }

    /**
     * Because this is a field initializer, the Looper is the one belonging to the thread that
     * first called newInstance. Pay callbacks are delivered on that thread.
     */
    private final Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map posted by the payment thread in aliPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    Log.e("AliPay---", "  " + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Without a callback, the result is only logged.
                        if (mOnPayCallback != null) {
                            mOnPayCallback.paySuccess(LibConfig.PAY_TYPE_ALI, resultInfo);
                        }
                    } else {
                        if (mOnPayCallback != null) {
                            mOnPayCallback.payFailed(LibConfig.PAY_TYPE_ALI, resultInfo);
                        }
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 授权结果仅做判断，不做后续处理
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TextUtils.equals(authResult.getResultCode(), "200");
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };
}
