// Stand-in for the OAID (MSA) SDK that DyMiitHelper asks for the device's advertising id (OAID).
// It answers an id of this device, derived from
// Settings.Secure.ANDROID_ID, through a listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class OaidProvider {

    private OaidProvider() {
    }

    /**
     * Answers on the calling thread. A device without an ANDROID_ID answers unsupported with a
     * null id; otherwise the id is the name-based UUID of "oaid:" + ANDROID_ID, the same on every
     * call on this device.
     */
    public static void getOaid(Context context, OaidListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId)) {
            listener.onOaid(false, null);
            return;
        }
        String oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
        listener.onOaid(true, oaid);
    }

    public interface OaidListener {
        void onOaid(boolean supported, String oaid);
    }
}
