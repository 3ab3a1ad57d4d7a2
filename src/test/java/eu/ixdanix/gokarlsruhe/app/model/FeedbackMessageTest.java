/*
 * Checks that a location feedback built in the app keeps its fields after it is turned into a
 * Feedbacks.FeedbackMessage, serialized to bytes, parsed again and rebuilt with the
 * MLocationFeedback(Context, message) constructor. The slogan, the category and the author are
 * stored in the local database first. The message carries only their identifiers, and the asserts
 * expect the rebuilt feedback to resolve these to the stored rows, for example the author ID "g-1"
 * to the stored user's local ID.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import eu.ixdanix.gokarlsruhe.app.TestSupport;
import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackMessageTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
    }

    @Test
    public void locationFeedbackSurvivesTheWireFormat() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(context);
        // The slogan is typed LOCATION and the category ALL, and the rebuilt feedback must find
        // both again by UUID.
        MSlogan slogan = new MSlogan(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.LOCATION, "Plätze", false);
        MCategory category = new MCategory(new MEntityHeader(), 0, UUID.randomUUID(), CommonFields.FeedbackType.ALL, "Grün");
        db.insertOrUpdateSlogan(slogan);
        db.insertOrUpdateCategory(category);
        // The Google ID "g-1" is the author ID put into the message below. The user ID passed is
        // -1, and the asserts use the ID that the returned user carries.
        MUser author = db.insertUser(new MUser(-1, "g-1", "t", "https://accounts.google.com", "A", "B", "a@b.de", "", true));

        MLocationFeedback feedback = new MLocationFeedback();
        feedback.setEntityHeader(new MEntityHeader());
        feedback.setSlogan(slogan);
        feedback.addCategoryToList(category);
        feedback.setDescription("Bank fehlt");
        feedback.setJudgement(Feedbacks.Grades.POSPOS);
        feedback.setContestTelNumber("0721");
        feedback.setCoordinate(new MCoordinate(-1, 49.0, 8.4, 5000L));
        // A real temporary file gives the media reference a path that exists. The hash "h1", the
        // size 12 and the type IMAGE are what the asserts read back.
        feedback.addMediaToList(new MMediaReference(new MEntityHeader(), -1, 0, "h1", Feedbacks.MediaType.IMAGE,
                File.createTempFile("photo", ".jpg").getPath(), 12, Feedbacks.MediaExtra.NOTHING));

        // The UUID and author ID are set on the built message, so the test does not depend on
        // generateFeedbackMessage filling them.
        Feedbacks.FeedbackMessage sent = feedback.generateFeedbackMessage(context).toBuilder()
                .setUuid(UUID.randomUUID().toString()).setAuthorId("g-1").build();
        // Going through toByteArray and parseFrom covers the protobuf wire encoding, not just the
        // Java object.
        Feedbacks.FeedbackMessage received = Feedbacks.FeedbackMessage.parseFrom(sent.toByteArray());
        MLocationFeedback back = new MLocationFeedback(context, received);

        assertEquals(CommonFields.FeedbackType.LOCATION, back.getType());
        assertEquals(UUID.fromString(sent.getUuid()), back.getUUID());
        // The message holds the Google ID, yet the rebuilt feedback must carry the local user ID.
        assertEquals(author.getUserId(), back.getUserId());
        assertEquals("Bank fehlt", back.getDescription());
        assertEquals(Feedbacks.Grades.POSPOS, back.getJudgement());
        assertEquals("0721", back.getContestTelNumber());
        assertEquals(slogan.getUUID(), back.getSlogan().getUUID());
        assertEquals("Grün", back.getCategories().get(0).getName());
        // The 1e-9 delta lets the doubles compare after the round trip.
        assertEquals(49.0, back.getCoordinate().getLatitude(), 1e-9);
        assertEquals(5000L, back.getCoordinate().getTimestamp());
        assertEquals("h1", back.getMediaReferences().get(0).getHash());
        assertEquals(12, back.getMediaReferences().get(0).getSize());
        assertEquals(Feedbacks.MediaType.IMAGE, back.getMediaReferences().get(0).getMediaType());
    }
}
