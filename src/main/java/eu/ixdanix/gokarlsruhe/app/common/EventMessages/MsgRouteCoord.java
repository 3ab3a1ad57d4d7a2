/*
 * Keeps a single MCoordinate given to the constructor or to setCoordinate; the object is stored as
 * is, with no copy and no null check.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;

public class MsgRouteCoord {
    private MCoordinate mCoordinate;

    public MsgRouteCoord(MCoordinate mCoordinate) {
        this.mCoordinate = mCoordinate;
    }

    public MCoordinate getCoordinate() {
        return mCoordinate;
    }

    public void setCoordinate(MCoordinate mCoordinate) {
        this.mCoordinate = mCoordinate;
    }
}
