/*
 * Drives the login screen that connects the teacher device to a server by IP and port, either
 * typed in or read from a QR code. connect() checks the network and the inputs. It then either
 * opens the camera screen directly for the socketManage default address, or asks the socketManage
 * singleton to connect. The outcome comes back through the connect-status and server-info
 * listeners registered in onCreate. Status 0 sends an identification message, a server report of
 * type 31 opens the camera screen, and failure codes map to toasts or to the install-permission
 * and update-download dialogs. The ip and port fields, the shared progress dialog and the saved
 * infoListener carry state between these callbacks, and onActivityResult installs both listeners
 * again each time a child screen returns.
 */
package com.garmenix.android_teacher;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.garmenix.android_teacher.Activity.AppStatusManager;
import com.garmenix.android_teacher.Activity.cameraActivity_new;
import com.garmenix.android_teacher.SendDataModel.ImgSendData;
import com.garmenix.android_teacher.tools.AT_DownloadManager;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.socketManage;
import com.garmenix.android_teacher.views.RoundCornerLayout;
import com.luck.picture.lib.tools.ToastUtils;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import socket.client.core.Connector;

/**
 * Activity holding the login form; it owns the progress dialog and the listeners it installs on
 * the socketManage singleton.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity{

    private EditText ipInput;
    private EditText portInput;
    private FrameLayout okButton;
    /**
     * Last address submitted by connect(); the success branch of onInfo reads these to pass to the
     * camera screen, so connect() must set them before the server answers.
     */
    private String ip, port;
    /**
     * Created on the first connect() call whose address differs from the socketManage default.
     */
    private Connector connector;
    /**
     * One dialog built lazily by showProgress and reused afterwards; null until the first call.
     */
    private ProgressDialog progressDialog = null;
    private RoundCornerLayout scanButton;
    /**
     * Kept so onActivityResult can install the same server-info listener again.
     */
    private socketManage.getServerInfoStatus infoListener;

    /**
     * Reads versionName from this package's info; returns null if the lookup throws, in which case
     * onCreate shows "Build null".
     */
    private String getVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo;
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static Map<String, Object> parseJson(String jsonStr)
    {
        JSONObject jsonObj;
        try
        {
            jsonObj = new JSONObject(jsonStr);
            Iterator<String> iter = jsonObj.keys();
            Map<String, Object> returnMap = new HashMap<>();
            String key;
            Object value;
            while (iter.hasNext()) {
                key = iter.next();
                value = jsonObj.get(key);
                returnMap.put(key, value);
            }
            return returnMap;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }




    /**
     * Reuses the single dialog, so repeated calls change the message instead of stacking dialogs;
     * being cancelable, the back key can close it.
     */
    public void showProgress(String message){
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }


    /**
     * True only when the context is non-null and an active network exists and reports itself
     * available; with no active network the result is false.
     */
    public boolean isNetworkAvailable(Context context){
        if(context!=null){
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo connecInfo=manager.getActiveNetworkInfo();
            if(connecInfo!=null)
                return connecInfo.isAvailable();
        }
        return false;
    }
    /**
     * Hides the soft keyboard on every touch while some view holds focus, then dispatches as usual
     * so the touch still reaches its target.
     */
    @Override

    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Runs for every child result: code 5 from the install-source settings page, and code 1 from
     * either the QR scanner or the camera screen, which both use 1. The listeners are installed
     * again before any branch can return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the settings page leads on to the update prompt.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            showUpdateDialog();
        }
        // Same handshake as in onCreate, but the failure toast here asks the user to check the IP
        // or port instead of reporting a disconnect.
        socketManage.getInstance().setConnectListener(new socketManage.connectStatus()
        {
            @Override
            public void connectStatus(int status)
            {
                // Status 0 means connected: send the identification message, built from a fixed
                // prefix and the device model, with type 1; the server's answer arrives through
                // the server-info listener.
                if(status == 0)
                {
                    ImgSendData control = new ImgSendData(1, "1-teacher@@" + DeviceUtil.getDeviceModel(), null);
                    socketManage.getInstance().sendData(control.parse(), 1);
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Stays silent when the disconnect was started by the user, as flagged
                            // by socketManage.isSocketOfflineByUser.
                            if(!socketManage.getInstance().isSocketOfflineByUser)
                            {
                                dismissProgress();
                                Toast.makeText(MainActivity.this, "连接失败,请检查IP或者端口号", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        });
        socketManage.getInstance().setGetServerInfoStatus(infoListener); // a closed screen held the login answers
        // Request code 1 is shared. Returns from the camera screen that carry no data or no extras
        // stop here; without a result_type, getInt gives 0 and neither branch below runs.
        if(requestCode == 1){
            if (data == null) {
                return;
            }
            /*处理扫描结果（在界面上显示）*/
            Bundle bundle = data.getExtras();
            if(bundle == null){
                return;
            }
            // result_type 1 carries the decoded QR text; 2 means decoding failed.
            if(bundle.getInt("result_type") == 1){
                Map<String, Object> map = parseJson(bundle.getString("result_string"));
                if (map == null) {
                    Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    return;
                }
                // Objects.toString turns a missing key into null and a numeric port into text,
                // e.g. Integer 9000 becomes "9000".
                String scannedIp = Objects.toString(map.get("ip"), null);
                String scannedPort = Objects.toString(map.get("port"), null);
                ipInput.setText(scannedIp);
                portInput.setText(scannedPort);

                // The inputs must be filled first because connect() reads the address from the
                // text fields, not from the map.
                connect();
            }
            else if (bundle.getInt("result_type") == 2) {
                Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Records status 1 with AppStatusManager before any further UI setup.
        AppStatusManager.getInstance().setAppStatus(1);
        // On Lollipop and above the content is laid out under a transparent status bar; older
        // versions switch to a no-title fullscreen window, and any exception from that setup is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //这行代码是将状态栏设置成透明色
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            try {
                //隐藏标题栏
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } catch (Exception ignored) {

            }
        }

        TextView versionTextView = findViewById(R.id.app_version_tv);
        versionTextView.setText("Build " + getVersionName(MainActivity.this));
        TextView protocolTextView = findViewById(R.id.app_protocol_tv);
        // The protocol label is a fixed string.
        protocolTextView.setText("当前协议版本 1");


        scanButton = findViewById(R.id.scanBtn);
        scanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        portInput = findViewById(R.id.portNum);
        ipInput = findViewById(R.id.ipNum);
        okButton = findViewById(R.id.okBtn);

        // On Android 6.0+ storage-write, audio and camera permissions must all be granted first.
        // If any is missing, all three are requested with code 100, and connect() resumes from
        // onRequestPermissionsResult.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    //检查是否有存储权限、录音权限和摄像头权限
                    String[] permissions = new String[]{  Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                    if(   PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[0])
                            ||  PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[1])
                            ||  PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[2])){
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 100);
                    }
                    else{
                        connect();
                    }
                }
                else{
                    connect();
                }
            }
        });
        // Sets up the scanner library's display settings before the scan button can open
        // CaptureActivity.
        ZXingLibrary.initDisplayOpinion(this);

        TextView qrScanButton = findViewById(R.id.main_QR_scan);
        // Same permission gate as the connect button but with request code 101; the scanner opens
        // with request code 1, and its result is read in onActivityResult.
        qrScanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = null;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    //检查是否有存储权限、录音权限和摄像头权限
                    String[] permissions = new String[]{  Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
                    if(   PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[0])
                            ||  PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[1])
                            ||  PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(MainActivity.this.getApplicationContext(), permissions[2])){
                        ActivityCompat.requestPermissions(MainActivity.this, permissions, 101);
                        return;
                    }
                    else{
                        intent = new Intent(MainActivity.this, CaptureActivity.class);
                    }
                }
                else {
                    intent = new Intent(MainActivity.this, CaptureActivity.class);
                }
                // 打开二维码扫描界面，结果在onActivityResult中处理
                startActivityForResult(intent, 1);
            }
        });
        // This connect-status listener stays in place until a child screen returns; a non-zero
        // status posts a disconnect toast to the main thread.
        socketManage.getInstance().setConnectListener(new socketManage.connectStatus()
        {
            @Override
            public void connectStatus(int status)
            {
                if(status == 0)
                {
                    ImgSendData control = new ImgSendData(1, "1-teacher@@" + DeviceUtil.getDeviceModel(), null);
                    socketManage.getInstance().sendData(control.parse(), 1);
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(!socketManage.getInstance().isSocketOfflineByUser)
                            {
                                dismissProgress();
                                Toast.makeText(MainActivity.this, "断开连接", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        });

        // infoListener is assigned in the same expression so this instance can be installed again
        // later.
        socketManage.getInstance().setGetServerInfoStatus(infoListener = new socketManage.getServerInfoStatus()
        {
            @Override
            public void recieveServerActiveReport(String serverInfoData, int type)
            {
                // Only report type 31 is acted on, forwarded with code 0; other report types are
                // ignored.
                if(type == 31) onInfo(type, 0);
            }

            @Override
            public void tcpconnectedFailure(int code, String data)
            {
                // data must be non-empty because its first character is read. Example: data "3"
                // gives '3', code 51, which starts the install-permission flow. The failure code
                // itself is passed as the type, so it takes the error branch unless it equals 31.
                onInfo(code, data.charAt(0)); // reason '0'…'6' is the legacy code 48…54
            }

            // Shared handler for both listener paths: type chooses success or failure, and code
            // chooses the failure message.
            public void onInfo(final int type, final int code)
            {
                // 根据信息的类型和响应码处理逻辑
                Log.i("MainActivity", "getInfoStatus: 获得消息---" + type+"******"+  code);
                // Dismissed first so the spinner is gone whichever branch follows.
                dismissProgress();
                if(type == 31)
                {
                    MainActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(MainActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // On success, marks Business as connected and starts socketManage's message
                    // check, then opens the camera screen with the stored ip and port under
                    // request code 1.
                    Business.getInstance().isConnect = true;
                    socketManage.getInstance().startMessageCheck();
                    Intent intent = new Intent(MainActivity.this, cameraActivity_new.class);
                    intent.putExtra("ip", ip);
                    intent.putExtra("port", port);
                    startActivityForResult(intent, 1);
                }else{
                    dismissProgress();
                    // Every failure closes the socket before the message is chosen.
                    socketManage.getInstance().disconnect();
                    // Codes 49, 50, 54 and any unlisted code share the IP/port message; 48 points
                    // to the server settings and 52 to a PC version mismatch.
                    switch(code)
                    {
                        case 48:
                            runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "连接失败,请检查服务端设置", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case 49:
                        case 50:
                        case 54:
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "连接失败,请检查IP或者端口号是否正确", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        // Code 51 leads through the install-permission check to the download
                        // prompt; it is posted to the main thread because that path builds
                        // dialogs.
                        case 51:
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    checkInstallPermission() ;
                                }
                            });
                            break;

                        case 52:
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "PC软件版本不匹配，请更新", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        case 53:
                            // 超过最大登录数了
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "连接数量超过限制", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        default:
                            // 错误ip或者端口号错误
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(MainActivity.this, "连接失败,请检查IP或者端口号是否正确", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }

                }
            }

        });

    }



    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Handles the two permission requests made in onCreate. grantResults follows the order of the
     * requested array (storage, audio, camera), and the first denial shows a toast and stops. An
     * empty result array returns with no message.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 100){
            if (grantResults.length < 1) {
                return;
            }

            boolean hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[0];
            if (!hasPermission){

                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                 return;}
            hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[1];
            if (!hasPermission){

                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                 return;}
            hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[2];
            if (!hasPermission){
                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                return;}
            // All three granted: resume the connect that the button started.
            connect();
        }
        else if(requestCode == 101){
            if (grantResults.length < 1) {
                return;
            }

            boolean hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[0];
            if (!hasPermission){

                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                return;}
            hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[1];
            if (!hasPermission){

                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                return;}
            hasPermission = PackageManager.PERMISSION_GRANTED == grantResults[2];
            if (!hasPermission){
                Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show() ;
                return;}
            // All three granted for code 101: open the scanner just as the button would have.
            Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 1);
        }

        else if(requestCode == 6666){
            // Request code 6666 is not issued in this class and only produces a log line.
            Log.i("MainActivity", "onRequestPermissionsResult: ");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so callers may dismiss more than
     * once.
     */
    public void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }





    /**
     * On Android 8.0+, when this app may not install packages, a dialog asks the user to open this
     * package's unknown-sources setting. Its positive button starts that setting with request code
     * 5, and onActivityResult continues to the update dialog on RESULT_OK. The negative button
     * only shows a toast. In every other case the update dialog opens directly.
     */
    public void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
            mBuilder.setTitle("提示");
            mBuilder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限");
            mBuilder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Uri packageURI = Uri.parse("package:com.garmenix.android_teacher");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    startActivityForResult(intent, 5);
                    dialog.cancel();
                }
            });
            mBuilder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ToastUtils.s(MainActivity.this, "没有安装权限，安装失败");
                }
            });
            mBuilder.create().show();
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Hands a fixed download address and fixed file and title names to the AT_DownloadManager
     * singleton, which carries out the download.
     */
    public void downloadApk() {
        AT_DownloadManager mUpdater = AT_DownloadManager.getInstance(MainActivity.this);
        mUpdater.startDownload(
                "http://downloads.example/downloads/20200528/MagicTeacher_V1.0.1.apk",
                "MagicTeacher_V1.0.1", "", "MagicTeacher_V1.0.1"
        );

    }

    public void connect(){
        if (isNetworkAvailable(MainActivity.this)) {
            if (ipInput.getText().length() != 0) {

                if (portInput.getText().length() != 0) {
                    // The spinner shows before connecting; the listeners or the default-address
                    // branch dismiss it.
                    showProgress("正在连接...");
                    ip = ipInput.getText().toString();
                    port = portInput.getText().toString();
                    // The default address held by socketManage skips the socket entirely and opens
                    // the camera screen with isDefine set.
                    if(ip.equals(socketManage.defineIP)&&port.equals(socketManage.definePort)){
                        dismissProgress();
                        Intent intent = new Intent(MainActivity.this, cameraActivity_new.class);
                        intent.putExtra("ip", ip);
                        intent.putExtra("port", port);
                        intent.putExtra("isDefine", true);
                        startActivityForResult(intent, 1);
                    }
                    else{
                        if (connector == null) {
                            connector = new Connector();
                        }
                        // Sets LAN mode before connecting; the result comes back through the
                        // connect-status listener.
                        socketManage.getInstance().setIs_Lan(true);
                        socketManage.getInstance().connect(ip, port);
                    }

                } else {
                    Toast.makeText(MainActivity.this, "请输入端口号", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "请输入IP", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(MainActivity.this, "暂无网络连接", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 使用Dialog弹出提示框
     */
    public void showUpdateDialog() {
        // The only button is the positive one, which starts downloadApk.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        mBuilder.setTitle("App版本不匹配，请更新");
        mBuilder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk();
            }
        });
        mBuilder.create().show();
    }
}
