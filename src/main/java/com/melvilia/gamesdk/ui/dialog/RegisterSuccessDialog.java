/*
 * Shows the account name and password of a newly created quick account in a dialog that back
 * presses and outside taps do not close. Either button captures the whole layout as a bitmap and
 * saves it through ImageSaveUtils. The play button then closes the dialog and passes DyApiCore's
 * extra info to postLoginResult, so within this dialog that button is the only way on.
 */
package com.melvilia.gamesdk.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.AppIdentity;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.ImageSaveUtils;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.util.ToastUtils;
import com.melvilia.gamesdk.core.DyApiCore;

/**
 * 注册成功
 */
public class RegisterSuccessDialog extends BaseDialog {

    private String mUsername;
    private String mPassword;

    private View parentLayout;

    private TextView usernameView;
    private TextView passwordView;
    private TextView tipsView;

    private TextView playGameView;
    private TextView savePhotoView;

    private ImageView iconView;
    private TextView titleView;

    /**
     * Only stores the credentials; they reach the views in bindData once onCreate has set the
     * layout.
     */
    public RegisterSuccessDialog(Activity activity,String username,String password) {
        super(activity);
        this.mUsername = username;
        this.mPassword = password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getHostContext(), "dy_register_success_layout"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // initViews must run before bindData, because bindData writes into the view fields that
        // initViews fills.
        initViews();
        bindData();
    }

    private void initViews(){
        parentLayout = findViewByName("parent_layout");
        usernameView = (TextView) findViewByName("username_tv");
        passwordView = (TextView) findViewByName("password_tv");
        tipsView = (TextView) findViewByName("tips_tv");
        playGameView = (TextView) findViewByName("play_game_tv");
        savePhotoView = (TextView) findViewByName("save_photo_tv");
        iconView = (ImageView) findViewByName("dy_icon_iv");
        titleView = (TextView) findViewByName("dy_title_tv");

        playGameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save is wrapped so that a failure to capture or store the image skips the
                // toast but still lets the dismiss and the login result below run.
                try{
                    // Capturing parentLayout records every child, including the username and
                    // password text, into the saved image.
                    parentLayout.setDrawingCacheEnabled(true);
                    parentLayout.buildDrawingCache();
                    parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                    Bitmap bitmap = parentLayout.getDrawingCache();

                    ImageSaveUtils.saveBitmap(getHostContext(), bitmap);
                    ToastUtils.showToast("账号密码已保存到相册");
                }catch (Exception e){
                    e.printStackTrace();
                }

                //立即游戏
                dismiss();
                // Reached on every press of this button, whether or not the save above succeeded.
                DyApiCore.getInstance().postLoginResult(DyApiCore.getInstance().getExtraInfo());
            }
        });

        savePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same capture as the play button, but the dialog stays open afterwards so the
                // player can still press play.
                parentLayout.setDrawingCacheEnabled(true);
                parentLayout.buildDrawingCache();
                parentLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

                Bitmap bitmap = parentLayout.getDrawingCache();

                ImageSaveUtils.saveBitmap(getHostContext(),bitmap);
                ToastUtils.showToast("账号密码已保存到相册");
            }
        });
    }

    private void bindData(){
        iconView.setBackground(AppIdentity.getAppIcon(getHostContext()));
        titleView.setText(AppIdentity.getAppName());
        usernameView.setText(mUsername);
        passwordView.setText(mPassword);
        // Html.fromHtml turns the font and u tags into a coloured, underlined span inside the tips
        // text.
        tipsView.setText(Html.fromHtml("您使用的是快速账号，建议保存账号或<font color='#00B9FF'><u>绑定手机号码</u></font>，避免游戏账号丢失造成损失(当前账号已保存到相册)"));
    }

    /**
     * Builds the dialog with the given credentials and passes it to
     * DialogHelper.replaceAndShowDialog to be shown.
     */
    public static void showRegisterSuccess(Activity activity, String username, String password){
        DialogHelper.replaceAndShowDialog(activity,new RegisterSuccessDialog(activity,username,password));
    }


}
