/*
 * Holds one MMediaReference, stored by the constructor and replaceable through setMediaReference;
 * the reference itself is kept, not a copy, and null is accepted without any check.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;

public class MsgLocationMediaAdd {
    private MMediaReference mMediaReference;

    public MsgLocationMediaAdd(MMediaReference mMediaReference) {
        this.mMediaReference = mMediaReference;
    }

    public MMediaReference getMediaReference() {
        return mMediaReference;
    }

    public void setMediaReference(MMediaReference mMediaReference) {
        this.mMediaReference = mMediaReference;
    }
}
