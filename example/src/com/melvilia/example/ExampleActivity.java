/*
 * Runs a sample game through the SDK. onCreate registers the login callback and starts login. A
 * successful login calls enterGame, which reports the role and opens a 600-cent payment, and each
 * callback's outcome is printed with a "[game]" prefix. The lifecycle overrides forward every
 * activity event to the same DyApiImpl singleton, so the SDK can track the current activity and
 * stop its timer when that activity goes away. Permission results go to PermissionUtils so that a
 * pending SDK request can complete.
 */
package com.melvilia.example;

import android.app.Activity;
import android.os.Bundle;

import com.melvilia.game.library.sdk.utils.PermissionUtils;
import com.melvilia.gamesdk.openapi.DyApiImpl;
import com.melvilia.gamesdk.openapi.DyPayInfo;
import com.melvilia.gamesdk.openapi.DyRoleInfo;
import com.melvilia.gamesdk.openapi.OnLoginCallback;
import com.melvilia.gamesdk.openapi.OnPayCallback;

/**
 * 示例游戏的主页面：登录，登录成功后上报角色并购买一件小商品
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before login, because the SDK records this activity as current and login opens
        // its dialogs from it.
        DyApiImpl.getDyApi().onCreate(this);
        // The callback is set before login(this, false), so an automatic login that answers at
        // once still reaches it.
        DyApiImpl.getDyApi().setOnLoginCallback(new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                print("登录成功 onLoginSuccess: " + result);
                enterGame();
            }

            @Override
            public void onLoginFailure(String code, String message) {
                print("登录失败 onLoginFailure: code=" + code + " message=" + message);
            }

            @Override
            public void onLogout() {
                print("注销 onLogout");
                // 注销或切换账号后重新打开登录界面
                DyApiImpl.getDyApi().login(ExampleActivity.this, true);
            }
        });
        // false lets a saved login be reused, while onLogout passes true to force the login screen
        // instead.
        DyApiImpl.getDyApi().login(this, false);
    }

    /**
     * 进入游戏：上报角色，然后充值 6 元
     */
    private void enterGame() {
        DyRoleInfo role = new DyRoleInfo();
        role.setType(DyRoleInfo.TYPE.ENTER_SERVER);
        role.setRoleId("1");
        role.setRoleName("勇者");
        role.setRoleLevel(1);
        role.setZoneId("1");
        role.setZoneName("一区");
        // The role is reported before paying, and the pay info below copies the same role and zone
        // ids, so both describe the same character.
        DyApiImpl.getDyApi().uploadRoleInfo(this, role);
        print("上报角色: " + role.getRoleName() + " (" + role.getZoneName() + ")");

        DyPayInfo payInfo = new DyPayInfo();
        // Prefixing G to the current milliseconds gives each call a new order id.
        payInfo.setGameOrderId("G" + System.currentTimeMillis());
        payInfo.setAmount(600); // 单位：分
        payInfo.setProductId("gem60");
        payInfo.setProductInro("60钻石");
        payInfo.setRoleId(role.getRoleId());
        payInfo.setRoleName(role.getRoleName());
        payInfo.setZoneId(role.getZoneId());
        payInfo.setZoneName(role.getZoneName());
        print("打开支付: " + payInfo.getProductInro() + " 6元");
        DyApiImpl.getDyApi().pay(this, payInfo, new OnPayCallback() {
            @Override
            public void onPaySuccess(String result) {
                print("支付成功 onPaySuccess: " + result);
            }

            @Override
            public void onPayFailure(String code, String message) {
                print("支付失败 onPayFailure: code=" + code + " message=" + message);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forward, a permission request made through PermissionUtils would never
        // reach its listener.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DyApiImpl.getDyApi().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DyApiImpl.getDyApi().onPause(this);
    }

    @Override
    public void finish() {
        DyApiImpl.getDyApi().onFinish(this);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // The SDK's onDestroy clears its current activity and stops the anti-addiction timer only
        // when this activity is the one it holds as current.
        DyApiImpl.getDyApi().onDestroy(this);
        super.onDestroy();
    }

    private static void print(String text) {
        System.out.println("[game] " + text);
    }
}
