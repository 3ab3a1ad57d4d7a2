/*
 * Feedback of type ROUTE that adds an ordered list of coordinates to the fields kept by
 * MAbstractFeedback. The list is filled one coordinate at a time, either from a route message or
 * through addCoordinateToList.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.content.Context;

import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a feedback that contains a route
 * 
 */
public class MRouteFeedback extends MAbstractFeedback {

    List<MCoordinate> mCoordinates;

    public MRouteFeedback() {
        super();
        super.setType(CommonFields.FeedbackType.ROUTE);
        super.setCategories(new ArrayList<MCategory>());
        super.setMediaReferences(new ArrayList<MMediaReference>());
        setCoordinates(new ArrayList<MCoordinate>());
    }

    /**
     * Coordinates are read in message order, and only when the message's case is ROUTE; for any
     * other case none are added here.
     */
    public MRouteFeedback(Context context, Feedbacks.FeedbackMessage msg) {
        super(context, msg);
        if (msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.ROUTE) {
            for (Feedbacks.Coordinate c : msg.getRoute().getCoordinatesList()) {
                addCoordinateToList(new MCoordinate(c));
            }
        }
    }

    public List<MCoordinate> getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(List<MCoordinate> mCoordinates) {
        this.mCoordinates = mCoordinates;
    }

    /**
     * Creates the list on first use, so adding still works after setCoordinates(null).
     */
    public void addCoordinateToList(MCoordinate coordinate) {
        if (mCoordinates == null) {
            mCoordinates = new ArrayList<MCoordinate>();
        }

        mCoordinates.add(coordinate);
    }

    @Override
    public boolean isValid() {
        // A route feedback also needs a coordinate list, though an empty one passes.
        return super.isValid() && (mCoordinates != null);
    }

    @Override
    public String toString() {
        String result = super.toString();

        if (mCoordinates != null) {
            for (MCoordinate mc : mCoordinates) {
                // Null entries print as a placeholder instead of throwing.
                result = result + "\n" + (mc != null ? mc.toString() : "[MCoordinate] null");
            }
        }

        return result;
    }
}
