/*
 * Shares images and text through two routes. shareImage2Wx and webShareImage2WX check that the
 * com.tencent.mm package is installed, map shareType to WEIXIN or WEIXIN_CIRCLE, and build a
 * UMImage from a file or from KitWebViewUtils.getBitmap. They hand that image to share(), which
 * reports the result to a ShareCallback or a toast. shareToSystemApp asks for storage permissions,
 * and startShare then reads a JSON string to send text or an image to a named app through system
 * intents. It uses a mostone deep link for com.mostone.life and opens webUrl in a browser when the
 * target app is not installed.
 */
package com.melvilia.game.library.sdk.share;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.melvilia.game.library.sdk.utils.CommonPathUtils;
import com.melvilia.game.library.sdk.utils.CommonUtils;
import com.melvilia.game.library.sdk.utils.FileUtils;
import com.melvilia.game.library.sdk.utils.KitWebViewUtils;
import com.melvilia.game.library.sdk.utils.PermissionUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 友盟分享工具类、系统分享工具类
 */
public class ShareApi {
    /**
     * These are shareType codes, but only WEIXIN is ever compared, so QQ, QZONE, null or any other
     * value selects WEIXIN_CIRCLE.
     */
    public static final String WEIXIN = "1";
    public static final String WEIXIN_CIRCLE = "2";
    public static final String QQ = "3";
    public static final String QZONE = "4";
    /**
     * 500 * 1024 = 512000 bytes, the most JPEG data startShareImageWithPath puts in the img_data
     * extra.
     */
    private static final int MAX_IMG_DATA = 500 * 1024;

    /**
     * 图片分享
     * @param activity context必须用Activity
     * @param shareType 分享渠道
     * @param shareImg 分享图片
     * @param callback 分享回调
     */
    public void shareImage2Wx(final Activity activity, String shareType, String shareImg, final ShareCallback callback) {
        // The install check runs before the null check, so when the app is missing a null shareImg
        // still reports the missing app.
        if (! CommonUtils.isAppInstalled("com.tencent.mm")) {
            if (callback != null) {
                callback.shareFailed("分享失败：未安装微信");
            }
            return;
        }
        SHARE_MEDIA shareMedia;
        if (WEIXIN.equals(shareType)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        if (shareImg == null) {
            if (callback != null) {
                callback.shareFailed("图片地址不能为null");
            }
            return;
        }

        File file = new File(shareImg);
        // File.length() is 0 for a path that does not exist, so a missing file and a file under 10
        // bytes both end here.
        if(file.length() < 10) {
            if (callback != null) {
                callback.shareFailed("获取图片失败");
            }
            return;
        }
        UMImage image = new UMImage(activity, file);
        share(activity, image, shareMedia, callback);
    }
    /**
     * Follows the same flow as shareImage2Wx, but failures also show a toast, and the image string
     * is turned into a Bitmap by KitWebViewUtils.getBitmap instead of being read as a file path.
     */
    public void webShareImage2WX(final Activity activity, String shareType,String shareImg,final ShareCallback callback) {
        if (! CommonUtils.isAppInstalled("com.tencent.mm")) {
            if (callback != null) {
                callback.shareFailed("分享失败：未安装微信");
            }
            ToastUtils.showToast("分享失败：未安装微信");
            return;
        }
        SHARE_MEDIA shareMedia;
        if (WEIXIN.equals(shareType)) {
            shareMedia = SHARE_MEDIA.WEIXIN;
        } else {
            shareMedia = SHARE_MEDIA.WEIXIN_CIRCLE;
        }
        // With a null image, a toast is shown and the failure reported, only when a callback was
        // passed.
        if (shareImg == null) {
            if (callback != null) {
                ToastUtils.showToast("图片数据异常");
                callback.shareFailed("图片数据异常");
            }
            return;
        }
        UMImage image = new UMImage(activity, KitWebViewUtils.getBitmap(shareImg));
        share(activity, image, shareMedia, callback);
    }

    /**
     * With a callback the outcome goes to shareSuccess or shareFailed, and without one it goes to
     * a toast; onStart and onCancel do nothing, so a cancelled share reports neither.
     */
    public void share(final Activity activity, UMImage image, final SHARE_MEDIA shareMedia, final ShareCallback callback) {
        new ShareAction(activity).withMedia(image).setPlatform(shareMedia).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                if (callback != null) {
                    callback.shareSuccess();
                } else {
                    ToastUtils.showToast("分享成功");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                if (callback != null) {
                    callback.shareFailed(throwable.getMessage());
                } else {
                    ToastUtils.showToast("分享失败，" + throwable.getMessage());
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).share();
    }

    /**
     * Null or empty params return at once; otherwise the share starts only from
     * onPermissionGranted, after both storage permissions are granted.
     */
    public void shareToSystemApp(final Activity activity, final String params) {
        if(TextUtils.isEmpty(params)) {
            return;
        }
        //申请存储卡读写权限
        PermissionUtils.requestPermissions(activity,
                0,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new PermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        startShare(activity, params);
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions) {
                        // The dialog cannot be dismissed by touching outside it; both buttons have
                        // empty handlers, so either one only closes it and no settings screen
                        // opens.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("系统提示");
                        builder.setCancelable(false);
                        builder.setMessage("该功能需要设置“读写手机储存”权限才能正常使用，请前往设置");
                        builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                },
                new PermissionUtils.RationaleHandler() {
                    @Override
                    protected void showRationale() {
                        //重新触发权限
                        requestPermissionsAgain();
                    }
                }
        );
    }

    private static void startShare(final Activity activity, final String params) {
        // The work is posted to the UI thread; any exception inside it, such as malformed JSON, is
        // printed and the share is dropped without a report.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // optString gives "" and optInt gives 0 for missing keys, so leaving out
                    // shareType means an image share and leaving out shareMethod means no target
                    // app is fixed.
                    final String packageName = jsonObject.optString("packageName");
                    final String shareContent = jsonObject.optString("shareContent");
                    final String activityName = jsonObject.optString("activityName");
                    final String imgPath = jsonObject.optString("imgPath");
                    final int isScale = jsonObject.optInt("isScale");
                    final int shareType = jsonObject.optInt("shareType");  //分享类型  0图文分享 1文本分享
                    final int shareMethod = jsonObject.optInt("shareMethod");  // 1指定分享目标应用
                    // If packageName is not installed, the webUrl value is opened in a browser
                    // instead.
                    if (CommonUtils.isAppInstalled(packageName)) {
                        if (shareType == 0) {
                            // An image path that is empty, is not a file or cannot be decoded ends
                            // the share without any report.
                            if (!isImageFile(imgPath)) {
                                return;
                            }
                            // Every file already in the share directory is deleted first, so only
                            // the copy made now remains; its name is the current time in
                            // milliseconds plus .jpg.
                            String path = CommonPathUtils.getShareImgPath(activity);
                            File[] files = new File(path).listFiles();
                            for (File file : files) {
                                file.delete();
                            }
                            String newFilePath = path + System.currentTimeMillis() + ".jpg";
                            FileUtils.copyFile(imgPath, newFilePath);
                            startShareImageWithPath(activity, shareMethod, packageName, activityName, newFilePath);
                        } else if (shareType == 1) {
                            // The text goes into a JSON object whose st value of 100 marks a text
                            // share; for the text hi, the p parameter is the URL-encoded form of
                            // {"mc":"hi","st":100}.
                            if ("com.mostone.life".equals(packageName)) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("mc", shareContent);
                                    json.put("st", 100);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // CLEAR_TASK combined with NEW_TASK clears any existing task
                                    // of the started activity before it launches.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.setData(Uri.parse(String.format("mostone://life.com/share?p=%s", URLEncoder.encode(json.toString(), "UTF-8"))));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other apps get a plain ACTION_SEND text intent with shareContent
                                // in EXTRA_TEXT, started directly without a chooser.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                                // shareMethod 1 pins the target: the exact activity when
                                // activityName is given, otherwise any matching activity in
                                // packageName; other values leave the choice to the system.
                                if (shareMethod == 1) {
                                    if (!TextUtils.isEmpty(activityName)) {
                                        shareIntent.setComponent(new ComponentName(packageName, activityName));
                                    } else {
                                        shareIntent.setPackage(packageName);
                                    }
                                }
                                activity.startActivity(shareIntent);
                            }
                        }
                    } else {
                        CommonUtils.startToBrowser(activity, jsonObject.optString("webUrl"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * inJustDecodeBounds reads only the image header, so no pixel memory is allocated; a file that
     * cannot be decoded leaves outWidth and outHeight non-positive.
     */
    private static boolean isImageFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    private static void startShareImageWithPath(final Activity activity, int shareMethod, String packageName, String activityName, String newFilePath) {
        if ("com.mostone.life".equals(packageName)) {
            // Decoding and compressing run off the UI thread. The JPEG bytes at quality 80 travel
            // in the img_data extra, and st 101 marks an image share. The extra crosses the binder,
            // whose buffer is 1 MB for the whole process, so the picture is halved until it fits
            // in MAX_IMG_DATA.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("st", 101);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Unlike the text deep link, only NEW_TASK is set here, so the target's
                        // existing task is kept.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        Bitmap bitmap = BitmapFactory.decodeFile(newFilePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        // Each pass halves both sides and recompresses, so 4000x3000 becomes
                        // 2000x1500, then 1000x750, stopping once the JPEG is at most 512000
                        // bytes.
                        while (baos.size() > MAX_IMG_DATA) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true);
                            baos.reset();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        }
                        intent.removeExtra("img_data");
                        intent.putExtra("img_data", baos.toByteArray());
                        intent.setData(Uri.parse(String.format("mostone://life.com/share?p=%s", URLEncoder.encode(json.toString(), "UTF-8"))));
                        activity.startActivity(intent);
                        baos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(activity,
                                activity.getApplicationInfo().packageName + ".fileProvider",
                                new File(newFilePath)));
            } else {
                //把sd卡目录下的file文件转换为Uri路径
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(newFilePath)));
            }
            // The same targeting rule as the text branch applies: an exact component when
            // activityName is set, otherwise the package.
            if (shareMethod == 1) {
                if (!TextUtils.isEmpty(activityName)) {
                    shareIntent.setComponent(new ComponentName(packageName, activityName));
                } else {
                    shareIntent.setPackage(packageName);
                }
            }
            activity.startActivity(shareIntent);
        }
    }
}
