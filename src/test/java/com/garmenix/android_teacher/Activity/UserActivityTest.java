package com.garmenix.android_teacher.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garmenix.android_teacher.MainActivity;
import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;
import com.garmenix.android_teacher.t_model.KMUserModel;
import com.garmenix.android_teacher.t_model.net.KMResponseCallback;
import com.garmenix.android_teacher.t_model.net.KMResponseModel;
import com.garmenix.android_teacher.tools.Business;
import com.garmenix.android_teacher.tools.NetManager;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Comparator;
import java.util.Map;

import pcstandin.PcStandIn;
import skin.support.SkinCompatManager;

import teacherapi.TeacherApiServer;

/** The user centre, opened as the classroom's tab 2 opens it, against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    /**
     * Server from TestServers: its port builds the expected avatar URL, and its feedback list
     * records each submitted form.
     */
    private TeacherApiServer api;
    private MainActivity main;
    private VoteActivity vote;
    private UserActivity user;

    @Before
    public void setUp() throws Exception {
        api = TestServers.api();
        Field roots = FileProvider.class.getDeclaredField("sCache"); // it keeps an earlier test's data folders
        // Reflection reaches the private static map; clearing it makes the next getUriForFile
        // rebuild its paths for this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Grants storage, audio, camera and media permissions up front for the picker, camera and
        // feedback tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        KMUserModel.synchronizedUser(null); // the next getInstance reads this test's (empty) preferences
        // MainActivity, fully set up, sits at the bottom of the task, is the parent of the
        // VoteActivity intent, and is the connect screen in backAsksFirstWhileConnected.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void settingsRowsFollowTheLoginAndBackLeavesTheClassroom() {
        // Logged out, the profile and exit rows are hidden, and back closes both the user centre
        // and the classroom after 200 ms of looper time.
        open();
        assertEquals(View.GONE, user.findViewById(R.id.setting_user_info).getVisibility());
        assertEquals(View.GONE, user.findViewById(R.id.setting_exit).getVisibility());
        user.findViewById(R.id.title_left_img).performClick();
        idle200();
        assertTrue(user.isFinishing() && vote.isFinishing());

        // After login, a fresh pair of screens shows both rows.
        login();
        open();
        assertEquals(View.VISIBLE, user.findViewById(R.id.setting_user_info).getVisibility());
        assertEquals(View.VISIBLE, user.findViewById(R.id.setting_exit).getVisibility());
    }

    @Test
    public void editedProfileIsSavedOnTheServer() {
        View page = openProfile();
        assertTrue(text(page, R.id.nickname_input).startsWith("教师"));
        ((EditText) page.findViewById(R.id.nickname_input)).setText("王老师");
        page.findViewById(R.id.level_text).performClick();
        // The level picker's rows only appear once the main looper runs, hence the idle before
        // child 1 is read.
        ViewGroup rows = user.findViewById(R.id.history_popup_list);
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(1).findViewById(R.id.container).performClick(); // [初中, 高中, 小学]
        // Submitting shows the loading view while the save runs; one second of looper time lets
        // the page's delayed close happen.
        page.findViewById(R.id.submit_button).performClick();
        TestServers.await(() -> page.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Reopening the profile reloads it from the server, so the asserted values show they were
        // stored there and not only in the view.
        View again = openPage(R.id.setting_user_info);
        TestServers.await(() -> text(again, R.id.level_text).length() > 0);
        assertEquals("王老师", text(again, R.id.nickname_input));
        assertEquals("高中", text(again, R.id.level_text));
    }

    @Test
    public void emptyOrTooLongNicknameIsRefused() {
        View page = openProfile();
        ((EditText) page.findViewById(R.id.nickname_input)).setText("");
        page.findViewById(R.id.submit_button).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.nickname_input)).setText("一二三四五六七八九十一二三四五六七");
        page.findViewById(R.id.submit_button).performClick();
        assertEquals("昵称格式不正确，符号仅支持空格-,.'!！。“”，、", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryPickUploadsAndKeepsTheAvatar() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.avatar_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        // pickImage answers the gallery request with a file URI. The shared user's avatar must
        // then become a /files/ URL on the test server, and the locally saved user must hold the
        // same URL.
        pickImage();
        TestServers.await(() -> KMUserModel.getInstance().getAvator().startsWith("http://127.0.0.1:" + api.getPort() + "/files/"));
        assertEquals(KMUserModel.getInstance().getAvator(), KMUserModel.localUserModel().getAvator());
    }

    @Test
    public void aPickWithNoFilePathLeavesTheAvatar() throws Exception {
        View page = openProfile();
        page.findViewById(R.id.avatar_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 从相册选择
        // A one-byte file in the external Pictures/Photos folder, shared through the app's
        // FileProvider authority.
        File file = new File(user.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Photos/cloud.jpg");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1});
        Uri uri = FileProvider.getUriForFile(user, "com.garmenix.android_teacher.fileprovider", file); // no _data column
        // The result goes to the request the avatar dialog just started.
        shadowOf(user).receiveResult(shadowOf(user).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(KMUserModel.getInstance().getAvator().contains("/files/")); // nothing was uploaded
    }

    @Test
    public void anUnreadablePhotoIsDropped() throws Exception {
        Intent capture = takePhoto();
        // Deletes the file the camera request created in Pictures/Photos before the result
        // arrives, so there is no photo to read.
        new File(user.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Photos").listFiles()[0].delete();
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(KMUserModel.getInstance().getAvator().contains("/files/")); // nothing was uploaded
    }

    @Test
    public void aPhotoThatCannotBeSavedIsDropped() throws Exception {
        Intent capture = takePhoto();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        // An 8x8 JPEG is served for the EXTRA_OUTPUT URI, so the photo itself is readable and only
        // the later write can fail.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        shadowOf(user.getContentResolver()).registerInputStreamSupplier(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                () -> new ByteArrayInputStream(jpg.toByteArray()));
        File cache = user.getCacheDir(); // a file in its place: the compressed copy cannot be written
        // Deletes the cache tree deepest entries first (reverse order sorts children before
        // parents), then puts a plain file at the same path.
        Files.walk(cache.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        cache.createNewFile();
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(KMUserModel.getInstance().getAvator().contains("/files/")); // nothing was uploaded
    }

    @Test
    public void leavingTheProfileBeforeItsRepliesOrItsCloseIsQuiet() {
        View page = openProfile();
        // Submit starts a save, and back is pressed while it is still loading. The second of
        // looper time runs the pending close after the page has gone; the test passes if nothing
        // throws.
        page.findViewById(R.id.submit_button).performClick();
        TestServers.await(() -> page.findViewById(R.id.loading_view).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the delayed close finds no page

        // Leaves the reopened profile at once. A new KMUserModel instance shows the user info
        // reply arrived after the page closed, still without error.
        KMUserModel before = KMUserModel.getInstance();
        openPage(R.id.setting_user_info).findViewById(R.id.back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestServers.await(() -> KMUserModel.getInstance() != before); // the user info reply has come
    }

    @Test
    public void cameraTabHearsLandscape() {
        // Landscape qualifiers plus a 90-degree display rotation. The is_portrait read defaults to
        // true, so a false result proves the camera tab set the extra to false.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // isConnect is forced true for this test and reset in finally, since Business is a shared
        // singleton.
        Business.getInstance().isConnect = true;
        try {
            open();
            user.findViewById(R.id.setting_bar).findViewById(R.id.tab2).performClick();
            assertFalse(shadowOf(user).getNextStartedActivity().getBooleanExtra("is_portrait", true));
        } finally {
            Business.getInstance().isConnect = false;
        }
    }

    @Test
    public void themeChoicesSwitchTheSkinAndAreKept() {
        open();
        View page = openPage(R.id.setting_appearance);
        // Option 4 selects the night skin, and option 3 restores the default skin (empty name) and
        // stores theme_mode 3. With the night qualifier, follow-system picks night and stores 2.
        page.findViewById(R.id.theme_option4_select_img).performClick();
        assertEquals("night", SkinCompatManager.getInstance().skinName());
        page.findViewById(R.id.theme_option3_select_img).performClick();
        assertEquals("", SkinCompatManager.getInstance().skinName());
        assertEquals(3, prefs("config").getInt("theme_mode", 0));
        RuntimeEnvironment.setQualifiers("+night");
        page.findViewById(R.id.theme_follow_system_select_img).performClick();
        assertEquals("night", SkinCompatManager.getInstance().skinName());
        assertEquals(2, prefs("config").getInt("theme_mode", 0));
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachDocument() throws Exception {
        // Mode 3 makes the documents load their plain variants; switching to mode 4 later picks
        // the dark twin.
        Business.getInstance().setTheme_mode(3); // light
        open();
        View page = openPage(R.id.setting_about_me);
        assertEquals("版本号1.0", text(page, R.id.about_version));
        int[] rows = {R.id.about_privacy_view, R.id.about_protocol_view, R.id.about_copyrights_view};
        String[] docs = {"Privacy(zh).html", "Protocol(zh).html", "copyrights(zh).html"};
        for (int i = 0; i < 3; i++) {
            View doc = openPage(rows[i]);
            // Each row must load its asset URL, that asset must open from assets (open throws if
            // it is absent), and back returns to the about page before the next row.
            assertEquals("file:///android_asset/" + docs[i], webUrl(doc));
            user.getAssets().open(docs[i]).close();
            doc.findViewById(R.id.title_left_img).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Business.getInstance().setTheme_mode(4); // dark: the twin
        assertEquals("Privacy(zh)_dark.html", webUrl(openPage(R.id.about_privacy_view)).substring(22));
    }

    @Test
    public void aiSwitchIsKept() {
        open();
        // The switch flips whatever value earlier tests left, so the test compares against the
        // value it read first. The preference read falls back to that old value, so a missing key
        // fails.
        boolean before = VoteDataManager.getInstance().isShow_ai();
        user.findViewById(R.id.setting_ai_s).performClick();
        assertEquals(!before, VoteDataManager.getInstance().isShow_ai());
        assertEquals(!before, prefs("config").getBoolean("show_ai", before));
    }

    @Test
    public void feedbackWithAnImageAndTheLogAreSent() throws Exception {
        open();
        View page = openPage(R.id.setting_feedback);
        ((EditText) page.findViewById(R.id.feedback_content)).setText("投票页很好用");
        RecyclerView images = page.findViewById(R.id.feedback_images);
        // The first grid cell is the add slot; after one pick the adapter holds 2 items.
        images.getChildAt(0).findViewById(R.id.image).performClick(); // the add slot
        byte[] jpg = pickImage();
        assertEquals(2, images.getAdapter().getItemCount());
        page.findViewById(R.id.feedback_submit).performClick();
        // The first feedback entry must hold the text and an uploaded file whose bytes match the
        // picked image.
        TestServers.await(() -> api.feedback.size() == 1);
        assertEquals("投票页很好用", api.feedback.get(0).getString("content"));
        assertArrayEquals(jpg, Files.readAllBytes(new File(api.feedback.get(0).getString("image[0]")).toPath()));

        TestServers.await(() -> user.findViewById(R.id.setting_share_log) != null); // back on the settings
        user.findViewById(R.id.setting_share_log).performClick();
        TestServers.await(() -> ShadowToast.showedToast("日志分享成功"));
        // Sharing the log posts a second feedback entry whose image[0] file is the log text, which
        // must contain " 91 ".
        String log = new String(Files.readAllBytes(new File(api.feedback.get(1).getString("image[0]")).toPath()), "UTF-8");
        assertTrue(log.contains(" 91 "));
        assertFalse(hasPopup()); // the loading popup is gone
    }

    @Test
    public void deletingTheAccountClearsTheUserAndLeaves() {
        login();
        open();
        // Confirming account deletion clears the login flag and the saved token at once. After 200
        // ms the user centre and the classroom finish while MainActivity stays open.
        user.findViewById(R.id.setting_change_id).performClick();
        user.findViewById(R.id.confirmAlert_confirmBtn).performClick();
        assertFalse(KMUserModel.getInstance().isLogin());
        assertEquals("", KMUserModel.localUserModel().getToken());
        idle200();
        assertTrue(user.isFinishing() && vote.isFinishing() && !main.isFinishing());
    }

    @Test
    public void logoutAlsoEndsTheServerSession() {
        String phone = login();
        open();
        user.findViewById(R.id.setting_exit).performClick();
        user.findViewById(R.id.confirmAlert_confirmBtn).performClick();
        // The saved local user is checked, not only the in-memory one.
        assertFalse(KMUserModel.localUserModel().isLogin());
        idle200();
        assertTrue(user.isFinishing() && vote.isFinishing());
        // once the logout reply (empty data) is logged, a new login hears of no other live session
        TestServers.await(() -> VoteDataManager.getInstance().getAllLog().stream().anyMatch(l -> l.getData().isEmpty()));
        assertEquals(0, JSON.parseObject(send(phone).getData()).getIntValue("is_replace"));
    }

    @Test
    public void refusedTokenLogsOutTheSameWay() {
        String phone = login();
        // send logs the same number in again, replacing the session saved by login(). The
        // profile's request with the old token is then refused, which shows the expired-login
        // toast and clears the login.
        send(phone); // another device takes the session
        open();
        openPage(R.id.setting_user_info);
        TestServers.await(() -> ShadowToast.showedToast("登录已失效，请重新登录"));
        assertFalse(KMUserModel.localUserModel().isLogin());
        idle200();
        assertTrue(user.isFinishing() && vote.isFinishing());
    }

    @Test
    public void backAsksFirstWhileConnected() throws Exception {
        // The PC side listens on the port reported by getPort, which is typed into the connect
        // screen.
        PcStandIn pc = PcStandIn.start(0, null);
        socketManage.getInstance().startMessageCheck(); // forget the message ids earlier tests' PCs sent
        try {
            ((EditText) main.findViewById(R.id.ipNum)).setText("127.0.0.1");
            ((EditText) main.findViewById(R.id.portNum)).setText(String.valueOf(pc.getPort()));
            main.findViewById(R.id.okBtn).performClick();
            TestServers.await(() -> ShadowToast.showedToast("连接成功"));
            open();
            user.findViewById(R.id.title_left_img).performClick();
            // While connected, back asks first whether to disconnect. Confirming closes both
            // screens and clears isConnect, and finally stops the PC side.
            assertEquals("要断开与PC的连接吗？", text(user.getWindow().getDecorView(), R.id.confirmAlert_Message));
            user.findViewById(R.id.confirmAlert_confirmBtn).performClick();
            idle200();
            assertTrue(user.isFinishing() && vote.isFinishing());
            assertFalse(Business.getInstance().isConnect);
        } finally {
            pc.stop();
        }
    }

    /** Logs in through NetManager and saves the user as the login screens do; returns the phone. */
    private String login() {
        // Builds a fresh 11-digit number on each call: "139" plus the nanosecond clock modulo
        // 10^8, zero-padded to 8 digits. For example, 123456789012 ns gives 13956789012.
        String phone = String.format("139%08d", System.nanoTime() % 100000000L);
        // The account is seeded with the hashed password, while send passes the plain one to
        // phoneLogin.
        api.addAccount(phone, null, NetManager.md5("abc12345"));
        // The reply's data is parsed as the user, then marked logged in with the plain password
        // and saved, giving the screens the shared state they read.
        KMUserModel u = JSON.parseObject(send(phone).getData(), KMUserModel.class);
        u.setLogin(true);
        u.setPwd_str("abc12345");
        u.saveUser();
        return phone;
    }

    private static KMResponseModel send(String phone) {
        KMResponseModel[] reply = new KMResponseModel[1];
        NetManager.getInstance().phoneLogin(phone, "abc12345", new KMResponseCallback() {
            @Override
            public void onResponse(KMResponseModel model, int tag) {
                reply[0] = model;
            }
        });
        TestServers.await(() -> reply[0] != null);
        return reply[0];
    }

    /** The classroom above the connect screen, then its tab 2. */
    private void open() {
        // VoteActivity is built from an intent whose context is main, and is marked as not the
        // task root.
        vote = Robolectric.buildActivity(VoteActivity.class, new Intent(main, VoteActivity.class)).setup().get();
        shadowOf(vote).setIsTaskRoot(false);
        // The loop body is empty because getNextStartedActivity removes each launch as it reads
        // it. The loop drains everything the classroom started during setup, so the next read is
        // the tab tap's intent.
        while (shadowOf(vote).getNextStartedActivity() != null) { } // e.g. its battery-optimisation request
        vote.findViewById(R.id.tab_bar_view).findViewById(R.id.tab3).performClick();
        // UserActivity is built from the intent the tab tap started, and is also marked as not the
        // task root.
        user = Robolectric.buildActivity(UserActivity.class, shadowOf(vote).getNextStartedActivity()).setup().get();
        shadowOf(user).setIsTaskRoot(false);
    }

    /** Taps a row of the page on top and returns the page it opens. */
    private View openPage(int row) {
        // Idling lets the fragment transaction commit before the new top page is read.
        top().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private View top() {
        return user.getSupportFragmentManager().findFragmentById(R.id.fragment).getView();
    }

    /** Answers the gallery request with a picture file; returns its bytes. */
    private byte[] pickImage() throws Exception {
        // An 8x8 JPEG written to the cache folder; the returned bytes let callers compare an
        // upload with the original.
        File file = new File(user.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent gallery = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(user).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return Files.readAllBytes(file.toPath());
    }

    /** Signs in, opens the profile page and waits for its option lists. */
    private View openProfile() {
        login();
        open();
        View page = openPage(R.id.setting_user_info);
        TestServers.await(() -> text(page, R.id.level_text).length() > 0);
        return page;
    }

    /** Opens the profile, taps 拍照 and returns the camera request. */
    private Intent takePhoto() {
        View page = openProfile();
        // Registers a camera component with an ACTION_IMAGE_CAPTURE filter in the default
        // category, so the capture intent resolves and the screen can launch it.
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        shadowOf(user.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(user.getPackageManager()).addIntentFilterForActivity(camera, capture);
        page.findViewById(R.id.avatar_view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        return shadowOf(user).getNextStartedActivityForResult().intent;
    }

    private boolean hasPopup() {
        // Looks for a BasePopupView only among the direct children of the activity's content
        // frame.
        ViewGroup content = user.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BasePopupView) return true;
        }
        return false;
    }

    private static String webUrl(View doc) {
        return shadowOf((WebView) doc.findViewById(R.id.protocol_web_view)).getLastLoadedUrl();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static void idle200() {
        // Advances the main looper by 200 ms for delayed work, such as the finishes the tests
        // check afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
