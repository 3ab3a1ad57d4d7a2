/*
 * Location feedback that adds one coordinate to what MAbstractFeedback holds. The coordinate is
 * filled only from a message whose feedback case is LOCATION and which contains a coordinate.
 * Otherwise it stays null, and toString prints a placeholder in its place.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.content.Context;

import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.util.ArrayList;

public class MLocationFeedback extends MAbstractFeedback {

    // Values
    MCoordinate mCoordinate;



    /* Constructor */

    public MLocationFeedback()
    {
        // A new feedback starts with empty lists rather than null, so callers can add categories
        // and media right away.
        super.setType(CommonFields.FeedbackType.LOCATION);
        super.setCategories(new ArrayList<MCategory>());
        super.setMediaReferences(new ArrayList<MMediaReference>());
    }

    public MLocationFeedback(Context context, Feedbacks.FeedbackMessage msg) {
        super(context, msg);
        if (msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.LOCATION
                && msg.getLocation().hasCoordinate()) {
            this.setCoordinate(new MCoordinate(msg.getLocation().getCoordinate()));
        }
    }


    /* Getter & Setter */

    public MCoordinate getCoordinate() {
        return mCoordinate;
    }
    public void setCoordinate(MCoordinate coordinate) {
        this.mCoordinate = coordinate;
    }



    /* Others */

    public boolean isValid(){
        // Delegates fully to the parent check, so a missing coordinate does not make the feedback
        // invalid.
        return super.isValid();
    }

    public String toString() {
        return super.toString() +
                "\n" + (this.mCoordinate != null ? this.mCoordinate.toString() : "[MCoordinate] null");
    }


}
