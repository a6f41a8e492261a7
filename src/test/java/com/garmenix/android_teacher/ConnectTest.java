package com.garmenix.android_teacher;

import static com.garmenix.android_teacher.TestServers.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.garmenix.android_teacher.Activity.UserActivity;
import com.garmenix.android_teacher.Activity.VoteActivity;
import com.garmenix.android_teacher.Activity.cameraActivity_new;
import com.garmenix.android_teacher.tools.AT_DownloadManager;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import pcstandin.PcStandIn;

/** The connect screen (the launcher) against the PC stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    private MainActivity main;
    private PcStandIn pc;

    @Before
    public void setUp() {
        // Granted before the activity is built, because its setup runs inside buildActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        socketManage.getInstance().isSocketOfflineByUser = true;
        if (pc != null) pc.stop();
        socketManage.getInstance().disconnect();
        // Gives the socket threads time to close before the main looper runs what they posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        socketManage.getInstance().isSocketOfflineByUser = false;
        socketManage.getInstance().startMessageCheck(); // the next stand-in numbers its messages from 1 again
        // Reset by hand, because a test that connected leaves the shared flag true.
        Business.getInstance().isConnect = false;
    }

    @Test
    public void connectsByIpAndPort() throws Exception {
        connectToPc(null);
        // await idles the main looper, where the success toast is shown.
        await(() -> ShadowToast.showedToast("连接成功"));
        PcStandIn.Msg login = pc.received.poll();
        assertEquals(1, login.type);
        // The connect screen's login frame is type 1 and starts with 1-teacher@@.
        assertTrue(login.text.startsWith("1-teacher@@"));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(cameraActivity_new.class.getName(), camera.getComponent().getClassName());
        // The port is passed on as a string extra.
        assertEquals(String.valueOf(pc.getPort()), camera.getStringExtra("port"));
        assertTrue(Business.getInstance().isConnect);
    }

    @Test
    public void asksForAMissingIpOrPort() {
        connect("", "22321");
        assertEquals("请输入IP", ShadowToast.getTextOfLatestToast());
        connect("127.0.0.1", "");
        assertEquals("请输入端口号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusalForTooManyConnections() throws Exception {
        // Refusal reason 5 is reported as too many connections.
        connectToPc("5");
        await(() -> ShadowToast.showedToast("连接数量超过限制"));
    }

    @Test
    public void refusalForTheAppVersionDownloadsTheUpdate() throws Exception {
        // Refusal reason 3 leads to the update prompt.
        connectToPc("3");
        // ProgressDialog extends AlertDialog, so without this check a progress dialog could end
        // the wait.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        // The app first asks to allow installs from unknown sources; feeding back RESULT_OK brings
        // up a second dialog, and confirming it queues the download.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        DownloadManager.Request request = shadowOf(AT_DownloadManager.getInstance(main).getDownloadManager()).getRequest(0);
        // Only the file name at the end of the request URI is checked.
        assertTrue(shadowOf(request).getUri().toString().endsWith("MagicTeacher_V1.0.1.apk"));
    }

    @Test
    public void customAddressOpensTheCameraScreenWithNoLink() {
        cameraActivity_new camera = openCustomAddress();
        assertTrue(camera.isCustomMode);
        assertTrue(socketManage.getInstance().isDefine);
        // Custom mode opens the camera screen with neither a live nor a pending connection.
        assertFalse(socketManage.getInstance().isConnect() || socketManage.getInstance().getSocketClient().isConnecting());
    }

    @Test
    public void scannedCodeFillsTheFieldsAndConnects() throws Exception {
        pc = PcStandIn.start(0, null);
        scan(new Intent().putExtra("result_type", 1)
                .putExtra("result_string", "{\"ip\":\"127.0.0.1\",\"port\":" + pc.getPort() + "}")); // the port may be a number
        assertEquals("127.0.0.1", ((EditText) main.findViewById(R.id.ipNum)).getText().toString());
        assertEquals(String.valueOf(pc.getPort()), ((EditText) main.findViewById(R.id.portNum)).getText().toString());
        // Scanning also connects, so the login frame arrives without a tap on OK.
        await(() -> pc.received.peek() != null);
        assertEquals(1, pc.received.poll().type);
    }

    @Test
    public void unreadableCodeIsReported() {
        // A result type of 2 is reported as an unreadable code.
        scan(new Intent().putExtra("result_type", 2));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pcStopRetriesThreeTimesThenReturnsToTheConnectScreen() throws Exception {
        connectToPc(null);
        await(() -> ShadowToast.showedToast("连接成功"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The camera screen is built from the intent the connect screen started.
        cameraActivity_new camera = Robolectric.buildActivity(cameraActivity_new.class, opened).setup().get();
        shadowOf(camera).setIsTaskRoot(false); // it sits above the connect screen
        pc.stop();
        await(() -> ShadowToast.showedToast("请检查服务端是否开启或者网络环境"));
        // After pc.stop every reconnect fails, and the dialog message shows the last of the three
        // attempts.
        assertEquals("正在重连中...3/3", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // 200 ms of looper time lets the camera screen finish after the last retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(camera.isFinishing());
        assertFalse(Business.getInstance().isConnect);
        // back on the connect screen, a new connection is answered there again
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        pc = PcStandIn.start(0, null);
        // Clears earlier toasts so the await below only passes on a new success message.
        ShadowToast.reset();
        connect("127.0.0.1", String.valueOf(pc.getPort()));
        await(() -> ShadowToast.showedToast("连接成功"));
    }

    @Test
    public void failureCode33TearsTheLinkDown() throws Exception {
        connectToPc(null);
        await(() -> ShadowToast.showedToast("连接成功"));
        // Builds the camera screen from the intent the connect screen started, before the failure
        // frame is sent.
        Robolectric.buildActivity(cameraActivity_new.class, shadowOf(main).getNextStartedActivity()).setup();
        // Type 33 with reason 6 is answered by the PC-disconnected toast and by the connect flag
        // going false.
        pc.send(33, "6");
        await(() -> ShadowToast.showedToast("PC已断开客户端连接"));
        assertFalse(Business.getInstance().isConnect);
    }

    @Test
    public void unansweredMessagesEndTheLink() throws Exception {
        socketManage.getInstance().setIs_Lan(true);
        socketManage.getInstance().startMessageCheck();
        // Two control messages go out with no server to answer them; the loop below waits up to 15
        // seconds of real and looper time for the disconnect toast.
        socketManage.getInstance().sendCtrlMessage("1", 49, null);
        socketManage.getInstance().sendCtrlMessage("1", 49, null);
        for (int s = 0; s < 15 && !ShadowToast.showedToast("断开连接"); s++) {
            Thread.sleep(1000); // the resend check reads the wall clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(ShadowToast.showedToast("断开连接"));
    }

    @Test
    public void wanMessageKeepsTheUnderscoresOfItsData() throws Exception {
        try (ServerSocket wan = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            socketManage.getInstance().setIs_Lan(false);
            socketManage.getInstance().connect("127.0.0.1", String.valueOf(wan.getLocalPort()));
            try (Socket server = wan.accept()) {
                server.getOutputStream().write("{\"ret\":204,\"data\":\"46_1,12_1\"}\r\n".getBytes(StandardCharsets.UTF_8));
                // data holds two comma-separated entries; the second, 12_1, must reach
                // currentVoteId with its underscore intact.
                await(() -> "12_1".equals(VoteDataManager.getInstance().currentVoteId));
            }
        }
    }

    @Test
    public void cameraTabsOpenTheClassroomAndTheUserCentre() {
        cameraActivity_new camera = openCustomAddress();
        camera.findViewById(R.id.tab1).performClick();
        Intent vote = shadowOf(camera).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        // The port extra is asserted as 22321, and the isDefine flag is passed on to the classroom
        // screen.
        assertEquals("22321", vote.getStringExtra("port"));
        assertTrue(vote.getBooleanExtra("isDefine", false));
        camera.findViewById(R.id.tab3).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Empty strings are set as given, so the screen's own missing-field checks run.
     */
    private void connect(String ip, String port) {
        ((EditText) main.findViewById(R.id.ipNum)).setText(ip);
        ((EditText) main.findViewById(R.id.portNum)).setText(port);
        main.findViewById(R.id.okBtn).performClick();
    }

    private void connectToPc(String refuseReason) throws Exception {
        pc = PcStandIn.start(0, refuseReason);
        connect("127.0.0.1", String.valueOf(pc.getPort()));
    }

    private cameraActivity_new openCustomAddress() {
        // Connecting to socketManage's built-in custom address switches the app into custom mode
        // without opening a socket.
        connect(socketManage.defineIP, socketManage.definePort);
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(cameraActivity_new.class, next).setup().get();
    }

    private static void confirm(AlertDialog dialog) {
        // Idling afterwards runs the work the button click posted.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scan(Intent result) {
        // The scan button starts an activity for result; that intent is answered with RESULT_OK
        // and the given data.
        main.findViewById(R.id.main_QR_scan).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, result);
    }
}
