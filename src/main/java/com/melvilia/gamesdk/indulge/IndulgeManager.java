/*
 * Runs a heartbeat loop: a Timer task periodically sends a HeartRequest while the user is logged
 * in and not adult, and on a failed reply opens an IndulgeDialog with the server's code and
 * message. The shown flag is shared with that dialog and the verification flow: it is set before a
 * dialog opens and cleared by them, so no second dialog appears until then. stopTimer ends the
 * loop, and startTimer must be called again to restart it.
 */
package com.melvilia.gamesdk.indulge;

import android.app.Activity;
import android.content.DialogInterface;

import com.melvilia.gamesdk.account.model.UserSession;
import com.melvilia.gamesdk.http.ResultCallback;
import com.melvilia.gamesdk.util.JsonUtils;
import com.melvilia.gamesdk.util.PrefsUtils;
import com.melvilia.gamesdk.core.DyApiCore;

import java.util.Timer;
import java.util.TimerTask;

public class IndulgeManager {
    private static IndulgeManager instance;
    /**
     * Set to null on stop because a cancelled Timer cannot schedule again; startTimer then builds
     * a new one.
     */
    private Timer timer;
    private boolean shown;

    private IndulgeManager() {
    }

    public static IndulgeManager getInstance() {
        if (instance == null) {
            instance = new IndulgeManager();
        }
        return instance;
    }

    /**
     * Each call schedules one more task on the shared timer, so two calls without stopTimer send
     * two heartbeats per period.
     */
    public void startTimer(Activity activity) {
        try {
            if (timer == null) {
                timer = new Timer();
            }

            // 5秒后首次请求，之后每5分钟请求一次
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    if (!UserSession.getInstance().isLoggedIn()) {
                        return; // 未登录, 暂停请求
                    }

                    // Cancelling from inside the task lets the current run finish, and no further
                    // runs start.
                    if (UserSession.getInstance().isAdult()) {
                        stopTimer(); // 已认证，不需要继续执行
                        return;
                    }

                    new HeartRequest().sendHeartbeat(new ResultCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            handleResponse((String) data);
                        }

                        public void handleResponse(String resp) {
                            try {
                                String code = JsonUtils.getCode(resp);
                                String message = JsonUtils.getMessage(resp);
                                boolean success = JsonUtils.isSuccess(resp);
                                // A successful reply, or a dialog that is still marked shown,
                                // opens nothing.
                                if (success || shown) {
                                    return;
                                }
                                boolean hasShownOnce = PrefsUtils.getBoolean(activity, PrefsUtils.KEY_HAS_SHOW_AT_ONE, false);

                                // 50010 appears only once ever: the first time sets a stored
                                // preference flag, and later 50010 replies return here even after
                                // shown is cleared.
                                if ("50010".equals(code)) {
                                    if (hasShownOnce) {
                                        return; // 已经执行过一次，直接返回
                                    }
                                    PrefsUtils.putBoolean(activity, PrefsUtils.KEY_HAS_SHOW_AT_ONE, true);//记录已执行过一次
                                }
                                //其他 code 每次都需要判断

                                shown = true;
                                // shown is set before the dialog opens, so a later reply returns
                                // early instead of opening a second dialog. The dialog goes on
                                // DyApiCore's last activity, or on the activity given to
                                // startTimer when there is none.
                                Activity dialogActivity = DyApiCore.getInstance().getLastActivity() == null ? activity : DyApiCore.getInstance().getLastActivity();

                                IndulgeDialog.show(dialogActivity, code, message).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed heartbeat leaves shown and the timer untouched; the next period
                        // simply tries again.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }
                    });
                }
            }, 5 * 1000, 5 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
