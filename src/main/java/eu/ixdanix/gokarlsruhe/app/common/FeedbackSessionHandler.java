/*
 * Receives the completed feedback object when a location or route session finishes.
 */
package eu.ixdanix.gokarlsruhe.app.common;

import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;

public interface FeedbackSessionHandler {

    void onFeedbackSessionFinished(MAbstractFeedback abstractFeedback);
}
