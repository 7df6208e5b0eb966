/*
 * Dialog for registering with a self-chosen username and password. onCreate loads the
 * dy_register_account_layout layout, looks up its views by name and wires their listeners. The
 * register button checks the trimmed input, shows a loading dialog and passes the input to
 * GuestRegisterHelper. The back button returns to AccountLoginDialog, and cancelling the dialog
 * reports a cancelled login to the game through DyApiCore.
 */
package com.melvilia.gamesdk.account.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.ui.dialog.GuestRegisterHelper;
import com.melvilia.gamesdk.ui.login.AccountLoginDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;

/**
 * 账号注册页面：自选用户名和密码注册
 */
public class AccountActionDialog extends BaseDialog {

    private ImageView backIv;
    private EditText usernameEt;
    private EditText passwordEt;
    private TextView registerTv;

    public static void show(Activity activity) {
        DialogHelper.replaceAndShowDialog(activity, new AccountActionDialog(activity));
    }

    public AccountActionDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_register_account_layout"));
        // The views must be looked up before bindListeners, which uses them.
        initViews();
        bindListeners();
    }

    private void initViews() {
        backIv = (ImageView) findViewByName("back_iv");
        usernameEt = (EditText) findViewByName("username_et");
        passwordEt = (EditText) findViewByName("password_et");
        registerTv = (TextView) findViewByName("register_tv");
        // The back icon is resolved by drawable name through ResourceUtils, the same way the
        // layout is.
        backIv.setImageResource(ResourceUtils.getDrawable(getContext(), "dy_sdk_back"));
    }

    private void bindListeners() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 返回账号登录页面
                AccountLoginDialog.show(getActivity());
            }
        });

        registerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a value of only spaces counts as empty; "  abc123  " becomes
                // "abc123" and passes the length check.
                String account = usernameEt.getText().toString().trim();
                String pwd = passwordEt.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    ToastUtils.showToast("请输入用户名");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast("请输入密码");
                    return;
                }
                // Six characters is the minimum: "12345" is refused and "123456" passes.
                if (pwd.length() < 6) {
                    ToastUtils.showToast("密码至少需要6位以上");
                    return;
                }
                register(account, pwd);
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The game's OnLoginCallback gets onLoginFailure with code -1 and a cancel
                // message.
                DyApiCore.getInstance().cancelLogin();
            }
        });
    }

    private void register(String account, String pwd) {
        LoadingDialogHelper.showWithMessage(getContext(), "正在注册");
        // The loading dialog stays up while GuestRegisterHelper works, and this method returns
        // without waiting for the result.
        GuestRegisterHelper.register(getActivity(), account, pwd, this);
    }
}
