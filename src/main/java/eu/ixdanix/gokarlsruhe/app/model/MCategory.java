/*
 * Represents one feedback category with its type, name and UUID, wrapped in an entity header. It
 * is built either from stored values or from a Categories.Category message, and isValid then
 * decides whether the result is usable.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import eu.ixdanix.gokarlsruhe.common.messages.Categories;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;

import java.util.UUID;

public class MCategory {

    // Values
    private MEntityHeader mEntityHeader;
    private long mId;
    private UUID mUUID;
    private CommonFields.FeedbackType mFeedbackType;
    private String mName;



    /* Constructor */

    public MCategory(MEntityHeader entityHeader, long id, UUID uuid, CommonFields.FeedbackType feedbackType, String name)
    {
        this.setEntityHeader(entityHeader);
        this.setId(id);
        this.setUUID(uuid);
        this.setFeedbackType(feedbackType);
        this.setName(name);
    }

    /**
     * Only the header, UUID, type and name come from the message, so the id stays 0. Without a
     * header, mEntityHeader stays null and isValid returns false. UUID.fromString throws
     * IllegalArgumentException on an empty or malformed string, so a message without a UUID fails
     * here rather than in isValid.
     */
    public MCategory(Categories.Category category)
    {
        if (category.hasHeader()) {
            this.setEntityHeader(new MEntityHeader(category.getHeader()));
        }
        this.setUUID(UUID.fromString(category.getUuid()));
        this.setFeedbackType(category.getType());
        this.setName(category.getName());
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

    public UUID getUUID() {
        return mUUID;
    }
    public void setUUID(UUID UUID) {
        this.mUUID = UUID;
    }

    public CommonFields.FeedbackType getFeedbackType() {
        return mFeedbackType;
    }
    public void setFeedbackType(CommonFields.FeedbackType feedbackType) {
        this.mFeedbackType = feedbackType;
    }

    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }



    /* Others */

    public boolean isValid() {
        // The id is not checked, so a category read from a message, whose id is 0, can still pass.
        return this.mEntityHeader != null &&
                this.mUUID != null &&
                this.mFeedbackType != null &&
                this.mName != null &&
                !this.mName.isEmpty();
    }

    public String toString() {
        // The header's own toString follows on a new line, and an absent header prints as null.
        return "[MCategory] Id: " + mId + " UUID: " + mUUID +
                " Type: " + mFeedbackType + " Name: " + mName + "\n" +
                mEntityHeader;
    }


}
