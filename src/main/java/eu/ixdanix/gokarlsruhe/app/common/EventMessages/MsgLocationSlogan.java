/*
 * Holds one MSlogan in a package-private field, so code in this package can read or replace it
 * without the accessors.
 */
package eu.ixdanix.gokarlsruhe.app.common.EventMessages;

import eu.ixdanix.gokarlsruhe.app.model.MSlogan;

public class MsgLocationSlogan {
    MSlogan mSlogan;

    public MsgLocationSlogan(MSlogan mSlogan) {
        this.mSlogan = mSlogan;
    }

    public MSlogan getSlogan() {
        return mSlogan;
    }

    public void setSlogan(MSlogan mSlogan) {
        this.mSlogan = mSlogan;
    }
}
