/*
 * Drives the VoteDataManager returned by getInstance through the strings it is fed, then checks
 * the resulting members, groups and vote counts. Each test first calls resetData on that instance.
 * The first test follows the usual order: a Base64 roster, group names, the sign-in list, the last
 * result, then single votes. The other two tests send a result before the roster, and the same
 * result twice.
 */
package com.garmenix.android_teacher.tools;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.garmenix.android_teacher.t_model.teaching.VoteItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The PC's class data (100, 26, 105, 201, 47) turned into members, groups and counts. */
@RunWith(RobolectricTestRunner.class)
public class VoteDataManagerTest {

    /**
     * The leading 3 matches the memberNum asserted after loading. Each member is five
     * '='-separated fields, beginning with id and name.
     */
    private static final String ROSTER = "3,1001=Zhang San=1=C01=1,1002=Li Si=1=C01=1,1003=Wang Wu=2=C01=0,Class 7A,0";
    private VoteDataManager data;

    @Before
    public void setUp() {
        data = VoteDataManager.getInstance();
        data.resetData();
    }

    /**
     * setClass_info takes the roster Base64-encoded, and NO_WRAP keeps the encoding on one line
     * with no trailing newline.
     */
    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void classDataBecomesSignedInMembersGroupsAndVoteCounts() {
        data.setClass_info(base64(ROSTER));
        assertEquals(3, data.memberNum);
        data.setGroup_info_str("1=A组,2=B组,3=C组");
        // sign-in keeps 1003 and 1001 in that order and drops group 3, which has nobody left
        data.setSign_info_str("1,2,1003,1001");
        assertEquals(2, data.memberNum);
        assertEquals("1003", data.gblMemberModels.get(0).getStudentId());
        assertEquals("Zhang San", data.gblMemberModels.get(1).getName());
        assertEquals(2, data.groupNum);
        // Expects the second group's content to be 小组2, not the B组 passed to setGroup_info_str.
        assertEquals("小组2", data.gblGroupModels.get(1).getContent());

        // round 2 paused; letters (resultType unset): 1001 answered A then C, 1002 is not signed in
        data.setConnect_last_Result_Str("2,0,1001=A*C+1002=B*C+1003=0*0,57");
        VoteItem zhang = data.gblMemberModels.get(1);
        assertEquals(1, zhang.getType());
        assertEquals(3, zhang.getOrder());
        assertEquals("57", data.currentVoteId);
        // currentNum is 1 because only 1001 counts: 1002 is not signed in and 1003 sent 0*0.
        assertEquals(1, data.currentNum);

        // a new vote counts once; a changed answer does not count again
        data.addVoteData("1003=B");
        data.addVoteData("1003=C");
        // secondScore is 3 after the change to C, and currentNum goes from 1 to 2, not 3.
        assertEquals(3, data.gblMemberModels.get(0).getSecondScore());
        assertEquals(2, data.currentNum);
    }

    @Test
    public void stateSentBeforeTheRosterIsReplayedWhenTheRosterArrives() {
        // With resultType 0, answers are numbers, as in 1001=2, where the first test's unset
        // resultType used letters.
        data.resultType = 0;
        // This is sent before setClass_info, when there are no members yet. The assertions below
        // expect it to take effect once the roster arrives.
        data.setConnect_last_Result_Str("1,1,1001=2+1003=0,58");
        data.setClass_info(base64(ROSTER));
        assertEquals(1, data.getVoteTime());
        // Member 0 is 1001 here because no sign-in list has reordered the roster.
        assertEquals(2, data.gblMemberModels.get(0).getFirstScore());
        assertEquals(1, data.currentNum);
    }

    @Test
    public void repeatedStateCountsEachVoterOnce() {
        data.resultType = 0;
        data.setClass_info(base64(ROSTER));
        data.setConnect_last_Result_Str("1,1,1001=2+1002=3,58");
        // The identical second call must add nothing, so both counts stay at 2, one per voter.
        data.setConnect_last_Result_Str("1,1,1001=2+1002=3,58");
        assertEquals(2, data.currentNum);
        assertEquals(2, data.totalVoteNum);
    }
}
