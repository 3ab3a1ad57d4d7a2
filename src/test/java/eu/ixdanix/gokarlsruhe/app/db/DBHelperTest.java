package eu.ixdanix.gokarlsruhe.app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.robolectric.RuntimeEnvironment;

import eu.ixdanix.gokarlsruhe.app.TestSupport;
import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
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
    public void storesRouteFeedbackWithCoordinatesMediaAndCategories() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        MSlogan slogan = new MSlogan(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "Radwege", false);
        db.insertOrUpdateSlogan(slogan);

        MRouteFeedback route = new MRouteFeedback();
        route.setEntityHeader(new MEntityHeader());
        route.setSlogan(slogan);
        route.setDescription("Schlagloch");
        route.setJudgement(Feedbacks.Grades.NEG);
        route.addCoordinateToList(new MCoordinate(-1, 49.01, 8.40, 1000L));
        route.addCoordinateToList(new MCoordinate(-1, 49.02, 8.41, 2000L));
        route.addMediaToList(new MMediaReference(new MEntityHeader(), -1, 0, "ab12", Feedbacks.MediaType.AUDIO,
                "/tmp/a.3gp", 3, Feedbacks.MediaExtra.NOTHING));
        route.addCategoryToList(new MCategory(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ROUTE, "Straße"));

        long id = db.insertFeedback(route, 7L);
        assertNotEquals(-1, id);

        MRouteFeedback read = (MRouteFeedback) db.getFeedbackById(id);
        assertEquals(7L, read.getUserId());
        assertEquals(2, read.getCoordinates().size());
        assertEquals(49.02, read.getCoordinates().get(1).getLatitude(), 1e-9);
        assertEquals(8.41, read.getCoordinates().get(1).getLongitude(), 1e-9);
        assertEquals("/tmp/a.3gp", read.getMediaReferences().get(0).getAbsolutePath());
        assertEquals(Feedbacks.MediaType.AUDIO, read.getMediaReferences().get(0).getMediaType());
        assertEquals("video/3gp", read.getMediaReferences().get(0).getContentType());
        assertEquals("Straße", read.getCategories().get(0).getName());
        assertEquals(slogan.getUUID(), read.getSlogan().getUUID());
        assertEquals(Feedbacks.Grades.NEG, read.getJudgement());
        assertEquals(-1, read.getEntityHeader().getTimestampReceived());
    }

    @Test
    public void rejectsFeedbackWithoutDescription() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        MRouteFeedback route = new MRouteFeedback();
        route.setEntityHeader(new MEntityHeader());
        route.setSlogan(new MSlogan(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "x", false));
        route.setJudgement(Feedbacks.Grades.POS);
        route.setDescription("");

        assertEquals(-1, db.insertFeedback(route, 1L));
        MAbstractFeedback none = db.getFeedbackById(1L);
        assertEquals(null, none);
    }
}
