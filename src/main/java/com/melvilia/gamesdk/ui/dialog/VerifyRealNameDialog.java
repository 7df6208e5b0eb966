/*
 * Collects a real name and an ID card number and submits them through MemberApi.submitRealName,
 * with a loading indicator while the request runs. On success it stores the returned real and age
 * values in UserSession, clears IndulgeManager's shown flag, closes, and reports to the optional
 * OnCertificationCallback. On failure it shows a toast and stays open. In exit mode the second
 * button closes and calls DyApiCore.exitProcess; in any other mode it closes and reports a
 * cancellation unless the session is already certified. Focus and text listeners toggle the clear
 * buttons and the icon and underline colours.
 */
package com.melvilia.gamesdk.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.account.api.MemberApi;
import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.http.HttpErrorUtils;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.LoadingDialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.core.DyApiCore;
import com.melvilia.gamesdk.indulge.IndulgeManager;
import com.melvilia.gamesdk.openapi.OnCertificationCallback;

/**
 * 实名认证弹框
 */
public class VerifyRealNameDialog extends BaseDialog {

    /**
     * 下次认证 模式
     */
    public static final int MODE_NEXT_VERIFY = 1;
    /**
     * 退出游戏 模式
     */
    public static final int MODE_EXIT_GAME = 2;

    /**
     * Only MODE_EXIT_GAME is ever tested, so MODE_NEXT_VERIFY and any other number, say 0, get the
     * next-verify label and behaviour.
     */
    private int mode;
    /**
     * May stay null, and every use checks it first. It is read only when a button is clicked or
     * the request returns, so setting it after construction is enough.
     */
    private OnCertificationCallback certificationCallback;

    private EditText nameEdit;
    private EditText idEdit;

    private ImageView clearNameButton;
    private ImageView clearIdButton;
    private TextView nextVerifyView;
    private TextView completeVerifyView;

    private ImageView accountIcon;
    private View     accountLine;
    private ImageView passwordIcon;
    private View     passwordLine;

    public VerifyRealNameDialog(Activity activity,int mode){
        super(activity);
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getHostContext(), "dy_verify_real_name_layout"));
        // Neither a back press nor an outside tap closes the dialog, so it ends only through the
        // two buttons wired in initViews.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
    }

    private void initViews(){
        nameEdit = (EditText) findViewByName("username_et");
        idEdit = (EditText) findViewByName("password_et");
        clearNameButton = (ImageView) findViewByName("clear_username_iv");
        clearIdButton = (ImageView) findViewByName("clear_password_iv");

        accountIcon = (ImageView)findViewByName("account_iv");        //账号
        accountLine = findViewByName("account_bottom_line");

        passwordIcon = (ImageView)findViewByName("pwd_iv");                  //密码
        passwordLine = findViewByName("pwd_bottom_line");

        nextVerifyView = (TextView) findViewByName("next_verify_tv");
        completeVerifyView = (TextView) findViewByName("complete_verify_tv");

        // The label follows mode the same way the click handler below branches: "退出游戏" for
        // MODE_EXIT_GAME and "下次认证" otherwise.
        if(mode == MODE_EXIT_GAME){
            nextVerifyView.setText("退出游戏");
        }else{
            nextVerifyView.setText("下次认证");
        }

        completeVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //完成实名验证
                String realname = nameEdit.getText().toString().trim();
                String idCard = idEdit.getText().toString().trim();
                // Both values were trimmed, so spaces alone count as empty. The name is checked
                // first, so with both fields blank only the name prompt appears. No format check
                // is made on the ID number before it is sent.
                if(TextUtils.isEmpty(realname)){
                    ToastUtils.showToast("请输入您的真实姓名");
                    return;
                }
                if(TextUtils.isEmpty(idCard)){
                    ToastUtils.showToast("请输入您的身份证号");
                    return;
                }
                // The loading dialog is dismissed first thing in both handleVerifyResult and
                // onError, so each reply closes it.
                LoadingDialogHelper.show(getActivity());
                new MemberApi().submitRealName(realname, idCard, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String, and handleVerifyResult then
                        // decides from the JSON whether the server accepted it.
                        handleVerifyResult((String)o);
                    }
                    public void handleVerifyResult(String s){
                        LoadingDialogHelper.dismiss();
                        if(JsonUtils.isSuccess(s)){
                            // Both values are read from the data object of the same reply, which
                            // JsonUtils.getDataObject extracts once for each.
                            int real = JsonUtils.getDataObject(s).optInt("real");
                            int age = JsonUtils.getDataObject(s).optInt("age");
                            // The session is updated before the callback runs, so code reacting to
                            // onCertificationSuccess sees the new values, and so does the later
                            // certif check on the next-verify path.
                            UserSession.getInstance().setCertif(real);
                            UserSession.getInstance().setAge(age);
                            ToastUtils.showToast("实名认证成功");
                            // Cleared on the success path as well as on the next-verify path.
                            IndulgeManager.getInstance().setShown(false);
                            dismiss();
                            if(certificationCallback != null) {
                                certificationCallback.onCertificationSuccess(real, age);
                            }
                        }else{
                            // The dialog stays open with the entered text, so the user can correct
                            // it and submit again.
                            ToastUtils.showToast(JsonUtils.getCodeAndMessage(s));
                        }
                    }

                    @Override
                    public void onError(Throwable e, boolean isOnCallback) {
                        LoadingDialogHelper.dismiss();
                        ToastUtils.showToast(HttpErrorUtils.describe(e));
                    }
                });
            }
        });
        nextVerifyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //稍后验证
                if(mode == MODE_EXIT_GAME){
                    // Exit mode never calls the callback; it closes the dialog and hands over to
                    // DyApiCore.exitProcess.
                    dismiss();
                    DyApiCore.getInstance().exitProcess();
                }else{
                    dismiss();
                    IndulgeManager.getInstance().setShown(false);
                    //关闭窗口
                    int certif = UserSession.getInstance().getCertif();
                    // Failure is reported only when the session is not certified. With certif 1,
                    // for example after an earlier success, the dialog closes silently; with 0 it
                    // calls onCertificationFailure with code "-1".
                    if(certif != 1 && certificationCallback != null){
                        certificationCallback.onCertificationFailure("-1","取消实名认证");
                    }
                }
            }
        });
        // Clearing the text fires the TextWatcher below with length 0, which hides this button
        // again.
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除姓名
                nameEdit.setText("");
            }
        });
        clearIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清除身份证号
                idEdit.setText("");
            }
        });
        // On gaining focus the clear button shows only if there is text, and on losing focus it
        // always hides. The icon switches between the sel and nor drawables, and the underline
        // between dy_theme_blue and dy_theme_line_grey.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    if(nameEdit.getText().length() > 0){
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    clearNameButton.setVisibility(View.GONE);
                }
                if(hasFocus){
                    accountIcon.setImageResource(ResourceUtils.getDrawable(getActivity(),"dy_sdk_account_sel"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColor(getActivity(),"dy_theme_blue")));
                }else{
                    accountIcon.setImageResource(ResourceUtils.getDrawable(getActivity(),"dy_sdk_account_nor"));
                    accountLine.setBackgroundColor(getContext().getResources().getColor(ResourceUtils.getColor(getActivity(),"dy_theme_line_grey")));
                }
            }
        });
        // Same pattern as the name field, using the verify_code drawables for the ID field.
        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    if(idEdit.getText().length() > 0){
                        clearIdButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    clearIdButton.setVisibility(View.GONE);
                }
                if(hasFocus){
                    passwordIcon.setImageResource(ResourceUtils.getDrawable(getActivity(),"dy_sdk_verify_code_sel"));
                    passwordLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(),"dy_theme_blue")));
                }else{
                    passwordIcon.setImageResource(ResourceUtils.getDrawable(getActivity(),"dy_sdk_verify_code_nor"));
                    passwordLine.setBackgroundColor(getResources().getColor(ResourceUtils.getColor(getActivity(),"dy_theme_line_grey")));
                }
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // This does not check focus, so any change that leaves text, even while the field
                // is unfocused, makes the clear button visible.
                if (charSequence != null && charSequence.length() > 0) {
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        idEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && charSequence.length() > 0) {
                    clearIdButton.setVisibility(View.VISIBLE);
                } else {
                    clearIdButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initData(){

    }

    public void setCertificationCallback(OnCertificationCallback certificationCallback) {
        this.certificationCallback = certificationCallback;
    }

    /**
     * Sets the callback before handing the dialog to DialogHelper.replaceAndShowDialog, so it is
     * in place before any button can be pressed.
     */
    public static void showVerifyRealName(Activity activity,int mode,OnCertificationCallback callback){
        VerifyRealNameDialog verifyRealNameDialog = new VerifyRealNameDialog(activity,mode);
        verifyRealNameDialog.setCertificationCallback(callback);
        DialogHelper.replaceAndShowDialog(activity, verifyRealNameDialog);
    }
}
