/*
 * Describes one media file attached to a feedback: its hash, type, size, extra, local path and
 * owning feedback id, plus an entity header. It is built from stored values, from a
 * Feedbacks.MediaRef message, whose type and hash determine the local path through MediaUtil, or
 * from a Parcel. It can also delete or check its local file. getContentType maps the media type to
 * a MIME string, and getMediaApprovalFromSharedPrefs reads the approval setting for that type from
 * the app preferences.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import eu.ixdanix.gokarlsruhe.app.util.MediaUtil;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.io.IOException;

public class MMediaReference implements Parcelable {

    // List
    public static final String[] contentTypes = new String[]{
            "image/jpeg",
            "video/mp4",
            "video/3gp"
    };

    // Values
    private MEntityHeader mEntityHeader;
    private long mId;
    private long mFeedbackId;
    private String mHash;
    private Feedbacks.MediaType mMediaType;
    private String mAbsolutePath;
    private long mSize;
    private Feedbacks.MediaExtra mExtra;



    /* Constructor */

    public MMediaReference() {
    }

    /**
     * A null header is replaced by a new MEntityHeader stamped with the current time, so a
     * reference built here always has a header.
     */
    public MMediaReference(MEntityHeader entityHeader, long id, long feedbackId, String hash, Feedbacks.MediaType mediaType, String absolutePath, long size, Feedbacks.MediaExtra extra)
    {
        this.setId(id);
        this.setFeedbackId(feedbackId);
        this.setHash(hash);
        this.setAbsolutePath(absolutePath);
        this.setMediaType(mediaType);
        this.setSize(size);
        this.setMediaExtra(extra);
        if (entityHeader != null) {
            this.setEntityHeader(entityHeader);
        } else {
            this.setEntityHeader(new MEntityHeader());
        }
    }

    /**
     * The message supplies no id or feedback id, so both stay 0 until they are set.
     */
    public MMediaReference(Context context, Feedbacks.MediaRef mediaRef) throws IOException
    {
        // Without a header in the message, mEntityHeader stays null.
        if (mediaRef.hasHeader()) {
            this.setEntityHeader(new MEntityHeader(mediaRef.getHeader()));
        }
        this.setHash(mediaRef.getHash());
        this.setMediaType(mediaRef.getMediaType());
        this.setMediaExtra(mediaRef.getMediaExtra());
        this.setSize(mediaRef.getSize());

        // The local path comes from the file MediaUtil returns for this media type and hash. An
        // IOException from that call propagates, and no object is created.
        File mediaFile = MediaUtil.createMediaFile(context, this.getMediaType(), this.getHash());
        this.setAbsolutePath(mediaFile.getAbsolutePath());
    }



    /* Parcable*/

    protected MMediaReference(Parcel in) {
        // The header comes first as a nested Parcelable, and the read order must match
        // writeToParcel exactly.
        mEntityHeader = in.readParcelable(MEntityHeader.class.getClassLoader());
        mId = in.readLong();
        mFeedbackId = in.readLong();
        mHash = in.readString();
        mAbsolutePath = in.readString();
        mSize = in.readLong();
        // The enums travel as their numbers, and forNumber returns null for a number the enum
        // doesn't define.
        mMediaType = Feedbacks.MediaType.forNumber(in.readInt());
        mExtra = Feedbacks.MediaExtra.forNumber(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mEntityHeader, 0);
        dest.writeLong(mId);
        dest.writeLong(mFeedbackId);
        dest.writeString(mHash);
        dest.writeString(mAbsolutePath);
        dest.writeLong(mSize);
        dest.writeInt(mMediaType.getNumber());
        dest.writeInt(mExtra.getNumber());
    }

    @SuppressWarnings("unused")
    public static final Creator<MMediaReference> CREATOR = new Creator<MMediaReference>() {
        @Override
        public MMediaReference createFromParcel(Parcel in) {
            return new MMediaReference(in);
        }

        @Override
        public MMediaReference[] newArray(int size) {
            return new MMediaReference[size];
        }
    };



    /* Others */

    public String toString()
    {
        return "[MediaReference] Id: " + mId + " Hash: " + mHash + " MediaType: " + mMediaType +
                " Size: " + mSize + " MediaExtra: " + mExtra +
                "\n                 Path: " + mAbsolutePath + "\n" +
                mEntityHeader;
    }

    /**
     * An empty path counts as success, since there is no file to remove. Otherwise the result is
     * whatever File.delete reports, which is also false when the file is missing.
     */
    public boolean deleteFile() {
        boolean successful;
        if (!mAbsolutePath.isEmpty()) {
            File file = new File(getAbsolutePath());
            successful = file.delete();
        } else {
            successful = true;
        }
        return successful;
    }

    public boolean fileExists() {
        File file = new File(mAbsolutePath);
        return file.exists();
    }

    public String getContentType() {
        // For example, a type numbered 1 yields contentTypes[1], video/mp4. Any number outside 0
        // to 2 yields an empty string instead of an index error.
        return (mMediaType.getNumber() >= 0 && mMediaType.getNumber() <= 2) ?
                contentTypes[mMediaType.getNumber()] : "";
    }



    /* Getter & Setter */

    public MEntityHeader getEntityHeader() {
        return mEntityHeader;
    }
    public void setEntityHeader(MEntityHeader entityHeader) {
        this.mEntityHeader = entityHeader;
    }

    public long getId() {
        return mId;
    }
    public void setId(long id) {
        this.mId = id;
    }

    public long getFeedbackId() {
        return mFeedbackId;
    }
    public void setFeedbackId(long feedbackId) {
        this.mFeedbackId = feedbackId;
    }

    public String getHash() {
        return mHash;
    }
    public void setHash(String hash) {
        this.mHash = hash;
    }

    public String getAbsolutePath() {
        return mAbsolutePath;
    }
    public void setAbsolutePath(String path) {
        this.mAbsolutePath = path;
    }

    public Feedbacks.MediaType getMediaType() {
        return mMediaType;
    }
    public void setMediaType(Feedbacks.MediaType mediaType) {
        this.mMediaType = mediaType;
    }

    public long getSize() {
        return mSize;
    }
    public void setSize(long fileSize) {
        this.mSize = fileSize;
    }

    public Feedbacks.MediaExtra getMediaExtra() {
        return mExtra;
    }
    public void setMediaExtra(Feedbacks.MediaExtra extra) {
        this.mExtra = extra;
    }

    /**
     * Each of the three known types reads its own key from the private SP_NAME preferences. When
     * the key is absent, images default to USE_PROJECT_PARTNER, while video and audio default to
     * USE_RESEARCH_PROJECT. Any other type returns USE_RESEARCH_PROJECT without reading
     * preferences.
     */
    public CommonFields.MediaApproval getMediaApprovalFromSharedPrefs(Context context){
        CommonFields.MediaApproval mediaApproval;
        switch(mMediaType){
            case IMAGE:
                // If the stored number is one the enum doesn't define, forNumber returns null, and
                // that null is what this method returns.
                mediaApproval = CommonFields.MediaApproval.forNumber(
                        context.getSharedPreferences(
                                SharedPrefs.SP_NAME,
                                Context.MODE_PRIVATE)
                                .getInt(SharedPrefs.SP_MEDIA_IMAGE_APPROVAL,
                                        CommonFields.MediaApproval.USE_PROJECT_PARTNER.getNumber()));
                break;
            case VIDEO:
                mediaApproval = CommonFields.MediaApproval.forNumber(
                        context.getSharedPreferences(
                                SharedPrefs.SP_NAME,
                                Context.MODE_PRIVATE)
                                .getInt(SharedPrefs.SP_MEDIA_VIDEO_APPROVAL,
                                        CommonFields.MediaApproval.USE_RESEARCH_PROJECT.getNumber()));
                break;
            case AUDIO:
                mediaApproval = CommonFields.MediaApproval.forNumber(
                        context.getSharedPreferences(
                                SharedPrefs.SP_NAME,
                                Context.MODE_PRIVATE)
                                .getInt(SharedPrefs.SP_MEDIA_AUDIO_APPROVAL,
                                        CommonFields.MediaApproval.USE_RESEARCH_PROJECT.getNumber()));
                break;
            default:
                mediaApproval = CommonFields.MediaApproval.USE_RESEARCH_PROJECT;
        }
        return mediaApproval;
    }

}
