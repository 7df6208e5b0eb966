/*
 * Drives ShareApi from a real Robolectric activity and reads each outcome back from the shared
 * callback's results list, the latest toast, or the intent the activity started. JUnit runs
 * SdkTestCase.setUpSdk before setUpGame, so DyLib is initialised against reset SDK state with an
 * emptied FileProvider root cache; the cache is emptied again after each test. Whether a target
 * app exists is decided per test by install calls made on the shadow package manager before the
 * share.
 */
package com.melvilia.game.library;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.melvilia.game.library.open.DyLib;
import com.melvilia.game.library.sdk.share.ShareApi;
import com.melvilia.game.library.sdk.share.ShareCallback;
import com.melvilia.game.library.sdk.utils.PermissionUtils;
import com.melvilia.gamesdk.SdkTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ShareApi: images to WeChat through the share SDK, and text or images to another app through the system. */
public class ShareJobsTest extends SdkTestCase {

    private Activity activity;
    private ShareApi share;
    /**
     * Holds every callback outcome in call order, "success" or the failure message, so a whole
     * sequence of shares can be checked with one assertEquals.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareCallback callback = new ShareCallback() {
        @Override
        public void shareSuccess() {
            results.add("success");
        }

        @Override
        public void shareFailed(String msg) {
            results.add(msg);
        }
    };

    @Before
    public void setUpGame() throws Exception {
        // Emptied before init as well as after each test, so any roots FileProvider kept for an
        // earlier test's folders are not reused when this test builds content URIs.
        clearFileProviderCache();
        DyLib.init(app, "10", "secret", "huawei");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        share = DyLib.getShareApi();
    }

    @Test
    public void imageToWeChat() throws Exception {
        // Before com.tencent.mm is installed, the file-path share and the base64 share both fail
        // with the same message; those two failures become the first two entries of results.
        File png = png("wx.png");
        share.shareImage2Wx(activity, ShareApi.WEIXIN, png.getPath(), callback);
        share.webShareImage2WX(activity, ShareApi.WEIXIN, base64(), callback);
        assertEquals("分享失败：未安装微信", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mm");
        File tiny = new File(app.getCacheDir(), "tiny.png");
        // A zero-byte file exists on disk but cannot be decoded as an image, so it gives the
        // fourth result, the image-load failure, rather than the null-path message.
        new FileOutputStream(tiny).close();
        // A null path is rejected before any file is touched and gives the third result.
        share.shareImage2Wx(activity, ShareApi.WEIXIN, null, callback);
        share.shareImage2Wx(activity, ShareApi.WEIXIN, tiny.getPath(), callback);
        share.shareImage2Wx(activity, ShareApi.WEIXIN_CIRCLE, png.getPath(), callback);
        // Only successful shares start an activity, so this intent comes from the WEIXIN_CIRCLE
        // share just above.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        share.webShareImage2WX(activity, ShareApi.WEIXIN, base64(), callback);
        Intent webSent = shadowOf(activity).getNextStartedActivity();
        // Six calls so far, in order: two not-installed failures, the null path, the unreadable
        // file, then the two successes.
        assertEquals(Arrays.asList("分享失败：未安装微信", "分享失败：未安装微信", "图片地址不能为null", "获取图片失败",
                "success", "success"), results);
        for (Intent intent : new Intent[]{sent, webSent}) {
            assertEquals(Intent.ACTION_SEND, intent.getAction());
            assertEquals("com.tencent.mm", intent.getPackage());
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // Both share kinds hand the image over as a content URI under the SDK's FileProvider
            // authority, not as a file path.
            assertEquals("com.melvilia.gamesdk.fileProvider", uri.getAuthority());
        }
        // A null base64 payload both toasts and reports through the callback, which adds the
        // seventh result.
        share.webShareImage2WX(activity, ShareApi.WEIXIN, null, callback);
        assertEquals("图片数据异常", ShadowToast.getTextOfLatestToast());
        assertEquals(7, results.size());
        assertEquals("图片数据异常", results.get(6));
    }

    @Test
    public void shareToSystemAppWithStorageGranted() throws Exception {
        // With storage already granted, shareToSystemApp shares at once and does not ask for the
        // permissions that the denied test covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install("com.example.chat");
        ShadowActivity shadow = shadowOf(activity);

        // shareType 1 with shareContent sends plain text to the named activity, as the EXTRA_TEXT
        // and component checks show.
        share.shareToSystemApp(activity, "{\"packageName\":\"com.example.chat\",\"shareType\":1,\"shareMethod\":1,"
                + "\"activityName\":\"com.example.chat.ShareActivity\",\"shareContent\":\"来玩\"}");
        Intent text = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("来玩", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.chat.ShareActivity", text.getComponent().getClassName());

        File png = png("game.png");
        // Without shareType but with imgPath, the image is copied into <external
        // storage>/<package>/shareImage and the stream URI points at that copy, which the length
        // and name checks confirm.
        share.shareToSystemApp(activity, "{\"packageName\":\"com.example.chat\",\"shareMethod\":1,\"imgPath\":\""
                + png.getPath() + "\"}");
        Intent image = shadow.getNextStartedActivity();
        assertEquals("com.example.chat", image.getPackage());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.melvilia.gamesdk.fileProvider", uri.getAuthority());
        // Exactly one file is in the folder, so the text share wrote no copy there.
        File[] copies = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/shareImage").listFiles();
        assertEquals(1, copies.length);
        assertEquals(png.length(), copies[0].length());
        assertTrue(uri.getPath().endsWith(copies[0].getName()));

        // a photo of several megapixels to the special app: its JPEG bytes still fit through the binder
        install("com.mostone.life");
        // 3000 x 2000 random pixels with alpha forced to 0xFF compress poorly, so the JPEG on disk
        // is well above the size bound checked below and the SDK has to shrink it.
        int[] pixels = new int[3000 * 2000];
        // A fixed seed gives the same image, and so the same compressed size, on every run.
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(pixels, 3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // For this package the image travels inside the intent as bytes in img_data rather than as
        // a URI; the work finishes asynchronously, hence waitFor before the intent is read.
        share.shareToSystemApp(activity, "{\"packageName\":\"com.mostone.life\",\"imgPath\":\"" + photo.getPath() + "\"}");
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        byte[] data = shadow.getNextStartedActivity().getByteArrayExtra("img_data");
        // The bound is 500 * 1024 = 512000 bytes; the message shows the actual size if it is
        // exceeded.
        assertTrue(data.length + " bytes", data.length <= 500 * 1024);
        // Decoding proves the shrunk bytes are still a valid image, not only small.
        assertTrue(BitmapFactory.decodeByteArray(data, 0, data.length).getWidth() > 0);

        // When the target package is not installed and webUrl is given, the URL is opened with
        // ACTION_VIEW instead.
        share.shareToSystemApp(activity, "{\"packageName\":\"com.not.installed\",\"webUrl\":\"http://127.0.0.1/dl\"}");
        Intent web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://127.0.0.1/dl", web.getDataString());

        // An empty JSON string starts nothing and does not throw.
        share.shareToSystemApp(activity, "");
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void shareToSystemAppDeniedShowsSettingsDialog() {
        // No storage permission is granted here, so instead of sharing, the call asks for the two
        // storage permissions.
        share.shareToSystemApp(activity, "{\"packageName\":\"com.example.chat\",\"shareType\":1}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestedPermissions.length);
        // the game's activity hands its onRequestPermissionsResult on to PermissionUtils
        PermissionUtils.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // When both permissions are denied, a dialog pointing to the settings is shown; its
        // message is checked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("该功能需要设置“读写手机储存”权限才能正常使用，请前往设置", shadowOf(dialog).getMessage().toString());
    }

    /** FileProvider keeps its roots per process; each test has its own folders. */
    @After
    public void clearFileProviderCache() throws Exception {
        // sCache is a private static map inside FileProvider, so it is reached through reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Registers a bare PackageInfo so that the package manager reports the package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Writes an 8 x 8 PNG into the cache folder: a small image that decodes.
     */
    private File png(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * The same 8 x 8 PNG as a base64 data URI, the form webShareImage2WX takes.
     */
    private String base64() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
