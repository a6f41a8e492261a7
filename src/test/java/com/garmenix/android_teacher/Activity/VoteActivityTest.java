package com.garmenix.android_teacher.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmenix.android_teacher.R;
import com.garmenix.android_teacher.TestServers;
import com.garmenix.android_teacher.tools.VoteDataManager;
import com.garmenix.android_teacher.tools.socketManage;
import com.garmenix.android_teacher.views.AiActionView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import pcstandin.PcStandIn;

/** The classroom screen, opened as the camera screen's tab does, fed by the PC stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone's screen: the chart page needs the height
public class VoteActivityTest {

    /**
     * Three students; the field that reads 1 for 1001 and 1002 and 2 for 1003 matches the group
     * totals checked later, 2 for group 1 and 1 for group 2.
     */
    private static final String ROSTER = "3,1001=Zhang San=1=C01=1,1002=Li Si=1=C01=1,1003=Wang Wu=2=C01=0,Class 7A,0";
    /**
     * Sent base64-encoded in a type 106 frame, ahead of the statistics frame that produces the AI
     * steps.
     */
    private static final String AI_TABLE = "[{\"id\":\"1\",\"decision\":\"1\"},{\"id\":\"2\",\"decision\":\"0,5,6,3\"},"
            + "{\"id\":\"3\",\"decision\":\"2,4,9\"}]";

    private PcStandIn pc;
    private VoteActivity vote;
    private final List<PcStandIn.Msg> got = new ArrayList<>();
    private int pcId = 1; // the stand-in's 31 took id 1

    @Before
    public void setUp() throws Exception {
        // Must come first: it sets the API URL before anything loads NetManager.
        TestServers.api();
        AppStatusManager.getInstance().setAppStatus(1); // the connect screen has started
        VoteDataManager.getInstance().resetData();
        pc = PcStandIn.start(0, null);
        String port = String.valueOf(pc.getPort());
        vote = Robolectric.buildActivity(VoteActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("ip", "127.0.0.1").putExtra("port", port).putExtra("isDefine", false)).setup().get();
        socketManage.getInstance().startMessageCheck();
        socketManage.getInstance().setIs_Lan(true);
        socketManage.getInstance().connect("127.0.0.1", port);
        // The login frame sent from this screen starts with 5-teacher@@, where the connect
        // screen's starts with 1-teacher@@.
        assertTrue(sent(1).text.startsWith("5-teacher@@"));
        // Each feed waits for its ack, so the class and roster are on screen before a test body
        // runs.
        feed(40, "1");
        feed(100, b64(ROSTER));
    }

    @After
    public void tearDown() throws Exception {
        socketManage.getInstance().isSocketOfflineByUser = true;
        pc.stop();
        socketManage.getInstance().disconnect();
        // Gives the socket threads time to close; idling the main looper afterwards runs whatever
        // they posted before the flag is cleared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        socketManage.getInstance().isSocketOfflineByUser = false;
    }

    @Test
    public void liveAnswersFillTheCountsChartAndGrid() {
        feed(46, "1,57");
        feed(47, "1001=B");
        feed(47, "1002=C");
        View page = page(0);
        // Two of the three roster students answered, so one is uncommitted out of a total of 3.
        assertEquals("1", text(page, R.id.uncommitted_count));
        assertEquals("3", text(page, R.id.total_count));
        List<BarEntry> bars = ((BarChart) page.findViewById(R.id.graph_of_question_results)).getBarData().getDataSets().get(0).getValues();
        assertEquals(4, bars.size());
        // B and C each hold one of two answers, 1 / 2 = 50 percent per bar; bars 0 and 3 are not
        // checked.
        assertEquals(50f, bars.get(1).getY(), 0);
        assertEquals(50f, bars.get(2).getY(), 0);
        RecyclerView grid = page.findViewById(R.id.details_of_results);
        // Rows follow roster order: row 1 is 1002 with C, and row 2 is 1003, who sent nothing, so
        // its score text is empty.
        assertEquals("1002", text(row(grid, 1), R.id.number));
        assertEquals("C", text(row(grid, 1), R.id.first_score_text));
        assertEquals("", text(row(grid, 2), R.id.first_score_text));
    }

    @Test
    public void endingTheRoundAsksForTheRightAnswer() {
        feed(46, "1,57");
        feed(47, "1001=B");
        tap(page(0).findViewById(R.id.btn_start));
        assertEquals("", sent(41).text);
        feed(49, "");
        // Choosing the third row and confirming reports 3, both in the type 45 frame and in
        // VoteDataManager.correct.
        tap(row(popup(R.id.optionSelect_optionList), 2).findViewById(R.id.option_container));
        tap(popup(R.id.confirmAlert_confirmBtn));
        assertEquals("3=1", sent(45).text);
        assertEquals(3, VoteDataManager.getInstance().correct);
    }

    @Test
    public void confirmingWithNoAnswerChosenSendsNone() {
        feed(46, "1,57");
        feed(47, "1001=B");
        feed(49, "");
        tap(popup(R.id.confirmAlert_confirmBtn)); // "无" is preselected
        assertEquals("0=1", sent(45).text);
        assertEquals("2", text(page(0), R.id.uncommitted_count));
    }

    @Test
    public void groupTabsAndPopupSwitchTheStatistics() {
        // Group names arrive first, then one type 201 frame with the answers of all three
        // students.
        feed(26, "1=A组,2=B组");
        feed(201, "1,0,1001=B+1002=C+1003=B,57");
        RecyclerView tabs = vote.findViewById(R.id.group_list_recycler);
        // The tab title is built from the group number, not from the name sent in the frame.
        assertEquals("小组2", text(row(tabs, 2), R.id.title));
        tap(row(tabs, 2).findViewById(R.id.container));
        // Selecting tab 2 reports group 2 in a type 43 frame; its page counts only 1003, the one
        // student in that group.
        assertEquals("2", sent(43).text);
        assertEquals("1", text(page(2), R.id.total_count));
        tap(vote.findViewById(R.id.group_switch_view));
        // The same switch made from the popup: row 1 selects group 1, whose page counts 1001 and
        // 1002.
        tap(row(popup(R.id.history_popup_list), 1).findViewById(R.id.container));
        assertEquals("1", sent(43).text);
        assertEquals("2", text(page(1), R.id.total_count));
    }

    @Test
    public void groupsArrivingLaterCanBeSwipedTo() {
        // The reverse of the order above: the group pages must be added after the results are
        // already on screen.
        feed(201, "1,0,1001=B+1002=C+1003=B,57");
        feed(26, "1=A组,2=B组");
        RecyclerView charts = vote.findViewById(R.id.vote_recyclerview);
        // Scrolling one full width moves from page 0 to page 1.
        charts.scrollBy(charts.getWidth(), 0);
        assertEquals("2", text(page(1), R.id.total_count));
    }

    @Test
    public void optionFilterAndPickByOption() {
        feed(201, "1,0,1001=B+1002=C+1003=B,57");
        View page = page(0);
        tap(row(page.findViewById(R.id.tree_of_overall_results), 1).findViewById(R.id.container)); // B
        assertEquals("0=2", sent(53).text);
        layout();
        // Filtering by B leaves the two students who answered B, 1001 and 1003.
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.details_of_results)).getAdapter().getItemCount());
        tap(page.findViewById(R.id.btn_detail));
        tap(row(popup(R.id.optionSelect_optionList), 1).findViewById(R.id.option_container)); // C
        tap(popup(R.id.confirmAlert_confirmBtn));
        assertEquals("1=3", sent(44).text);
    }

    @Test
    public void aiDecisionFromTheApiRunsItsStepsInOrder() {
        // The AI table must arrive before the statistics frame that produces the steps.
        feed(106, b64(AI_TABLE));
        feed(46, "1,57");
        feed(50, "40,30,75,10,6,3,1,0;57");
        // The long statistics form makes the app send a type 59 frame before the steps are shown.
        assertEquals("3=1=2=3=0=57", sent(59).text);
        assertEquals("倒计时讨论", text(step(0), R.id.ai_task_txt));
        assertEquals("无需讲解", text(step(2), R.id.ai_task_txt));
        // Steps must be run in order: tapping step 1 before step 0 brings up this warning.
        tap(step(1));
        assertEquals("AI决策建议需依序执行", ((TextView) popup(R.id.message_text)).getText().toString());
        tap(popup(R.id.confirm_button));
        tap(step(0));
        tap(popup(R.id.comfirm_button)); // the wheels open at 02:00
        // The wheels' default of 02:00 is sent as 120 seconds, followed by a type 52 frame for
        // step 0.
        assertEquals("120", sent(42).text);
        assertEquals("0", sent(52).text);
        tap(step(1));
        assertEquals("0", sent(55).text);
        // Each sent call takes the oldest unclaimed match, so this second sent(52) is step 1's
        // frame, not step 0's again.
        assertEquals("0", sent(52).text);
        tap(step(2));
        assertEquals("1", sent(52).text);
    }

    @Test
    public void shortAiFormIsShownWithoutAsking() {
        feed(106, b64(AI_TABLE));
        feed(46, "1,57");
        // The short '='-separated form is shown as the steps directly.
        feed(50, "2=2=3=0=0=57");
        assertEquals("选项B挑人", text(step(1), R.id.ai_task_txt));
        tap(step(0));
        tap(step(1));
        // Steps 1 and 2 each send a type 54 frame whose second field follows the step: 2, then 3.
        assertEquals("1=2", sent(54).text);
        tap(step(2));
        assertEquals("1=3", sent(54).text);
        tap(step(3));
        assertEquals("", sent(48).text);
        // Checks only the frames drained so far and left unclaimed: none of them is type 59, so
        // the short form was not reported back.
        assertFalse(got.stream().anyMatch(m -> m.type == 59));
    }

    @Test
    public void cameraTabHearsLandscape() {
        // Both the resource qualifiers and the display rotation are turned to landscape before a
        // fresh activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Built without extras, unlike the activity from setUp.
        VoteActivity turned = Robolectric.buildActivity(VoteActivity.class).setup().get();
        turned.findViewById(R.id.tab_bar_view).findViewById(R.id.tab2).performClick();
        // With true as the default, the test fails both when the extra is missing and when it is
        // true.
        assertFalse(shadowOf(turned).getNextStartedActivity().getBooleanExtra("is_portrait", true));
    }

    @Test
    public void leavingClosesTheLinkAndReturnsToTheConnectScreen() {
        shadowOf(vote).setIsTaskRoot(false); // it sits above the connect screen
        tap(vote.findViewById(R.id.disconnect_btn));
        tap(popup(R.id.confirmAlert_confirmBtn));
        // pc.send only fails once the app has closed its end, so this waits for the disconnect.
        TestServers.await(() -> !pc.send(8, ""));
        layout();
        assertTrue(vote.isFinishing());
        assertFalse(socketManage.getInstance().isConnect());
    }

    /** Sends a frame and waits for the app's ack of it (the frame has been handled by then). */
    private void feed(int type, String text) {
        assertTrue(pc.send(type, text));
        String id = String.valueOf(++pcId);
        sent(22, id);
        // Lets the main looper run what the handling of the frame posted.
        layout();
    }

    private PcStandIn.Msg sent(int type) {
        // A null text matches a message of this type with any text.
        return sent(type, null);
    }

    /** Waits for the next message of this type (and text, if given) the PC received. */
    private PcStandIn.Msg sent(int type, String text) {
        // A one-element array, because the lambda can only capture effectively final locals.
        PcStandIn.Msg[] hit = {null};
        TestServers.await(() -> {
            // Newly received frames go after the older unclaimed ones, so matches are found oldest
            // first.
            pc.received.drainTo(got);
            for (PcStandIn.Msg m : got) {
                if (m.type == type && (text == null || text.equals(m.text))) {
                    hit[0] = m;
                    // The removal happens right before returning, so the for-each iterator is
                    // never advanced after the list changes.
                    got.remove(m);
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    private static void layout() {
        // Runs the tasks due within the next 50 ms of looper time, so posted UI work and short
        // delays complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void tap(View v) {
        // Fails on a hidden view, so a tap on a closed popup or a view off the visible page is
        // caught instead of clicking it anyway.
        assertTrue("not shown", v.isShown());
        v.performClick();
        layout();
    }

    private View page(int position) {
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // so layout runs first.
        layout();
        return ((RecyclerView) vote.findViewById(R.id.vote_recyclerview)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, int position) {
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view of the popup on top (popups are added to the decor view). */
    private <T extends View> T popup(int id) {
        layout();
        ViewGroup content = vote.getWindow().getDecorView().findViewById(android.R.id.content);
        // Searched from the last child down, so the most recently added popup wins when several
        // hold the same id.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            T v = content.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no popup view " + id);
    }

    private AiActionView step(int index) {
        ViewGroup panel = vote.findViewById(R.id.action_container);
        // Matches on AiActionView.index rather than on child order.
        for (int i = 0; i < panel.getChildCount(); i++) {
            AiActionView row = (AiActionView) panel.getChildAt(i);
            if (row.index == index) return row;
        }
        throw new AssertionError("no step " + index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String b64(String s) {
        // Encodes UTF-8 bytes, so the result does not depend on the platform charset.
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
