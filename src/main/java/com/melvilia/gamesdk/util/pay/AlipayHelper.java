/*
 * Runs an Alipay payment with PayTask.payV2 on a new background thread, then moves back to the UI
 * thread. There it turns the result map into a JSON string for the caller's PayCallback. The JSON
 * always carries code, message and the payment info as data. A resultStatus of 9000 maps to code
 * 0; any other status is passed through as the code itself.
 */
package com.melvilia.gamesdk.util.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.melvilia.game.library.sdk.alipay.PayResult;
import com.melvilia.gamesdk.openapi.DyPayInfo;

import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {
    private static AlipayHelper instance = null;

    public interface PayCallback {
        void onResult(String result);
    }

    private AlipayHelper() {
    }

    /**
     * Lazily created single shared instance; it holds no state, so each call to pay is
     * independent.
     */
    public static AlipayHelper getInstance() {
        if (instance == null) {
            instance = new AlipayHelper();
        }
        return instance;
    }

    public void pay(final Activity activity, final DyPayInfo payInfo, final String orderInfo, final PayCallback callback) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow returns, which is why it runs on the
                // separate thread.
                final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PayResult payResult = new PayResult(result);
                            JSONObject json = new JSONObject();
                            if ("9000".equals(payResult.getResultStatus())) {
                                json.put("code", "0");
                                json.put("message", "支付成功");
                                json.put("data", payInfo.toJsonObject());
                            } else {
                                json.put("code", payResult.getResultStatus());
                                // The message joins memo and result with no separator between
                                // them.
                                json.put("message", payResult.getMemo() + payResult.getResult());
                                json.put("data", payInfo.toJsonObject());
                            }
                            callback.onResult(json.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        new Thread(payRunnable).start();
    }
}
