package com.melvilia.gamesdk.util;

import android.text.TextUtils;

import com.melvilia.gamesdk.http.ApiUrls;
import com.melvilia.gamesdk.http.HttpClient;
import com.melvilia.gamesdk.http.ResultCallback;

import java.util.Random;

import org.json.JSONObject;

/**
 * Lazily created singleton holding the customer-service numbers from the global config.
 */
public class CustomerServiceConfig {

    private static CustomerServiceConfig sInstance = null;
    private String serviceNum;

    private CustomerServiceConfig() {
    }

    public static CustomerServiceConfig getInstance() {
        if (sInstance == null) {
            sInstance = new CustomerServiceConfig();
        }

        return sInstance;
    }

    /**
     * The value may hold several numbers separated by "#", and one is picked at random on each
     * call. For example, "111#222" gives "111" or "222". A value made only of "#" splits to
     * nothing and is returned as it is.
     */
    public String getServiceNum() {
        try {
            if (!TextUtils.isEmpty(serviceNum)) {
                String[] strNumArr = serviceNum.split("#");
                if (strNumArr.length > 0) {
                    return strNumArr[new Random().nextInt(strNumArr.length)];
                } else {
                    return serviceNum;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return TextUtils.isEmpty(serviceNum) ? "1234567890" : serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    /**
     * Fetches the config asynchronously. On error the previous value stays. A missing field stores
     * an empty string, so the default number is returned afterwards.
     */
    public void requestConfig() {
        HttpClient.get(ApiUrls.GLOBAL_CONF, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (JsonUtils.isSuccess(result)) {
                    JSONObject data = JsonUtils.getDataObject(result);
                    CustomerServiceConfig.getInstance().setServiceNum(data.optString("customerServiceNum"));
                    LogUtils.log("json", "qqKefuNum = " + data.optString("customerServiceNum"));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }
        });
    }
}
