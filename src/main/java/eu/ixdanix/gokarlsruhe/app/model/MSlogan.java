/*
 * Holds a slogan with its id, UUID, feedback type, text and a competition flag, built from
 * explicit values or a Slogans.Slogan message and passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the fields in the same order:
 * header, id, UUID as a string, type as its number, text, then the flag as a byte. Changing one of
 * them means changing the other. isValid checks that the header, UUID and type are present and
 * that the text is non-empty.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Slogans;

import java.util.UUID;

/**
 * Stores a slogan
 * 
 */
public class MSlogan implements Parcelable {

    private MEntityHeader mEntityHeader;

    private long mSloganId;

    private UUID mUUID;

    private CommonFields.FeedbackType mType;

    private String mText;

    private boolean mIsCompetition;

    public MSlogan(MEntityHeader entityHeader, long sloganId, UUID uuid, CommonFields.FeedbackType type, String text,
            boolean isCompetition) {
        super();
        setEntityHeader(entityHeader);
        setSloganId(sloganId);
        setUUID(uuid);
        setType(type);
        setText(text);
        setCompetition(isCompetition);
    }

    /**
     * The message's name becomes the text, the slogan id is not set and stays 0, and a missing
     * header leaves the header null. UUID.fromString throws IllegalArgumentException if the uuid
     * string is not a valid UUID.
     */
    public MSlogan(Slogans.Slogan slogan) {
        super();
        if (slogan.hasHeader()) {
            setEntityHeader(new MEntityHeader(slogan.getHeader()));
        }
        setUUID(UUID.fromString(slogan.getUuid()));
        setType(slogan.getType());
        setText(slogan.getName());
        setCompetition(slogan.getIsCompetition());
    }

    protected MSlogan(Parcel in) {
        mEntityHeader = in.readParcelable(MEntityHeader.class.getClassLoader());
        mSloganId = in.readLong();
        mUUID = UUID.fromString(in.readString());
        // forNumber returns null for a number with no matching type.
        mType = CommonFields.FeedbackType.forNumber(in.readInt());
        mText = in.readString();
        // Any non-zero byte reads as true; writeToParcel writes 1 or 0.
        mIsCompetition = in.readByte() != 0;
    }

    public static final Creator<MSlogan> CREATOR = new Creator<MSlogan>() {
        @Override
        public MSlogan createFromParcel(Parcel in) {
            return new MSlogan(in);
        }

        @Override
        public MSlogan[] newArray(int size) {
            return new MSlogan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Calls toString on the UUID and getNumber on the type, so both must be non-null before the
     * slogan is parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEntityHeader, flags);
        dest.writeLong(mSloganId);
        dest.writeString(mUUID.toString());
        dest.writeInt(mType.getNumber());
        dest.writeString(mText);
        dest.writeByte((byte) (mIsCompetition ? 1 : 0));
    }

    public MEntityHeader getEntityHeader() {
        return mEntityHeader;
    }

    public void setEntityHeader(MEntityHeader mEntityHeader) {
        this.mEntityHeader = mEntityHeader;
    }

    public long getSloganId() {
        return mSloganId;
    }

    public void setSloganId(long mSloganId) {
        this.mSloganId = mSloganId;
    }

    public UUID getUUID() {
        return mUUID;
    }

    public void setUUID(UUID mUUID) {
        this.mUUID = mUUID;
    }

    public CommonFields.FeedbackType getType() {
        return mType;
    }

    public void setType(CommonFields.FeedbackType mType) {
        this.mType = mType;
    }

    public String getText() {
        return mText;
    }

    public void setText(String mText) {
        this.mText = mText;
    }

    public boolean isCompetition() {
        return mIsCompetition;
    }

    public void setCompetition(boolean competition) {
        mIsCompetition = competition;
    }

    /**
     * The slogan id is not checked, so a slogan built from a message can be valid with id 0.
     */
    public boolean isValid() {
        return (mEntityHeader != null) && (mUUID != null) && (mType != null) && (mText != null) && !mText.isEmpty();
    }

    @Override
    public String toString() {
        return "[MSlogan] Id: " + mSloganId + " Type: " + mType + " UUID: " + mUUID + " isCompetition: "
                + mIsCompetition + " Text: " + mText + "\n" + mEntityHeader;
    }
}
