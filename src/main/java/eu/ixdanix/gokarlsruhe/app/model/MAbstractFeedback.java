/*
 * Models one feedback, either a location or a route, with its header, author, slogan, categories
 * and media references. The protobuf constructor turns a received FeedbackMessage into this model,
 * resolving author, slogan and category ids through DBHelper. generateFeedbackMessage does the
 * reverse, casting this to MLocationFeedback or MRouteFeedback according to the type to add
 * coordinates. The media and category lists start null and are created on the first add call.
 */
package eu.ixdanix.gokarlsruhe.app.model;

import android.content.Context;
import android.content.SharedPreferences;

import eu.ixdanix.gokarlsruhe.app.db.DBHelper;
import eu.ixdanix.gokarlsruhe.app.util.SharedPrefs;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * <b>package:</b> eu.ixdanix.gokarlsruhe.app.model <br/>
 */
public class MAbstractFeedback {
    private static final String TAG = MAbstractFeedback.class.getSimpleName();

    /**
     * Not set by the protobuf constructor, so it stays 0 until setId is called.
     */
    private long mId;
    private MEntityHeader mEntityHeader;

    private long mUserId;
    private UUID mUUID;
    private CommonFields.FeedbackType mType;
    private MSlogan mSlogan; //TODO only one slogan?
    private String mDescription;

    /**
     * Null until addMediaToList or setMediaReferences runs. Several callers treat null differently
     * from an empty list.
     */
    private List<MMediaReference> mMediaReferences;

    private boolean mMediaCopyright;
    private boolean mMediaNoFaces;

    private Feedbacks.Grades mJudgement;
    private String mContestTelNumber;

    private List<MCategory> mCategories;

    /**
     * Leaves every field at its default: null references, 0 ids, false flags.
     */
    public MAbstractFeedback() {

    }

    /**
     * The uuid, slogan id and category id strings must all be well-formed UUIDs, since
     * UUID.fromString throws IllegalArgumentException otherwise. The header is only copied when
     * present in the message.
     */
    public MAbstractFeedback(Context context, Feedbacks.FeedbackMessage msg) {
        DBHelper helper = DBHelper.getInstance(context);

        if (msg.hasHeader()) {
            setEntityHeader(new MEntityHeader(msg.getHeader()));
        }

        setUUID(UUID.fromString(msg.getUuid()));

        // Feedback cases other than location or route leave mType null, which makes isValid return
        // false.
        if(msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.LOCATION){
            setType(CommonFields.FeedbackType.LOCATION);
        }

        if(msg.getFeedbackCase() == Feedbacks.FeedbackMessage.FeedbackCase.ROUTE){
            setType(CommonFields.FeedbackType.ROUTE);
        }

        setDescription(msg.getDescription());

        //************USER*************
        MUser user = helper.getUserByGoogleId(msg.getAuthorId());

        // An author not known locally leaves mUserId at 0.
        if (user != null) {
            setUserId(user.getUserId());
        }

        //************SLOGAN*************
        MSlogan slogan = helper.getSloganByUuid(UUID.fromString(msg.getSloganId()));

        if (slogan != null) {
            setSlogan(slogan);
        }

        //************Category*************
        MCategory category = helper.getCategoryByUuid(UUID.fromString(msg.getCategoryIds()));

        // The message carries a single category id string, so this constructor adds at most one
        // category.
        if (category != null) {
            addCategoryToList(category);
        }

        //************ANSWER*************
        setJudgement(msg.getGrade());
        // The grade and contest telephone number are copied as they are, without null checks.
        setContestTelNumber(msg.getContestTelNumber());

        // ************MEDIA************
        if (msg.getMediaRefsCount() > 0) {
            // Each media ref is converted separately. One that throws IOException is printed and
            // skipped while the rest are still added, so the model can hold fewer references than
            // the message.
            for(Feedbacks.MediaRef mr : msg.getMediaRefsList()){
                try {
                    MMediaReference mediaReference = new MMediaReference(context, mr);
                    addMediaToList(mediaReference);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The helper is closed only here, after all lookups above have run.
        helper.dbClose();
    }

    public MEntityHeader getEntityHeader() {
        return mEntityHeader;
    }

    public void setEntityHeader(MEntityHeader mEntityHeader) {
        this.mEntityHeader = mEntityHeader;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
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

    public MSlogan getSlogan() {
        return mSlogan;
    }

    public void setSlogan(MSlogan mSlogan) {
        this.mSlogan = mSlogan;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDescription) {
        this.mDescription = mDescription;
    }

    public boolean isMediaCopyright() {
        return mMediaCopyright;
    }

    public void setMediaCopyright(boolean mMediaCopyright) {
        this.mMediaCopyright = mMediaCopyright;
    }

    public boolean isMediaNoFaces() {
        return mMediaNoFaces;
    }

    public void setMediaNoFaces(boolean mMediaNoFaces) {
        this.mMediaNoFaces = mMediaNoFaces;
    }

    public Feedbacks.Grades getJudgement() {
        return mJudgement;
    }

    public void setJudgement(Feedbacks.Grades mJudgement) {
        this.mJudgement = mJudgement;
    }

    public String getContestTelNumber() {
        return mContestTelNumber;
    }

    public void setContestTelNumber(String mContestTelNumber) {
        this.mContestTelNumber = mContestTelNumber;
    }

    public List<MCategory> getCategories() {
        return mCategories;
    }

    public void setCategories(List<MCategory> mCategories) {
        this.mCategories = mCategories;
    }

    /**
     * Creates the list on first use, so adding to a fresh model works without a prior
     * setCategories call.
     */
    public void addCategoryToList(MCategory category) {
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }

        mCategories.add(category);
    }

    public List<MMediaReference> getMediaReferences() {
        return mMediaReferences;
    }

    public void setMediaReferences(List<MMediaReference> mMediaReferences){
        this.mMediaReferences = mMediaReferences;
    }

    public void addMediaToList(MMediaReference mediaReference) {
        if (mMediaReferences == null) {
            mMediaReferences = new ArrayList<>();
        }

        mMediaReferences.add(mediaReference);
    }

    /**
     * Matches by absolute path rather than identity and removes only the first entry with an equal
     * path, returning false if none matches. The list must be non-null and every path non-null.
     * Returning right after remove avoids modifying the list while the loop continues.
     */
    public boolean removeMediaFromList(MMediaReference mediaReference) {
        for (MMediaReference m : mMediaReferences) {
            if (m.getAbsolutePath().equals(mediaReference.getAbsolutePath())) {
                return mMediaReferences.remove(m);
            }
        }

        return false;
    }

    /**
     * An int argument selects this index-based overload rather than the reference-based one above.
     */
    public MMediaReference removeMediaFromList(int index) {
        return mMediaReferences.remove(index);
    }

    public CommonFields.MediaApproval getMediaApprovalFromSharedPrefs(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SharedPrefs.SP_NAME, Context.MODE_PRIVATE);
        // When nothing is stored, USE_GO_KARLSRUHE_USER's number is the default. forNumber maps
        // the stored number back to the enum and yields null for a number it does not know.
        int mediaApprovalValue = sp.getInt(SharedPrefs.SP_MEDIA_FEEDBACK_APPROVAL, CommonFields.MediaApproval.USE_GO_KARLSRUHE_USER.getNumber());
        CommonFields.MediaApproval mediaApproval = CommonFields.MediaApproval.forNumber(mediaApprovalValue);

        return mediaApproval;
    }

    public boolean isValid(){
        // Because the ternary binds looser than ||, the whole chain is the condition. The method
        // returns true only when header, media list, categories, slogan and type are non-null and
        // the description is non-empty; an empty media list still counts as valid.
        return getEntityHeader() == null ||
                getMediaReferences() == null ||
                getCategories() == null ||
                getSlogan() == null ||
                getType() == null ||
                getDescription() == null ||
                getDescription().isEmpty() ? false : true;
    }

    /**
     * The description must be non-null, because protobuf setters reject null. Optional fields are
     * only set when present. For a type other than location or route the method returns null.
     */
    public Feedbacks.FeedbackMessage generateFeedbackMessage(Context context) {
        Feedbacks.FeedbackMessage feedbackMessage = null;

        Feedbacks.FeedbackMessage.Builder definitiveFeedbackBuilder;

        Feedbacks.FeedbackMessage.Builder abstractFeedbackBuilder = Feedbacks.FeedbackMessage.newBuilder()
                .setDescription(getDescription())
                .setMediaApproval(getMediaApprovalFromSharedPrefs(context));

        if (getEntityHeader() != null) {
            abstractFeedbackBuilder = abstractFeedbackBuilder.setHeader(getEntityHeader().generateEntityHeader());
        }

        if(mCategories != null && !mCategories.isEmpty()){
            // Only the first category is sent. For example, with three categories only the UUID of
            // index 0 goes into the message.
            abstractFeedbackBuilder = abstractFeedbackBuilder.setCategoryIds(mCategories.get(0).getUUID().toString());
        }

        if(mSlogan != null && mSlogan.getUUID() != null){
            abstractFeedbackBuilder = abstractFeedbackBuilder.setSloganId(mSlogan.getUUID().toString());
        }

        if(mJudgement != null){
            abstractFeedbackBuilder = abstractFeedbackBuilder.setGrade(mJudgement);
        }

        if(mContestTelNumber != null) {
            abstractFeedbackBuilder = abstractFeedbackBuilder.setContestTelNumber(mContestTelNumber);
        }

        if(mMediaReferences != null) {
            for(MMediaReference mr : mMediaReferences){
                Feedbacks.MediaRef mediaRef = Feedbacks.MediaRef.newBuilder()
                        .setHeader(mr.getEntityHeader().generateEntityHeader())
                        .setHash(mr.getHash())
                        .setMediaType(mr.getMediaType())
                        .setMediaExtra(mr.getMediaExtra())
                        .setSize(mr.getSize())
                        .setMediaApproval(mr.getMediaApprovalFromSharedPrefs(context))
                        .setCopyright(mMediaCopyright)
                        .setNoFaces(mMediaNoFaces)
                        .build();

                abstractFeedbackBuilder = abstractFeedbackBuilder.addMediaRefs(mediaRef);
            }
        }

        // The type must not be null, since switching on a null enum throws. It must also match the
        // subclass of this object, or the cast throws ClassCastException.
        switch (getType()) {
            case LOCATION:
                MCoordinate coordinate = ((MLocationFeedback) this).getCoordinate();
                Feedbacks.Location location = Feedbacks.Location.newBuilder()
                        .setCoordinate(getMessageCoordinate(coordinate))
                        .build();

                definitiveFeedbackBuilder = abstractFeedbackBuilder.setLocation(location);
                feedbackMessage = definitiveFeedbackBuilder.build();

                break;

            case ROUTE:
                List<MCoordinate> coordinateList = ((MRouteFeedback) this).getCoordinates();
                Feedbacks.Route route = Feedbacks.Route.newBuilder()
                        .addAllCoordinates(getMessageCoordinateList(coordinateList))
                        .build();

                definitiveFeedbackBuilder = abstractFeedbackBuilder.setRoute(route);
                feedbackMessage = definitiveFeedbackBuilder.build();

                break;

            default:
        }

        return feedbackMessage;
    }

    /**
     * Collects the categories' UUIDs in list order.
     */
    private List<UUID> getCategoryUUIDList(List<MCategory> categories) {
        List<UUID> uuidList = new ArrayList<>();

        for (MCategory mc : categories) {
            uuidList.add(mc.getUUID());
        }

        return uuidList;
    }

    /**
     * Copies timestamp, latitude and longitude into a protobuf coordinate; the argument must not
     * be null.
     */
    private Feedbacks.Coordinate getMessageCoordinate(MCoordinate mcoordinate) {
        Feedbacks.Coordinate coordinate = Feedbacks.Coordinate.newBuilder()
                .setTimestamp(mcoordinate.getTimestamp())
                .setLatitude(mcoordinate.getLatitude())
                .setLongitude(mcoordinate.getLongitude())
                .build();

        return coordinate;
    }

    private List<Feedbacks.Coordinate> getMessageCoordinateList(List<MCoordinate> mcoordinateList) {
        List<Feedbacks.Coordinate> coordinateList = new ArrayList<>();

        // Converts coordinates one by one, keeping the route's order.
        for (MCoordinate mc : mcoordinateList) {
            coordinateList.add(getMessageCoordinate(mc));
        }

        return coordinateList;
    }

    @Override
    public String toString() {
        // Needs a non-null entity header, since its toString is called unconditionally.
        String result = "[AbstractFeedback] Id: " + mId +
                " UserId: " + mUserId +
                " UUID: " + mUUID +
                " Type: " + mType +
                " Slogan: " + ((mSlogan != null) ? mSlogan.getText() : "null" ) +
                "\n                   MediaCopyright: " + isMediaCopyright() +
                " MediaNoFaces: " + isMediaNoFaces() +
                " Rating: " + mJudgement +
                " Tele:" + mContestTelNumber +
                "\n                   Description: " + mDescription +
                "\n" + mEntityHeader.toString();

        if(mCategories != null){
            for(MCategory mc : mCategories){
                // Null entries print a placeholder instead of failing, so a partly filled list can
                // still be logged.
                result += "\n" + ((mc != null) ? mc.toString() : "[MCategory] Entry null");
            }
        }else {
            result += "\n[MCategory] null";
        }

        if (mMediaReferences != null){
            // Null media entries likewise print a placeholder. A null media list adds nothing,
            // unlike categories, which print an explicit null line.
            for(MMediaReference mr : mMediaReferences){
                result += "\n" + ((mr != null) ? mr.toString() : "[MediaReference] null");
            }
        }

        return result;
    }
}
