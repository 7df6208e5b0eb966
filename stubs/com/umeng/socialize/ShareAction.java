// Stand-in for the Umeng share SDK's ShareAction, with the builder calls ShareApi makes.
// Its share() hands the image to the platform's app (WeChat's package for WEIXIN and
// WEIXIN_CIRCLE) by an ACTION_SEND intent started from the activity, then reports onStart and
// onResult, or onError when the image cannot be written or the app cannot be started. The image
// goes as a content URI of the app's FileProvider "<package>.fileProvider" (a file URI before
// Android 7.0), whose paths must cover cache/umeng_share/.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class ShareAction {

    private final Activity activity;
    private UMImage image;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        try {
            File shareFile = image.toShareFile();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity,
                        activity.getApplicationInfo().packageName + ".fileProvider", shareFile);
            } else {
                uri = Uri.fromFile(shareFile);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage(platform.getTargetPackage());
            activity.startActivity(intent);
        } catch (Exception e) {
            listener.onError(platform, e);
            return;
        }
        // onResult is reported as soon as the intent starts, before the user has shared anything.
        // The real SDK reports the result after the platform's app answers.
        listener.onResult(platform);
    }
}
