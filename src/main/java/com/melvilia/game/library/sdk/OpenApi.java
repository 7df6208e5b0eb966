/*
 * A lazily created singleton that implements IDyLib and holds the state shared by the library's
 * services. init stores the Application context and channel, then initialises xutils and
 * CommonPathUtils. On Android 10 and above it also starts a DyMiitHelper lookup, whose callback
 * sends the oaid to DyIdApi and saves it in PrefsUtils. Each service getter creates its object on
 * first call and keeps it in a field, so later calls return that same object. getContext and
 * getChannel return what init stored, and null if init has not run.
 */
package com.melvilia.game.library.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melvilia.dyid.sdk.openapi.DyIdApi;
import com.melvilia.game.library.open.IDyLib;
import com.melvilia.game.library.sdk.common.CommonApi;
import com.melvilia.game.library.sdk.csj.CSJApi;
import com.melvilia.game.library.sdk.download.DownLoadApi;
import com.melvilia.game.library.sdk.dygame.DyGameApi;
import com.melvilia.game.library.sdk.gdt.GDTApi;
import com.melvilia.game.library.sdk.share.ShareApi;
import com.melvilia.game.library.sdk.talkingdata.TalkingDataApi;
import com.melvilia.game.library.sdk.topon.TopOnApi;
import com.melvilia.game.library.sdk.umeng.UmengApi;
import com.melvilia.game.library.sdk.utils.DyMiitHelper;
import com.melvilia.game.library.sdk.utils.CommonPathUtils;
import com.melvilia.game.library.sdk.web.WebApi;
import com.melvilia.game.library.sdk.wx.WXLoginApi;

import com.melvilia.gamesdk.core.http.xutils.x;
import com.melvilia.gamesdk.util.PrefsUtils;

public class OpenApi implements IDyLib {

    /**
     * Created on the first getInstance call and replaced by nothing afterwards.
     */
    public static volatile OpenApi instance;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String channel;
    // sdk
    private CSJApi csjApi;
    /**
     * Each service field stays null until its getter first runs.
     */
    private GDTApi gdtApi;
    private CommonApi commonApi;
    private UmengApi umengApi;
    private WXLoginApi wxLoginApi;
    private TopOnApi topOnApi;
    private TalkingDataApi talkingDataApi;
    private ShareApi shareApi;
    private WebApi mWebApi;
    private DownLoadApi mDownloadApi;
    private DyGameApi mDyGameApi;

    private OpenApi() {
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static OpenApi getInstance() {
        if (instance == null) {
            instance = new OpenApi();
        }
        return instance;
    }

    @Override
    public void init(Application application, String appId, String appSecret, String channel) {
        // The Application is kept rather than an Activity, so the stored context does not depend
        // on any screen's lifetime.
        this.context = application;
        this.channel = channel;
        x.Ext.init(application);
        // 初始化路径管理
        CommonPathUtils.initAllPath(application);
        try {
            // The oaid lookup runs only on API 29 (Q) and higher. On older devices no oaid is sent
            // or saved here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // oaid获取
                DyMiitHelper idsHelper = new DyMiitHelper(new DyMiitHelper.AppIdsUpdater() {
                    @Override
                    public void onIdsAvailable(String oaid) {
                        Log.i("json", "dy oaid = " + oaid);
                        // The id goes to DyIdApi and is also saved under the "oaid" key in
                        // PrefsUtils. This runs whenever the helper reports, which may be after
                        // init has returned.
                        DyIdApi.getApi().setOAID(application, oaid);
                        PrefsUtils.putString(application, PrefsUtils.KEY_OAID, oaid);
                    }
                });
                // Starts the lookup using the same application context stored above. Results
                // arrive through onIdsAvailable.
                idsHelper.getDeviceIds(context);
            }
        } catch (Exception e) {
            // An exception thrown while setting up the lookup is discarded, so init still returns
            // normally without an oaid being stored.
            e.getMessage();
        }
    }

    @Override
    public CSJApi getCSJApi() {
        if (csjApi == null) {
            csjApi = new CSJApi();
        }
        return csjApi;
    }

    @Override
    public GDTApi getGDTApi() {
        if (gdtApi == null) {
            gdtApi = new GDTApi();
        }
        return gdtApi;
    }

    @Override
    public TalkingDataApi getTalkingDataApi() {
        if (talkingDataApi == null) {
            talkingDataApi = new TalkingDataApi();
        }
        return talkingDataApi;
    }

    @Override
    public UmengApi getUmengApi() {
        if (umengApi == null) {
            umengApi = new UmengApi();
        }
        return umengApi;
    }

    @Override
    public CommonApi getCommonApi() {
        if (commonApi == null) {
            commonApi = new CommonApi();
        }
        return commonApi;
    }

    @Override
    public WXLoginApi getWXLoginApi() {
        if (wxLoginApi == null) {
            wxLoginApi = new WXLoginApi();
        }
        return wxLoginApi;
    }

    @Override
    public TopOnApi getTopOnApi() {
        if (topOnApi == null) {
            topOnApi = new TopOnApi();
        }
        return topOnApi;
    }

    @Override
    public ShareApi getShareApi() {
        if (shareApi == null) {
            shareApi = new ShareApi();
        }
        return shareApi;
    }

    @Override
    public WebApi getWebApi() {
        if (mWebApi == null) {
            mWebApi = new WebApi();
        }
        return mWebApi;
    }

    @Override
    public DownLoadApi getDownloadApi() {
        if (mDownloadApi == null) {
            mDownloadApi = new DownLoadApi();
        }
        return mDownloadApi;
    }

    @Override
    public DyGameApi getDyGameApi() {
        if (mDyGameApi == null) {
            mDyGameApi = new DyGameApi();
        }
        return mDyGameApi;
    }

    /**
     * Returns null if it is called before init.
     */
    public Context getContext() {
        return context;
    }

    public String getChannel() {
        return channel;
    }
}
