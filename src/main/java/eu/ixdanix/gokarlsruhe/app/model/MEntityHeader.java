/*
 * Carries the bookkeeping timestamps and the disabled flag that stored entities share, and moves
 * them between the protobuf EntityHeader message and Android Parcels. The no-argument constructor
 * stamps a new local entity, the message constructor copies a received header, and
 * generateEntityHeader builds the outgoing message. Reading from and writing to a Parcel must keep
 * the same field order, because a Parcel is read back strictly in sequence.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

public class MEntityHeader implements Parcelable {

    // Constants
    public static final int NOT_RECEIVED = -1;

    // Values
    private long mTimestampCreated;
    private long mTimestampReceived;
    private long mTimestampLastModified;
    private boolean mIsDisabled;



    /* Constructor */

    public MEntityHeader()
    {
        // One clock reading feeds both the created and the last-modified time, so a new header
        // starts with the two equal.
        long cur_timestamp = System.currentTimeMillis();

        this.setTimestampCreated(cur_timestamp);
        this.setTimestampReceived(NOT_RECEIVED);
        this.setTimestampLastModified(cur_timestamp);
        this.setIsDisabled(false);
    }

    /**
     * Assigns the fields directly rather than through the setters. Since those setters only
     * assign, the result is the same.
     */
    public MEntityHeader(long createdTimestamp, long receivedTimestamp, long lastModifiedTimestamp, boolean isDisabled)
    {
        this.mTimestampCreated = createdTimestamp;
        this.mTimestampReceived = receivedTimestamp;
        this.mTimestampLastModified = lastModifiedTimestamp;
        this.mIsDisabled = isDisabled;
    }

    public MEntityHeader(CommonFields.EntityHeader entityHeader)
    {
        this.setTimestampCreated(entityHeader.getCreated());
        this.setTimestampReceived(entityHeader.getReceived());
        this.setTimestampLastModified(entityHeader.getLastModified());
        this.setIsDisabled(entityHeader.getIsDisabled());
    }



    /* Generate method for protobuf */

    public CommonFields.EntityHeader generateEntityHeader() {
        // Only the created time, last-modified time and disabled flag go into the message; the
        // received time stays on the app side.
        return CommonFields.EntityHeader.newBuilder()
                .setCreated(this.getTimestampCreated())
                .setLastModified(this.getTimestampLastModified())
                .setIsDisabled(this.getIsDisabled())
                .build();
    }



    /* Parcable */

    protected MEntityHeader(Parcel in) {
        // Reads in exactly the order writeToParcel writes: created, received, last-modified, then
        // the flag byte.
        mTimestampCreated = in.readLong();
        mTimestampReceived = in.readLong();
        mTimestampLastModified = in.readLong();
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        mIsDisabled = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTimestampCreated);
        dest.writeLong(mTimestampReceived);
        dest.writeLong(mTimestampLastModified);
        dest.writeByte((byte) (mIsDisabled ? 1 : 0));
    }

    @SuppressWarnings("unused")
    public static final Creator<MEntityHeader> CREATOR = new Creator<MEntityHeader>() {
        @Override
        public MEntityHeader createFromParcel(Parcel in) {
            return new MEntityHeader(in);
        }

        @Override
        public MEntityHeader[] newArray(int size) {
            return new MEntityHeader[size];
        }
    };



    /* Getter & Setter */

    public long getTimestampCreated() {
        return mTimestampCreated;
    }
    public void setTimestampCreated(long timestampCreated) {
        this.mTimestampCreated = timestampCreated;
    }

    public long getTimestampReceived() {
        return mTimestampReceived;
    }
    public void setTimestampReceived(long timestampReceived) {
        this.mTimestampReceived = timestampReceived;
    }

    public long getTimestampLastModified() {
        return mTimestampLastModified;
    }
    public void setTimestampLastModified(long timestampLastModified) {
        this.mTimestampLastModified = timestampLastModified;
    }

    public boolean getIsDisabled() {
        return mIsDisabled;
    }
    public void setIsDisabled(boolean isDisabled) {
        this.mIsDisabled = isDisabled;
    }



    /* Others */

    public String toString() {
        return  "[MEntityHeader] TimestampCreated:      " + mTimestampCreated + "\n" +
                "                TimestampReceived:     " + mTimestampReceived + "\n" +
                "                TimestampLastModified: " + mTimestampLastModified + "\n" +
                "                IsDisabled:            " + mIsDisabled;
    }


}
