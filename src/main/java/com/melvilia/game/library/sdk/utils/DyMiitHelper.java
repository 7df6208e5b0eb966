/*
 * Fetches the OAID asynchronously through OaidProvider.getOaid and hands each supported answer to
 * the AppIdsUpdater given to the constructor. getDeviceIds returns before the answer arrives, so
 * callers must wait for onIdsAvailable.
 */
package com.melvilia.game.library.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.OaidProvider;

/**
 * Gets the OAID. Asks the MSA SDK and hands a supported id to the AppIdsUpdater; an unsupported
 * device reports nothing.
 */
public class DyMiitHelper {

    private final AppIdsUpdater appIdsUpdater;

    public DyMiitHelper(AppIdsUpdater callback) {
        this.appIdsUpdater = callback;
    }

    public void getDeviceIds(Context cxt) {
        OaidProvider.getOaid(cxt, new OaidProvider.OaidListener() {
            @Override
            public void onOaid(boolean supported, String oaid) {
                if (!supported) {
                    Log.i("json", "dy oaid not supported");
                    return;
                }
                // A null updater is allowed, and the id is then dropped.
                if (appIdsUpdater != null) {
                    appIdsUpdater.onIdsAvailable(oaid);
                }
            }
        });
    }

    public interface AppIdsUpdater {
        void onIdsAvailable(String oaid);
    }
}
