/*
 * Base class for the app's screens. It sends the handshake once a socket connection opens and, on
 * failure, chooses between a retry and a full teardown. onCreate sends the user to MainActivity
 * when the app status is -1, applies fullscreen, and registers the activity with KMActivityManage.
 * onResume makes the activity the socket's connect and server-info listener, and may schedule a
 * reconnect check. Socket callbacks end in one of three ways: a handshake send, a counted retry
 * through retryConnect, or handleDisconnect. handleDisconnect clears Business and VoteDataManager
 * state and returns to the first activity.
 */
package com.garmenix.android_teacher.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.SkinAppCompatDelegateImpl;

import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.garmenix.android_teacher.MainActivity;
import com.garmenix.android_teacher.SendDataModel.ImgSendData;
import com.garmenix.android_teacher.SendDataModel.KMWanData;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.KMActivityManage;
import com.garmenix.android_teacher.tools.KMFileManager;
import com.garmenix.android_teacher.tools.KMToastUtils;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;

import me.minetsh.imaging.IMGEditActivity;

public class BaseActivity extends AppCompatActivity implements socketManage.getServerInfoStatus, socketManage.connectStatus, socketManage.sendingStatus {

    /**
     * Counts retryConnect attempts. It is reset to 0 only by recieveServerActiveReport, on code 31
     * over LAN or action "201" over WAN, so failures without such a report keep adding up.
     */
    private int reconnectCount = 0;

    /**
     * 校验当前Activity是否可用
     */
    private boolean isAlive() {
        // dismissLoading checks this so the shared progress dialog is not cancelled for an
        // activity that is finishing or already destroyed.
        return !isDestroyed() && !isFinishing();
    }

    /**
     * Finishing after the start removes this activity from the back stack, so Back does not return
     * to it.
     */
    private void returnToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Example: the first three calls show "1/3", "2/3" and "3/3" and each calls reConnect. The
     * fourth call pushes the count to 4, so it clears the user-offline flag and tears down with a
     * hint to check the server or network. The count is not reset here.
     */
    private void retryConnect() {
        reconnectCount++;
        if (reconnectCount > 3) {
            socketManage.getInstance().isSocketOfflineByUser = false;
            handleDisconnect("请检查服务端是否开启或者网络环境");
        } else {
            showMessage("正在重连中..." + reconnectCount + "/3");
            socketManage.getInstance().reConnect();
        }
    }

    /**
     * onCreate carries on after this, so setupFullscreen and addActivity still run for an activity
     * that is about to finish.
     */
    private void redirectIfNotReady() {
        if (AppStatusManager.getInstance().getAppStatus() == -1) {
            returnToMain();
        }
    }

    @Override
    public void connectStatus(int status) {
        // Cases -1 and -2 are connection errors and 0 is success. A -1 with a known address goes
        // through handleDisconnect("重连") and so into the counted retryConnect. A -2 acts on the
        // socket directly and does not touch reconnectCount.
        switch (status) {
            case -1:
            case -2:
                // 连接错误，先看用户是不是手动退出的
                if (socketManage.getInstance().isSocketOfflineByUser) {
                    socketManage.getInstance().isSocketOfflineByUser = false;
                    handleDisconnect("");
                }
                // 判断 ip 地址与端口是否存在
                else if (socketManage.getInstance().ip_str != null && socketManage.getInstance().port_str != null) {
                    // For -2, a client that is still connected or connecting is disconnected
                    // first. Only a fully idle client is reconnected at once.
                    if (status == -2) {
                        if (socketManage.getInstance().getSocketClient().isConnected() || socketManage.getInstance().getSocketClient().isConnecting()) {
                            // 断开连接
                            socketManage.getInstance().disconnect();
                        } else {
                            socketManage.getInstance().reConnect();
                        }
                    } else {
                        handleDisconnect("重连");
                    }
                } else {
                    // With no ip_str or port_str there is nothing to reconnect to, so the session
                    // is dropped with a toast.
                    socketManage.getInstance().isSocketOfflineByUser = false;
                    handleDisconnect("请检查服务端是否开启或者网络环境");
                }
                break;
            case 0:
                // 连接成功
                String uuid = DeviceUtil.getDeviceName(this);
                if (socketManage.getInstance().getIs_Lan()) {
                    // 发送用户名
                    ImgSendData data = new ImgSendData(socketManage.getInstance().getMessageId(1), 1, socketManage.getInstance().protocol_version_LAN + "-teacher@@" + uuid + "@@" + KMFileManager.getUUID(this), null);
                    socketManage.getInstance().sendData(data.parse(), 4);
                } else {
                    // 发送用户名
                    String relationID = socketManage.getInstance().getWAN_relationID();
                    KMWanData data = new KMWanData(relationID, "5", uuid);
                    socketManage.getInstance().setWAN_relationID(relationID);
                    socketManage.getInstance().sendData(data.parse(), 10);
                }
                break;
            default:
                break;
        }
    }

    public void showMessage(String msg) {
        ((KMApplication) getApplication()).showProgressDialog(msg, this, false);
    }

    public void dismissLoading() {
        if (isAlive()) {
            ((KMApplication) getApplication()).cancelProgressDialog();
        }
    }

    /**
     * requestWindowFeature only works before any content view is set, so this has to run before a
     * subclass calls setContentView.
     */
    public void setupFullscreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later, content may extend into the display cutout along the short
                // edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);

            // The navigation bar is hidden in sticky immersive mode, and the layout stays stable
            // when bars reappear.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            /*translucent状态栏*/
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        } else {
            // On releases before Lollipop, any exception from these calls is ignored and the
            // window keeps its default look.
            try {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public AppCompatDelegate getDelegate() {
        // Every screen uses the SkinAppCompatDelegateImpl delegate in place of AppCompat's default
        // one.
        return SkinAppCompatDelegateImpl.get(this, this);
    }

    /**
     * Empty tips give the full teardown of handleDisconnect without showing a toast.
     */
    public void disconnectSilently() {
        handleDisconnect("");
    }

    /**
     * tips must not be null, because equals is called on it. "重连" only triggers a retry and leaves
     * the connection state as it is. Any other value disconnects, clears Business.isConnect so
     * onResume will not auto-reconnect, resets vote data and hides the dialog. After 200 ms it
     * closes the image editor when this is a cameraActivity_new outside custom mode, then goes to
     * the first activity.
     */
    public void handleDisconnect(String tips) {
        if (tips.equals("重连")) {
            retryConnect();
        } else {
            if (tips.length() > 0) {
                // Callers may be on a socket thread, so the toast is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KMToastUtils.showToast(BaseActivity.this, tips, Gravity.CENTER);
                    }
                });
            }

            socketManage.getInstance().disconnect();
            Business.getInstance().isConnect = false;
            VoteDataManager.getInstance().resetData();
            dismissLoading();
            final AppCompatActivity activity = this;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 定制环节不需要退出
                    if (activity instanceof cameraActivity_new && !((cameraActivity_new) activity).isCustomMode) {
                        // 关闭图片编辑页面
                        Activity imEditActivity = IMGEditActivity.getRunning();
                        if (imEditActivity != null) {
                            imEditActivity.finish();
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 跳转首页
                            KMActivityManage.getAppManager().toFirstActivity();
                        }
                    });
                }
            }, 200);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the redirect check runs first, then fullscreen is set before any layout
        // exists, then the activity is registered for KMActivityManage navigation.
        super.onCreate(savedInstanceState);
        redirectIfNotReady();
        setupFullscreen();
        KMActivityManage.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissLoading();
        // The manager drops this activity on destroy, so toFirstActivity never handles a dead
        // screen.
        KMActivityManage.getAppManager().finishActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This flag is set back to true in onRestart and onResume. onResume covers the first
        // start, where onRestart is not called.
        KMActivityManage.getAppManager().setActivity_Active_Status(false);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KMActivityManage.getAppManager().setActivity_Active_Status(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Business.getInstance().isVoteQuit = true;
        KMActivityManage.getAppManager().setActivity_Active_Status(true);

        // Setting both listeners on each resume ties the socket callbacks above to the screen now
        // in front. sendingStatus is implemented but not registered here.
        socketManage.getInstance().setConnectListener(this);
        socketManage.getInstance().setGetServerInfoStatus(this);


        // Only when Business still thinks a session is open, a check 300 ms later calls reConnect
        // if the socket has dropped. A cameraActivity_new in custom mode skips the check.
        if (Business.getInstance().isConnect == true) {
            if (this instanceof cameraActivity_new) {
                if (!((cameraActivity_new) this).isCustomMode) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (socketManage.getInstance().isConnect() == false) {
                                        socketManage.getInstance().reConnect();
                                    }
                                }
                            });
                        }
                    }, 300);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (socketManage.getInstance().isConnect() == false) {
                                    socketManage.getInstance().reConnect();
                                }
                            }
                        });
                    }
                }, 300);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void recieveServerActiveReport(String action, int code) {
        // A server acknowledgement (code 31 on LAN, action "201" on WAN) ends a reconnect: the
        // dialog is hidden and the retry budget goes back to three.
        if (socketManage.getInstance().getIs_Lan()) {
            if (code == 31) {
                dismissLoading();
                reconnectCount = 0;
            }
        } else {
            if ("201".equals(action)) {
                dismissLoading();
                reconnectCount = 0;
            }
        }

        // Codes 46, 49, 201 and 51 each mark vote data for refresh. 46 also clears handle_action
        // and sets correct to 0. 201 sets needShowAIView to true except on VoteActivity.
        if (code == 46) {
            VoteDataManager.getInstance().handle_action = false;
            VoteDataManager.getInstance().setCorrect(0);
            VoteDataManager.getInstance().needRefresh = true;

        } else if (code == 49) {
            VoteDataManager.getInstance().needRefresh = true;

        } else if (code == 201) {
            if (this instanceof VoteActivity) {
                VoteDataManager.getInstance().needShowAIView = false;
            } else {
                VoteDataManager.getInstance().needShowAIView = true;
            }
            VoteDataManager.getInstance().needRefresh = true;

        } else if (code == 51) {
            VoteDataManager.getInstance().needRefresh = true;
        }
    }

    @Override
    public void tcpconnectedFailure(int code, String action) {
        String tips = "";
        // Every failure is logged, even the ones ignored below.
        VoteDataManager.getInstance().addLog(String.valueOf(code), action);

        // The failure is handled only on LAN or while the socket reports connected. Otherwise only
        // the dialog is dismissed.
        if (socketManage.getInstance().getIs_Lan() || socketManage.getInstance().isConnect()) {
            // tcp socket 服务器断链
            if (code == 30 || code == 33 || action.equals("409") || action.equals("206") || action.equals("207") || action.equals("600") || action.equals("402") || action.equals("403")) {
                tips = "连接数量超过限制";

                // Example: code 30 with action "0" clears the last device id and shows "PC已断开连接".
                // Code 30 with action "3" falls to the default case, so empty tips give a silent
                // teardown.
                if (code == 30 || code == 33) {
                    switch (action) {
                        case "0":

                            Business.setLastDeviceId("");

                            tips = "PC已断开连接";
                            dismissLoading();
                            break;
                        case "1":
                            dismissLoading();

                            tips = "昵称结构错误";
                            break;
                        case "2":
                            dismissLoading();

                            tips = "没有建立班级";
                            break;
                        case "5":
                            dismissLoading();
                            break;
                        case "6":
                            tips = "PC已断开客户端连接";

                            dismissLoading();
                            break;

                        default:
                            tips = "";
                            break;
                    }
                } else {
                    // Only actions 409, 206, 207, 600, 402 and 403 can reach this switch. Of
                    // these, "600" is the one that hits the default case and shows "退出连接".
                    switch (action) {
                        case "409":
                        case "206":
                        case "207":
                            tips = "PC已断开连接";
                            Business.setLastDeviceId("");
                            dismissLoading();

                            break;
                        case "402":
                            dismissLoading();
                            tips = "请确认PC软件已开启";
                            break;
                        case "403":
                            dismissLoading();
                            break;
                        default:
                            tips = "退出连接";

                            break;
                    }
                }

                // The flag is cleared first, and tips is never "重连", so this always tears down and
                // returns to the first activity. Only actions "5" and "403" keep the "连接数量超过限制"
                // text.
                socketManage.getInstance().isSocketOfflineByUser = false;

                this.handleDisconnect(tips);

            }
        } else {
            dismissLoading();
        }
    }


    /**
     * Sending-status events are ignored.
     */
    @Override
    public void sendingStatus(int status) {

    }
}
