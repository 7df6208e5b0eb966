/*
 * Shows a dialog with the server's message for a heartbeat result code; that code also picks the
 * confirm button's label and action. Verification codes open VerifyRealNameDialog, 50001 and 50002
 * call DyApiCore.exitProcess(), and any other code just closes. The paths that don't open
 * verification clear IndulgeManager's shown flag so a later heartbeat can show a dialog again.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.gamesdk.ui.dialog.VerifyRealNameDialog;
import com.melvilia.gamesdk.ui.base.BaseDialog;
import com.melvilia.gamesdk.util.DialogHelper;
import com.melvilia.gamesdk.util.ResourceUtils;
import com.melvilia.gamesdk.core.DyApiCore;

public class IndulgeDialog extends BaseDialog {
    private TextView messageView;
    private Button confirmButton;
    private ImageView closeButton;
    private String code;
    private String message;


    private Activity activity;

    public IndulgeDialog(Activity activity, String code, String message) {
        super(activity, ResourceUtils.getStyle(activity, "DyDialogStyle"));
        this.code = code;
        this.message = message;
        this.activity = activity;

    }

    /**
     * Builds the dialog and passes it to DialogHelper.replaceAndShowDialog; the returned instance
     * lets the caller attach listeners.
     */
    public static IndulgeDialog show(Activity activity, String code, String message) {
        IndulgeDialog dialog = new IndulgeDialog(activity, code, message);
        DialogHelper.replaceAndShowDialog(activity, dialog);
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayout(getContext(), "dy_indulge_dialog"));
        // Neither back nor an outside touch closes it, and the close icon is hidden below, so the
        // confirm button is the only way for the user to close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        initViews();
        refreshMessage();
    }

    private void initViews() {
        messageView = (TextView) findViewByName("message_tv");
        confirmButton = (Button) findViewByName("confirm_tv");
        closeButton = (ImageView) findViewByName("close_iv");
        closeButton.setVisibility(View.GONE);

        messageView.setText(message);

        // code must not be null, since switching on a null String throws NullPointerException.
        // These label groups match the click groups below: 50000, 50005, 50008 and 50009 verify,
        // 50001 and 50002 quit, and every other code acknowledges.
        switch (code) {
            case "50000":
            case "50005":
            case "50008":
            case "50009":
                confirmButton.setText("去实名认证");
                break;
            case "50001":
            case "50002":
                confirmButton.setText("退出游戏");
                break;
            default:
                confirmButton.setText("我知道了");
                break;
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (code) {
                    // 50000 opens verification in MODE_EXIT_GAME and the other verification codes in
                    // MODE_NEXT_VERIFY. The verification dialog clears IndulgeManager's shown flag when it
                    // succeeds or is put off.
                    case "50000":
                        dismiss();
                        VerifyRealNameDialog.showVerifyRealName(activity, VerifyRealNameDialog.MODE_EXIT_GAME,null);
                        break;
                    case "50005":
                    case "50008":
                    case "50009":
                        dismiss();
                        VerifyRealNameDialog.showVerifyRealName(activity, VerifyRealNameDialog.MODE_NEXT_VERIFY,null);
                        break;
                    case "50001":
                    case "50002":
                        dismiss();
                        DyApiCore.getInstance().exitProcess();
                        // Clearing the flag lets IndulgeManager open a new dialog on a later
                        // failed heartbeat.
                        IndulgeManager.getInstance().setShown(false);
                        break;
                    default:
                        dismiss();
                        IndulgeManager.getInstance().setShown(false);
                        break;
                }
            }
        });
    }



    private void refreshMessage() {
        messageView.setText(message);
    }
}
