/*
 * Checks that DBHelper refuses a route feedback with an empty description: insertFeedback returns
 * -1 and looking up id 1 finds nothing. freshProcess clears the DBHelper singleton first, so the
 * helper is created against this test's application with no rows from earlier tests.
 */
package eu.ixdanix.gokarlsruhe.app.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import eu.ixdanix.gokarlsruhe.app.TestSupport;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void rejectsFeedbackWithoutDescription() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        MRouteFeedback route = new MRouteFeedback();
        route.setEntityHeader(new MEntityHeader());
        route.setSlogan(new MSlogan(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "x", false));
        route.setJudgement(Feedbacks.Grades.POS);
        // The header, slogan and judgement are set, so the empty description is the case under
        // test.
        route.setDescription("");

        assertEquals(-1, db.insertFeedback(route, 1L));
        // In an empty table the first inserted row would get id 1, so null here shows nothing was
        // written.
        MAbstractFeedback none = db.getFeedbackById(1L);
        assertEquals(null, none);
    }
}
