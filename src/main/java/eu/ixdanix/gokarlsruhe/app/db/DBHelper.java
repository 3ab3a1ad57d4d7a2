/*
 * Keeps the app's feedback entries, categories, slogans, news and user profiles in one local
 * SQLite database, mapping each model object to table rows and back. Callers get one shared helper
 * through getInstance. Public methods fetch a readable or writable handle, run their query or
 * write, and many of them close the database again before returning. Feedback rows are the hub:
 * inserting one also writes its GPS points, media references and category links, and reading one
 * walks the same child tables through private helpers that reuse the caller's open handle.
 * Category, slogan and news writes try an insert first and fall back to an update keyed by UUID,
 * and the getLatestModifiedTimestamp methods give the newest modification time per table.
 */
package eu.ixdanix.gokarlsruhe.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.model.MAbstractFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MAddress;
import eu.ixdanix.gokarlsruhe.app.model.MCategory;
import eu.ixdanix.gokarlsruhe.app.model.MCoordinate;
import eu.ixdanix.gokarlsruhe.app.model.MEntityHeader;
import eu.ixdanix.gokarlsruhe.app.model.MLocationFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MMediaReference;
import eu.ixdanix.gokarlsruhe.app.model.MNews;
import eu.ixdanix.gokarlsruhe.app.model.MProfile;
import eu.ixdanix.gokarlsruhe.app.model.MRouteFeedback;
import eu.ixdanix.gokarlsruhe.app.model.MSlogan;
import eu.ixdanix.gokarlsruhe.app.model.MUser;
import eu.ixdanix.gokarlsruhe.common.messages.CommonFields;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;
import eu.ixdanix.gokarlsruhe.common.messages.News;
import eu.ixdanix.gokarlsruhe.common.messages.Profiles;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Offers CRUD access methods for SQLite database which saves Mementity
 * elements.
 */

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Log tag for this class's messages, taken from the simple class name.
     */
    final static public String TAG = DBHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "Database.db";
    /**
     * Schema version handed to SQLiteOpenHelper. When the stored database has a lower version, the
     * platform calls onUpgrade with both numbers, so raising this value needs a matching case
     * there. Example: a device at version 21 that opens the app with 22 runs only the case 21
     * steps.
     */
    public static final int DATABASE_VERSION = 22;
    /**
     * Turns on the debug log in onUpgrade. It also makes upgrades from versions 0 to 20 wipe and
     * recreate every table, instead of falling into the case 21 steps.
     */
    private static final boolean DEBUG = true;

    /**
     * The single shared helper, created lazily by getInstance; the field is private, so nothing
     * outside this class replaces it.
     */
    private static DBHelper instance;

    /**
     * Private so that instances come only from getInstance; the null factory argument makes the
     * platform use its default cursor.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper. The first call builds it from the application context, so the
     * static field never holds an Activity; later calls ignore their context argument.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs when the database file has no schema yet, and again from recreateTables. It executes
     * the create statements held in DBContract for all ten tables, from feedback through
     * synchronize.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBContract.SQL_CREATE_FEEDBACK);

        db.execSQL(DBContract.SQL_CREATE_CATEGORY);

        db.execSQL(DBContract.SQL_CREATE_SHAREDCATEGORY);

        db.execSQL(DBContract.SQL_CREATE_SLOGAN);

        db.execSQL(DBContract.SQL_CREATE_GPSLOCATION);

        db.execSQL(DBContract.SQL_CREATE_MEDIAREFERENCE);

        db.execSQL(DBContract.SQL_CREATE_NEWS);

        db.execSQL(DBContract.SQL_CREATE_USER);

        db.execSQL(DBContract.SQL_CREATE_ADDRESS);

        db.execSQL(DBContract.SQL_CREATE_SYNCHRONIZE);
    }

    /**
     * Steps the schema forward from the stored version. Cases 0 to 20 share one body: with DEBUG
     * set they drop and recreate every table and then break, so all stored rows are lost. Case 21
     * adds the contest telephone column to feedback with the default '0', then drops and recreates
     * the slogan table, which empties it. It then falls through to the break of case 22. Example:
     * old 21, new 22 runs only the ALTER and the slogan rebuild; old 7 leaves every table empty
     * under the current schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (DEBUG) {
            Log.d(TAG, "onUpgrade DB:\n from: " + oldVersion + " to:" + newVersion);
        }
        // A call whose newVersion is not above oldVersion changes nothing.
        if (newVersion > oldVersion) {
            switch (oldVersion) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                            if (DEBUG) {
                                    recreateTables(db);
                                    // Recreated tables already have the current schema
                                    break;
                            }
                    // Reached from version 21. The ALTER keeps the existing feedback rows and
                    // gives each of them '0' in the new contest column.
                    case 21:
                        db.execSQL("ALTER TABLE " + DBContract.Feedback.TABLE_NAME + " ADD COLUMN " + DBContract.Feedback.COLUMN_NAME_CONTEST_TEL + " TEXT DEFAULT '0'");
                        // TODO: check if DB denotes slogan as competition property correctly
                        db.execSQL(DBContract.SQL_DELETE_SLOGAN);
                        // The slogan table is created again right after the drop, so it exists
                        // with the current slogan schema but holds no rows.
                        db.execSQL(DBContract.SQL_CREATE_SLOGAN);
                    // Version 22 is the current DATABASE_VERSION, so nothing is left to do.
                    case 22:
                        break;
                    default:
                        break;
            }
        }
    }

    /**
     * This drops every table and creates them again empty, so later queries find the schema.
     */
    public void deleteDb() {
        // Opens a writable handle itself, because recreateTables needs one, and closes it
        // afterwards; the next access opens the file again.
        SQLiteDatabase db = this.getWritableDatabase();
        recreateTables(db);
        db.close();
    }

    /**
     * Drops every table and creates them again empty with the current schema.
     */
    private void recreateTables(SQLiteDatabase db) {
        // All ten drops run first, so onCreate rebuilds each table from scratch with no old rows
        // or columns left over.
        db.execSQL(DBContract.SQL_DELETE_FEEDBACK);
        db.execSQL(DBContract.SQL_DELETE_CATEGORY);
        db.execSQL(DBContract.SQL_DELETE_SHAREDCATEGORY);
        db.execSQL(DBContract.SQL_DELETE_SLOGAN);
        db.execSQL(DBContract.SQL_DELETE_GPSLOCATION);
        db.execSQL(DBContract.SQL_DELETE_MEDIAREFERENCE);
        db.execSQL(DBContract.SQL_DELETE_NEWS);
        db.execSQL(DBContract.SQL_DELETE_USER);
        db.execSQL(DBContract.SQL_DELETE_ADDRESS);
        db.execSQL(DBContract.SQL_DELETE_SYNCHRONIZE);
        onCreate(db);
    }

    /**
     * Closes the helper's open database; the next getReadableDatabase or getWritableDatabase call
     * opens it again.
     */
    public void dbClose() {
        this.close();
    }

    /*
        Feedback
     */
    /**
     * Inserts MAbstractFeedback element into DB
     *
     * @param feedback
     *         MAbstractFeedback object of any type (Location, Route, Observation)
     * @return long Returns unique id of inserted MAbstractFeedback object
     */
    public long insertFeedback(MAbstractFeedback feedback, long userId) {
        // Writes the feedback row first, then uses its new row id as the foreign key for GPS
        // points, media references and category links. The children can only be written once the
        // parent id is known.
        Log.d(TAG, "insertFeedback() \n" + feedback);
        // Invalid objects are refused before the database is opened, with -1. This is the same
        // value the platform insert returns on failure, so callers check one sentinel.
        if (!feedback.isValid()) {
            Log.w(TAG, "Can't insert or update invalid MAbstractFeedback object");
            return -1;
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesFeedback = new ContentValues();
        // A missing UUID is stored as an empty string; parseFeedbackCursor turns an empty or null
        // value back into a null UUID.
        valuesFeedback.put("feedback_uuid", (feedback.getUUID() != null ? feedback.getUUID().toString() : ""));
        // The owner comes from the userId argument, not from the feedback object.
        valuesFeedback.put("feedback_user_id", userId);
        valuesFeedback.put("feedback_type", feedback.getType().getNumber());
        valuesFeedback.put("feedback_description", feedback.getDescription());
        valuesFeedback.put("feedback_slogan_uuid", feedback.getSlogan().getUUID().toString());
        // Boolean flags are bound as integers, and the parse methods read them back as true when
        // they are greater than zero.
        valuesFeedback.put("feedback_media_copyright", feedback.isMediaCopyright());
        valuesFeedback.put("feedback_media_no_faces", feedback.isMediaNoFaces());
        valuesFeedback.put("feedback_judgement", feedback.getJudgement().getNumber());
        // Fills the column that the version 21 upgrade adds to the feedback table.
        valuesFeedback.put("feedback_contest_tel", feedback.getContestTelNumber());

        // The four entity-header fields are flattened into columns. Every table here repeats this
        // created, received, modified and disabled pattern under its own prefix.
        valuesFeedback.put("feedback_timestamp_created", feedback.getEntityHeader().getTimestampCreated());
        valuesFeedback.put("feedback_timestamp_received", feedback.getEntityHeader().getTimestampReceived());
        valuesFeedback.put("feedback_timestamp_modified", feedback.getEntityHeader().getTimestampLastModified());
        valuesFeedback.put("feedback_disabled", feedback.getEntityHeader().getIsDisabled());

        // CONFLICT_IGNORE skips a row that breaks a table constraint instead of raising an error.
        // The call then returns -1.
        long feedbackId = db.insertWithOnConflict(
                "feedback", null, valuesFeedback, SQLiteDatabase.CONFLICT_IGNORE);

        // On -1, no child rows are written and -1 is passed back to the caller.
        if (feedbackId == -1) return feedbackId;

        // Only location and route feedback carry coordinates. A location writes its single
        // coordinate if present, and a route writes one gps row per coordinate in list order.
        // Other types write none.
        switch (feedback.getType()) {
            case LOCATION:
                if (((MLocationFeedback) feedback).getCoordinate() != null) {
                    addGPSLocation(db, ((MLocationFeedback) feedback).getCoordinate(), feedbackId);
                }

                break;
            case ROUTE:
                if (((MRouteFeedback) feedback).getCoordinates() != null) {
                    for (MCoordinate mCoordinate : ((MRouteFeedback) feedback).getCoordinates()) {
                        addGPSLocation(db, mCoordinate, feedbackId);
                    }
                }
                break;
            default:
                break;
        }

        // Each media reference becomes a mediareference row that points at the new feedback id.
        // The list is iterated directly, so the feedback has to supply a non-null list.
        for (MMediaReference mMediaReference : feedback.getMediaReferences()) {
            addMediaReference(db, mMediaReference, feedbackId);
        }
        // Categories are matched by name, not by UUID. An existing row with the same text is
        // reused; otherwise a new category row is created. In both cases a sharedcategory row
        // links it to this feedback. Example: two feedbacks that name the same category share one
        // category row and get two link rows.
        for (MCategory category : feedback.getCategories()) {
            long categoryId = getCategoryIdByName(db, category.getName());
            if (categoryId == -1) {
                categoryId = addCategory(db,category);
            }
            addSharedCategory(db, feedbackId, categoryId);
        }
        // The handle is closed only after all child rows are written, since the helpers above all
        // use it.
        db.close();

        return feedbackId;
    }

    public int updateFeedback(long mId, @Nullable UUID uuid, @Nullable Long timestampReceived,
            @Nullable Long timestampModified, @Nullable Boolean isDisabled) {
        // Only non-null arguments become columns to set, so callers change just the fields they
        // pass. The row is chosen by its local feedback_id, and the return value is the number of
        // rows changed, 0 for an unknown id. The platform's update rejects an empty set of values,
        // so at least one argument needs to be non-null.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesFeedback = new ContentValues();
        if (uuid != null) {
            valuesFeedback.put("feedback_uuid", uuid.toString());
        }
        if (timestampReceived != null) {
            valuesFeedback.put("feedback_timestamp_received", timestampReceived);
        }
        if (timestampModified != null) {
            valuesFeedback.put("feedback_timestamp_modified", timestampModified);
        }
        if (isDisabled != null) {
            valuesFeedback.put("feedback_disabled", isDisabled);
        }

        String whereClause = "feedback_id = ?";
        String[] whereArgs = {Long.toString(mId)};

        int result = db.update("feedback", valuesFeedback, whereClause, whereArgs);
        dbClose();
        return result;
    }

    public List<MAbstractFeedback> getFeedbackList(@Nullable Long userId, @Nullable CommonFields.FeedbackType feedbackType,
            @Nullable Boolean isReceived, @Nullable Boolean isDisabled, @Nullable Boolean orderByLastModified) {
        // Builds a WHERE clause from whichever filters are non-null, joined by AND. When all
        // filters are null the clause stays empty, the query then has no WHERE, and every feedback
        // row is returned.
        List<MAbstractFeedback> mAbstractFeedbackList = new ArrayList<>();

        // Records whether a condition has been written yet, so that AND is placed only between two
        // conditions.
        boolean firstSelection = true;

        String sql = "";

        if(userId != null) {
            sql += "feedback_user_id = " + userId;
            firstSelection = false;
        }
        if(feedbackType!= null) {
            if(!firstSelection) {
                sql += " AND ";
            }
            sql += "feedback_type = " + feedbackType.getNumber();
            firstSelection = false;
        }
        // A received timestamp of -1 marks a feedback that has not been received; isReceived true
        // selects every other value. Example: userId 5 with isReceived false gives
        // "feedback_user_id = 5 AND feedback_timestamp_received = -1".
        if(isReceived != null) {
            if(!firstSelection) {
                sql += " AND ";
            }
            if(isReceived) {
                sql += "feedback_timestamp_received != -1";
            } else {
                sql += "feedback_timestamp_received = -1";
            }
            firstSelection = false;
        }
        if(isDisabled!=null) {
            if(!firstSelection) {
                sql += " AND ";
            }
            // Disabled is stored as an integer flag, so any value above zero counts as disabled.
            // No filter follows this one, so firstSelection is not updated here.
            if(isDisabled) {
                sql += "feedback_disabled > 0";
            } else {
                sql += "feedback_disabled = 0";
            }
        }
        String orderBy = null;
        // Orders by newest modification first only when the flag is true. Null or false leave out
        // ORDER BY, so the row order is not fixed.
        if(orderByLastModified!=null && orderByLastModified) {
            orderBy = "feedback_timestamp_modified DESC";
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Asks for distinct rows with all columns. Each row becomes a full object, child lists
        // included, through parseFeedbackCursor on the same open handle.
        Cursor cursor = db.query(true, "feedback", null, sql, null, null, null, orderBy, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MAbstractFeedback abstractShared = parseFeedbackCursor(db, cursor);
                // Adding feedback to list
                mAbstractFeedbackList.add(abstractShared);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return mAbstractFeedbackList;
    }

    @Nullable
    public MAbstractFeedback getFeedbackById(long mId){
        // On a hit the db is left open for the caller's use of the returned object. Only the miss
        // path closes it.
        String selectQuery = "SELECT  * FROM feedback WHERE feedback_id = " + mId;

        // The numeric id is joined into the SQL text, and only the first matching row is parsed.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            MAbstractFeedback feedback = parseFeedbackCursor(db, cursor);
            cursor.close();
            return feedback;
        }else{
            cursor.close();
            db.close();
            return null;
        }
    }

    public long getLatestModifiedTimestampFromFeedbacks() {
        // MAX over a whole table returns exactly one row even when the table is empty. The value
        // is then NULL, which getLong reads as 0, so an empty table gives 0, and the else branch
        // is only a fallback.
        String selectQuery = "SELECT MAX(feedback_timestamp_modified) AS MAX_TIME_STAMP FROM feedback";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            long timestamp = cursor.getLong(cursor.getColumnIndex("MAX_TIME_STAMP"));
            cursor.close();
            return timestamp;
        } else {
            cursor.close();
            this.dbClose();
            return 0;
        }
    }

    private MAbstractFeedback parseFeedbackCursor(SQLiteDatabase db, Cursor cursor) {
        // A plain MAbstractFeedback is built first and kept for types other than location and
        // route. Those two replace it with their subclass before the shared fields are set.
        MAbstractFeedback abstractFeedback = new MAbstractFeedback();

        // Every read looks its column up by name, so the cursor must include all feedback columns.
        // Both callers select every column.
        long id = cursor.getLong(cursor.getColumnIndex("feedback_id"));
        long user_id = cursor.getLong(cursor.getColumnIndex("feedback_user_id"));
        String uuidstr = cursor.getString(cursor.getColumnIndex("feedback_uuid"));
        CommonFields.FeedbackType type = CommonFields.FeedbackType.forNumber(cursor.getInt(cursor.getColumnIndex("feedback_type")));
        String desc = cursor.getString(cursor.getColumnIndex("feedback_description"));
        String sloganUuid = cursor.getString(cursor.getColumnIndex("feedback_slogan_uuid"));
        boolean copyright = false;
        // Integer flags become true for any value above zero.
        if (cursor.getInt(cursor.getColumnIndex("feedback_media_copyright")) > 0) {
            copyright = true;
        }
        boolean noFaces = false;
        if (cursor.getInt(cursor.getColumnIndex("feedback_media_no_faces")) > 0) {
            noFaces = true;
        }
        Feedbacks.Grades judgement = Feedbacks.Grades.forNumber(cursor.getInt(cursor.getColumnIndex("feedback_judgement")));
        String contestTelNum = cursor.getString(cursor.getColumnIndex("feedback_contest_tel"));
        // An empty or null stored UUID gives a null UUID, matching insertFeedback, which writes an
        // empty string for a missing one.
        UUID uuid = null;
        if (uuidstr != null && !uuidstr.isEmpty()) {
            uuid = UUID.fromString(uuidstr);
        }
        // Rebuilds the header from the four flattened columns in the order created, received,
        // modified, disabled.
        MEntityHeader entityHeader = new MEntityHeader(
                cursor.getLong(cursor.getColumnIndex("feedback_timestamp_created")),
                cursor.getLong(cursor.getColumnIndex("feedback_timestamp_received")),
                cursor.getLong(cursor.getColumnIndex("feedback_timestamp_modified")),
                (cursor.getInt(cursor.getColumnIndex("feedback_disabled")) > 0));
        // Coordinates are loaded for every type, but only location and route use them. A location
        // takes the first gps row, or null when there is none. A route takes the whole list, which
        // may be empty; a route stored with three points gets a three-element list.
        List<MCoordinate> mCoordinateList = getGPSLocationsById(db, id);
        switch (type) {
            case LOCATION:
                abstractFeedback = new MLocationFeedback();
                ((MLocationFeedback) abstractFeedback).setCoordinate(
                        (mCoordinateList.size() > 0 ? mCoordinateList.get(0) : null));
                break;

            case ROUTE:
                abstractFeedback = new MRouteFeedback();
                ((MRouteFeedback) abstractFeedback).setCoordinates(mCoordinateList);
                break;
            default:
                break;
        }
        // Categories, slogan and media come from their own tables through private helpers. These
        // reuse db and leave it open, so the caller's outer cursor stays readable.
        List<MCategory> mCategoryList = getCategoryListById(db, id);
        abstractFeedback.setCategories(mCategoryList);

        // Uses the private overload with the caller's handle, because the public one closes the
        // database under the caller's cursor. The stored text must be a valid UUID, as
        // UUID.fromString throws otherwise.
        MSlogan slogan = getSloganByUuid(db, UUID.fromString(sloganUuid));
        abstractFeedback.setSlogan(slogan);

        List<MMediaReference> mMediaReferenceList = getMediaReferencesById(db, id);
        abstractFeedback.setMediaReferences(mMediaReferenceList);

        // The setters run after the subclass choice, so the values land on the object that is
        // actually returned.
        abstractFeedback.setEntityHeader(entityHeader);
        abstractFeedback.setId(id);
        abstractFeedback.setUserId(user_id);
        abstractFeedback.setUUID(uuid);
        abstractFeedback.setType(type);
        abstractFeedback.setDescription(desc);
        abstractFeedback.setMediaCopyright(copyright);
        abstractFeedback.setMediaNoFaces(noFaces);
        abstractFeedback.setJudgement(judgement);
        abstractFeedback.setContestTelNumber(contestTelNum);

        return abstractFeedback;
    }

    /*
        GPS
     */
    private long addGPSLocation(SQLiteDatabase db, MCoordinate mCoordinate, long feedbackId) {
        // Writes one gps row per coordinate, tied to its feedback by gps_feedback_id. Returns the
        // new row id, or -1 from the platform insert.
        ContentValues values_gpslocation = new ContentValues();
        values_gpslocation.put("gps_feedback_id", feedbackId);
        values_gpslocation.put("gps_lat", mCoordinate.getLatitude());
        values_gpslocation.put("gps_lon", mCoordinate.getLongitude());
        values_gpslocation.put("gps_timestamp_created", mCoordinate.getTimestamp());

        return db.insert("gps", null, values_gpslocation);
    }

    private List<MCoordinate> getGPSLocationsById(SQLiteDatabase db, long feedbackId) {
        List<MCoordinate> mCoordinateList = new ArrayList<>();

        // Any exception while querying or reading is printed and swallowed. The caller then gets
        // the coordinates read before it, or an empty list.
        try {
            String selectQuery = "SELECT  * FROM gps WHERE gps_feedback_id = " + feedbackId;

            Cursor cursor = db.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    MCoordinate mc = new MCoordinate(
                            cursor.getLong(cursor.getColumnIndex("gps_id")),
                            cursor.getDouble(cursor.getColumnIndex("gps_lat")),
                            cursor.getDouble(cursor.getColumnIndex("gps_lon")),
                            cursor.getLong(cursor.getColumnIndex("gps_timestamp_created"))
                    );


                    // Adding to list
                    mCoordinateList.add(mc);
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mCoordinateList;
    }

    /*
     CRUD methods for MediaReference elements
     */

    public int updateMediaReferences(long mediaId, @Nullable String hash, @Nullable Long timestampReceived,
            @Nullable Boolean isDisabled) {
        // Follows the same partial-update pattern as updateFeedback. Only non-null arguments are
        // written, the row is picked by media_id, and the number of changed rows is returned. This
        // lets the hash be set after the media row already exists.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues valuesMedia = new ContentValues();
        if (hash != null) {
            valuesMedia.put("media_hash", hash);
        }
        if (timestampReceived != null) {
            valuesMedia.put("media_timestamp_received", timestampReceived);
        }
        if (isDisabled != null) {
            valuesMedia.put("media_disabled", isDisabled);
        }

        String whereClause = "media_id = ?";
        String[] whereArgs = {Long.toString(mediaId)};

        int result = db.update("mediareference", valuesMedia, whereClause, whereArgs);
        dbClose();
        return result;
    }

    public List<MMediaReference> getMediaList(@NonNull Long userId, @Nullable Long feedbackId,
            @Nullable Boolean isReceived, @Nullable Boolean isDisabled) {
        List<MMediaReference> mMediaReferenceList = new ArrayList<>();

        // Joins each media row to its feedback, so media can be filtered by the feedback's owner,
        // and appends the optional filters as AND clauses. Example: userId 3, feedbackId 9 and
        // isReceived false give "... WHERE feedback_user_id = 3 AND media_feedback_id == 9 AND
        // media_timestamp_received = -1".
        String selectQuery = "SELECT  * FROM feedback , mediareference " +
                "ON feedback_id = media_feedback_id" +
                " WHERE feedback_user_id = " + (userId);

        if (feedbackId != null) {
            selectQuery += " AND media_feedback_id == " + (feedbackId);
        }
        if (isReceived != null) {
            if (isReceived) {
                // As for feedback, -1 in media_timestamp_received marks media that has not been
                // received.
                selectQuery += " AND media_timestamp_received != -1";
            } else {
                selectQuery += " AND media_timestamp_received = -1";
            }
        }
        if (isDisabled != null) {
            if (isDisabled) {
                selectQuery += " AND media_disabled > 0";
            } else {
                selectQuery += " AND media_disabled = 0";
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                // The joined row also carries feedback columns. parseMediaReferenceCursor reads
                // only media_ prefixed names, which do not clash with them.
                mMediaReferenceList.add(parseMediaReferenceCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbClose();

        return mMediaReferenceList;
    }

    public void deleteAllMediaFromDiskById(long feedbackId) {
        // Removes only the files: deleteFile is called on each media reference of the feedback,
        // and every mediareference row stays in place.
        String selectQuery = "SELECT  * FROM mediareference WHERE media_feedback_id = " + feedbackId;

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MMediaReference mr = parseMediaReferenceCursor(cursor);

                mr.deleteFile();
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbClose();
    }

    private long addMediaReference(SQLiteDatabase db, MMediaReference mMediaReference, long feedbackId) {
        Log.d(TAG, "addMediaReference() \n" + mMediaReference);
        ContentValues valuesMedia = new ContentValues();

        // Stores the hash as the object holds it; updateMediaReferences can replace it later.
        valuesMedia.put("media_hash", mMediaReference.getHash()); // TODO: possible moving hash creation to insert here
        // The feedback id comes from the row that insertFeedback has just written, not from the
        // reference object.
        valuesMedia.put("media_feedback_id", feedbackId);
        valuesMedia.put("media_type", mMediaReference.getMediaType().getNumber());
        // The stored absolute path is what later rebuilds the reference, for example before
        // deleteAllMediaFromDiskById deletes its file.
        valuesMedia.put("media_path", mMediaReference.getAbsolutePath());
        valuesMedia.put("media_size", mMediaReference.getSize());
        valuesMedia.put("media_extra", mMediaReference.getMediaExtra().getNumber());
        valuesMedia.put("media_timestamp_created", mMediaReference.getEntityHeader().getTimestampCreated());
        valuesMedia.put("media_timestamp_received", mMediaReference.getEntityHeader().getTimestampReceived());
        valuesMedia.put("media_timestamp_modified", mMediaReference.getEntityHeader().getTimestampLastModified());
        valuesMedia.put("media_disabled", mMediaReference.getEntityHeader().getIsDisabled());

        return db.insert("mediareference", null, valuesMedia);
    }

    private List<MMediaReference> getMediaReferencesById(SQLiteDatabase db, long feedbackId) {
        List<MMediaReference> mMediaReferenceList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM mediareference WHERE media_feedback_id = " + (feedbackId);


        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                mMediaReferenceList.add(parseMediaReferenceCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mMediaReferenceList;
    }

    private MMediaReference parseMediaReferenceCursor(Cursor cursor) {
        // Rebuilds a reference from media_ columns only, so it works on plain mediareference rows
        // and on rows joined with feedback. The numeric type and extra values are mapped back
        // through their forNumber lookups.
        MMediaReference mr = new MMediaReference(
                new MEntityHeader(
                        cursor.getLong(cursor.getColumnIndex("media_timestamp_created")),
                        cursor.getLong(cursor.getColumnIndex("media_timestamp_received")),
                        cursor.getLong(cursor.getColumnIndex("media_timestamp_modified")),
                        (cursor.getInt(cursor.getColumnIndex("media_disabled")) > 0)),
                cursor.getLong(cursor.getColumnIndex("media_id")),
                cursor.getLong(cursor.getColumnIndex("media_feedback_id")),
                cursor.getString(cursor.getColumnIndex("media_hash")),
                Feedbacks.MediaType.forNumber(cursor.getInt(cursor.getColumnIndex("media_type"))),
                cursor.getString(cursor.getColumnIndex("media_path")),
                cursor.getLong(cursor.getColumnIndex("media_size")),
                Feedbacks.MediaExtra.forNumber(cursor.getInt(cursor.getColumnIndex("media_extra")))
        );
        return mr;
    }

    /*
     CRUD methods for MCategory elements
     */
    public long insertOrUpdateCategory(@NonNull MCategory category) {
        Log.d(TAG, "insertOrUpdateCategory() \n" + category);
        // Invalid categories are refused with -1 before the database is opened.
        if (!category.isValid()) {
            Log.w(TAG, "Can't insert or update invalid MCategory object");
            return -1;
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesCategory = new ContentValues();
        // Writes all header columns, unlike the private addCategory that insertFeedback uses for
        // categories it has not seen before.
        valuesCategory.put("category_uuid", category.getUUID().toString());
        valuesCategory.put("category_type", (category.getFeedbackType().getNumber()));
        valuesCategory.put("category_text", category.getName());
        valuesCategory.put("category_timestamp_created", category.getEntityHeader().getTimestampCreated());
        valuesCategory.put("category_timestamp_received", category.getEntityHeader().getTimestampReceived());
        valuesCategory.put("category_timestamp_modified", category.getEntityHeader().getTimestampLastModified());
        valuesCategory.put("category_disabled", category.getEntityHeader().getIsDisabled());

        // Insert new row, or update the existing one with the same UUID
        long ret = db.insertWithOnConflict("category", null, valuesCategory,
                SQLiteDatabase.CONFLICT_IGNORE);
        // A -1 from the ignored insert is taken as a clash with an existing row, and the same
        // values are then written over the row with this UUID. On that path the result is the
        // object's own id, not one read back from the table. If no row has the UUID either, -1 is
        // returned. Example: a known UUID on an object with id 12 updates its row and returns 12.
        if (ret == -1) {
            int count = db.update("category", valuesCategory, "category_uuid = ?",
                    new String[]{category.getUUID().toString()});
            if (count > 0) {
                ret = category.getId();
            } else {
                ret = -1;
            }
        }
        dbClose();
        return ret;
    }

    public List<MCategory> getCategoryList(@Nullable CommonFields.FeedbackType feedbackType, @Nullable Boolean disabled) {
        List<MCategory> mCategoryArrayList = new ArrayList<>();

        // Same AND-joining scheme as getFeedbackList, with an empty clause meaning no filter.
        boolean firstSelection = true;
        String sql = "";

        if (feedbackType != null) {
            // A type filter also admits categories of type ALL, so these appear under every
            // feedback type. Example: ROUTE with disabled false gives "(category_type = ROUTE's
            // number OR category_type = ALL's number) AND category_disabled = 0".
            sql += "(category_type = " + feedbackType.getNumber() + " OR category_type = " + CommonFields.FeedbackType.ALL.getNumber() + ")";
            firstSelection = false;
        }
        if (disabled != null) {
            if (!firstSelection) {
                sql += " AND ";
            }
            if (disabled) {
                sql += "category_disabled > 0";
            } else {
                sql += "category_disabled = 0";
            }
        }
        // Returns categories oldest modification first.
        String orderBy = "category_timestamp_modified ASC";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(true, "category", null, sql, null, null, null, orderBy, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MCategory category = parseCategoryCursor(cursor);
                // Adding category to list
                mCategoryArrayList.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return mCategoryArrayList;
    }

    public MCategory getCategoryByUuid(UUID categoryUuid) {
        MCategory category = null;

        // The UUID's text form is quoted into the SQL, and null is returned when no row holds it.
        // The argument must be non-null because toString is called on it.
        String selectQuery = "SELECT  * FROM category WHERE category_uuid = '" + categoryUuid.toString() + "'";

        Cursor cursor = getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            category = parseCategoryCursor(cursor);
        }

        cursor.close();
        dbClose();

        return category;
    }

    public long getLatestModifiedTimestampFromCategories() {
        // Same single-row MAX pattern as for feedback, so an empty category table gives 0.
        String selectQuery = "SELECT MAX(category_timestamp_modified) AS MAX_TIME_STAMP FROM category";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            long timestamp = cursor.getLong(cursor.getColumnIndex("MAX_TIME_STAMP"));
            cursor.close();
            return timestamp;
        } else {
            cursor.close();
            this.dbClose();
            return 0;
        }
    }

    private List<MCategory> getCategoryListById(SQLiteDatabase db, long feedbackForeignKey) {
        List<MCategory> mCategoryArrayList = new ArrayList<>();
        // Follows one feedback's sharedcategory links to its category rows. Only category columns
        // are selected, so parseCategoryCursor finds the names it expects. Each link gives one
        // list entry, so a category linked twice appears twice.
        String selectQuery = "SELECT category.category_id , " +
                "category.category_uuid , " +
                "category.category_type , " +
                "category.category_text , " +
                "category.category_timestamp_created , " +
                "category.category_timestamp_received , " +
                "category.category_timestamp_modified , " +
                "category.category_disabled " +
                "FROM sharedcategory " +
                "JOIN category ON sharedcategory.category_id = category.category_id " +
                "WHERE sharedcategory.feedback_id = " + feedbackForeignKey;

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                mCategoryArrayList.add(parseCategoryCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mCategoryArrayList;
    }

    private long getCategoryIdByName(SQLiteDatabase db, String name) {
        long result = -1; // per default failure - return -1 (otherwise ID will be overwritten by parse)
        // The name is bound as an argument, and String.valueOf turns a null name into the text
        // "null". When several rows share the text, the first row returned is used.
        String selectQuery = "SELECT * FROM category WHERE category_text = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});
        if (cursor.moveToFirst()) {
            // The id is read as text and parsed back to a long.
            result = Long.parseLong(cursor.getString(cursor.getColumnIndex("category_id")));
        }
        cursor.close();
        return result;
    }

    private MCategory parseCategoryCursor(Cursor cursor) {
        // Expects category_ columns. The stored UUID text must parse, since UUID.fromString throws
        // otherwise.
        MCategory category = new MCategory(
                new MEntityHeader(
                        cursor.getLong(cursor.getColumnIndex("category_timestamp_created")),
                        cursor.getLong(cursor.getColumnIndex("category_timestamp_received")),
                        cursor.getLong(cursor.getColumnIndex("category_timestamp_modified")),
                        (cursor.getInt(cursor.getColumnIndex("category_disabled")) > 0)),
                cursor.getLong(cursor.getColumnIndex("category_id")),
                UUID.fromString(cursor.getString(cursor.getColumnIndex("category_uuid"))),
                CommonFields.FeedbackType.forNumber(cursor.getInt(cursor.getColumnIndex("category_type"))),
                cursor.getString(cursor.getColumnIndex("category_text"))
        );
        return category;
    }

    private long addSharedCategory(SQLiteDatabase db, long feedbackId, long categoryId) {
        // Writes one link row per feedback and category pair; returns the platform's row id, or
        // -1.
        ContentValues valuesSharedCategory = new ContentValues();
        valuesSharedCategory.put("feedback_id", feedbackId);
        valuesSharedCategory.put("category_id", categoryId);
        long ret = db.insert("sharedcategory", null, valuesSharedCategory);
        return ret;
    }

    private long addCategory(SQLiteDatabase db, MCategory category) {
        // Writes only the UUID, type and name. The timestamp and disabled columns are left at
        // whatever the table gives to columns that are not set.
        ContentValues valuesCategory = new ContentValues();
        valuesCategory.put("category_uuid", category.getUUID().toString());
        valuesCategory.put("category_type", category.getFeedbackType().getNumber());
        valuesCategory.put("category_text", category.getName());

        long ret = db.insert("category", null, valuesCategory);
        return ret;
    }

    /*
     CRUD methods for MSlogan elements
     */
    public long insertOrUpdateSlogan(@NonNull MSlogan slogan) {
        Log.d(TAG, "insertOrUpdateSlogan() \n" + slogan);
        // Invalid slogans are refused with -1 before the database is opened.
        if (!slogan.isValid()) {
            Log.w(TAG, "Can't insert or update invalid MSlogan object");
            return -1;
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesSlogan = new ContentValues();

        valuesSlogan.put("slogan_uuid", slogan.getUUID().toString());
        valuesSlogan.put("slogan_type", slogan.getType().getNumber());
        valuesSlogan.put("slogan_text", slogan.getText());
        valuesSlogan.put("slogan_is_competition", slogan.isCompetition());
        valuesSlogan.put("slogan_timestamp_created", slogan.getEntityHeader().getTimestampCreated());
        valuesSlogan.put("slogan_timestamp_received", slogan.getEntityHeader().getTimestampReceived());
        valuesSlogan.put("slogan_timestamp_modified", slogan.getEntityHeader().getTimestampLastModified());
        valuesSlogan.put("slogan_disabled", slogan.getEntityHeader().getIsDisabled());

        long ret = db.insertWithOnConflict("slogan", null, valuesSlogan,
                SQLiteDatabase.CONFLICT_IGNORE);
        // Same fallback as for categories: an ignored insert turns into an update by UUID. On
        // success it returns the object's getSloganId, otherwise -1.
        if (ret == -1) {
            int count = db.update("slogan", valuesSlogan, "slogan_uuid = ?",
                    new String[]{slogan.getUUID().toString()});
            Log.d(TAG, "Count: " + count);
            if (count > 0) {
                ret = slogan.getSloganId();
            } else {
                ret = -1;
            }
        }
        dbClose();
        return ret;
    }

    public List<MSlogan> getSloganList(@Nullable CommonFields.FeedbackType sloganType, @Nullable Boolean disabled) {
        List<MSlogan> sloganList = new ArrayList<>();

        boolean firstSelection = true;
        String selection = "";

        // As with categories, a type filter also admits slogans of type ALL.
        if (sloganType != null) {
            selection += "(slogan_type = " + sloganType.getNumber() + " OR " + "slogan_type = " + CommonFields.FeedbackType.ALL.getNumber() + ")";
            firstSelection = false;
        }
        if (disabled != null) {
            if (!firstSelection) {
                selection += " AND ";
            }
            if (disabled) {
                selection += "slogan_disabled > 0";
            } else {
                selection += "slogan_disabled = 0";
            }
        }
        // TODO: When a new slogan is added, only show that one slogan in new & all others in history
        // TODO: Add function "isActive" to slogan to indicate that is should be shown under "new" (and got to "history" otherwise)

        SQLiteDatabase db = this.getReadableDatabase();

        // No ORDER BY is given, so the order of the returned slogans is not fixed.
        Cursor cursor = db.query(true, "slogan", null, selection, null, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MSlogan slogan = parseSloganCursor(cursor);
                // Adding slogan to list
                sloganList.add(slogan);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return sloganList;
    }

    public long getLatestModifiedTimestampFromSlogans() {
        // Same single-row MAX pattern, so an empty slogan table gives 0.
        String selectQuery = "SELECT MAX(slogan_timestamp_modified) AS MAX_TIME_STAMP FROM slogan";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            long timestamp = cursor.getLong(cursor.getColumnIndex("MAX_TIME_STAMP"));
            cursor.close();
            return timestamp;
        } else {
            cursor.close();
            this.dbClose();
            return 0;
        }
    }

    @Nullable
    public MSlogan getSloganByUuid(UUID sloganUuid) {
        // Opens and closes the database itself, so it suits standalone lookups; null means no
        // slogan has that UUID.
        MSlogan slogan = null;
        String selectQuery = "SELECT  * FROM slogan WHERE slogan_uuid = '" + sloganUuid.toString() + "'";

        Cursor cursor = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            slogan = parseSloganCursor(cursor);
        }

        cursor.close();
        this.dbClose();

        return slogan;
    }

    @Nullable
    private MSlogan getSloganByUuid(SQLiteDatabase db, UUID sloganUuid) {
        // Works on the caller's handle and closes only its own cursor, so a cursor the caller is
        // still reading stays valid.
        MSlogan slogan = null;
        String selectQuery = "SELECT  * FROM slogan WHERE slogan_uuid = '" + sloganUuid.toString() + "'";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            slogan = parseSloganCursor(cursor);
        }

        cursor.close();

        return slogan;
    }

    private MSlogan parseSloganCursor(Cursor cursor) {
        // Builds the slogan from slogan_ columns; the competition flag is true for any stored
        // value above zero.
        MSlogan slogan = new MSlogan(
                new MEntityHeader(
                        cursor.getLong(cursor.getColumnIndex("slogan_timestamp_created")),
                        cursor.getLong(cursor.getColumnIndex("slogan_timestamp_received")),
                        cursor.getLong(cursor.getColumnIndex("slogan_timestamp_modified")),
                        (cursor.getInt(cursor.getColumnIndex("slogan_disabled")) > 0)),
                cursor.getLong(cursor.getColumnIndex("slogan_id")),
                UUID.fromString(cursor.getString(cursor.getColumnIndex("slogan_uuid"))),
                CommonFields.FeedbackType.forNumber(cursor.getInt(cursor.getColumnIndex("slogan_type"))),
                cursor.getString(cursor.getColumnIndex("slogan_text")),
                (cursor.getInt(cursor.getColumnIndex("slogan_is_competition")) > 0)
        );
        return slogan;
    }

    /*
     CRUD methods for MNews elements
     */
    public long insertOrUpdateNews(@NonNull MNews news) {
        Log.d(TAG, "insertOrUpdateNews() \n" + news);
        // Invalid news objects are refused with -1 before the database is opened.
        if (!news.isValid()) {
            Log.w(TAG, "Can't insert or update invalid MNews object");
            return -1;
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesNews = new ContentValues();

        valuesNews.put("news_uuid", news.getUUID().toString());
        valuesNews.put("news_title", news.getTitle());
        valuesNews.put("news_url", news.getUrl());
        valuesNews.put("news_content", news.getContent());
        valuesNews.put("news_logo", news.getLogo().getNumber());
        valuesNews.put("news_with_js", news.isWithJs());
        valuesNews.put("news_with_links", news.isWithLinks());
        valuesNews.put("news_timestamp_created", news.getEntityHeader().getTimestampCreated());
        valuesNews.put("news_timestamp_received", news.getEntityHeader().getTimestampReceived());
        valuesNews.put("news_timestamp_modified", news.getEntityHeader().getTimestampLastModified());
        valuesNews.put("news_disabled", news.getEntityHeader().getIsDisabled());

        long ret = db.insertWithOnConflict("news", null, valuesNews,
                SQLiteDatabase.CONFLICT_IGNORE);
        // Same insert-then-update-by-UUID fallback. On success it returns the object's getId,
        // otherwise -1.
        if (ret == -1) {
            int count = db.update("news", valuesNews, "news_uuid = ?",
                    new String[]{news.getUUID().toString()});
            if (count > 0) {
                ret = news.getId();
            } else {
                ret = -1;
            }
        }
        dbClose();
        return ret;
    }

    public List<MNews> getNewsList(@Nullable Boolean disabled) {
        List<MNews> newsList = new ArrayList<>();

        String selection = "";
        // An empty selection returns all news.
        if (disabled != null) {
            if (disabled) {
                selection += "news_disabled > 0";
            } else {
                selection += "news_disabled = 0";
            }
        }

        SQLiteDatabase db = this.getReadableDatabase();

        // Orders by news_timestamp_modified with no direction given, which SQL treats as
        // ascending, so the oldest comes first.
        Cursor cursor = db.query(true, "news", null, selection, null, null, null, "news_timestamp_modified", null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MNews news = parseNewsCursor(cursor);
                // Adding news to list
                newsList.add(news);
            } while (cursor.moveToNext());
        }

        cursor.close();
        this.dbClose();

        return newsList;
    }

    public Cursor getNewsCursor() {
        // Returns a live cursor and leaves the database open, so the caller owns the cursor and
        // must close it. The news_id alias gives the _id column that the platform's CursorAdapter
        // classes require. Only enabled news is returned, newest modification first.
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("SELECT news_id AS _id, news_uuid" +
                " , " + "news_timestamp_modified" +
                " , " + "news_title" +
                " , " + "news_url" +
                " , " + "news_disabled" +
                " FROM news " +
                "WHERE " + "news_disabled = 0 " +
                "ORDER BY " + "news_timestamp_modified DESC ", null);
    }

    @Nullable
    public MNews getNewsById(long newsId) {
        MNews news = null;
        // Both branches close the cursor and the database, and null means no row has this id.
        String selectQuery = "SELECT  * FROM news WHERE news_id = " + newsId;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            news = parseNewsCursor(cursor);
            cursor.close();
            this.dbClose();
        } else {
            // No news with newsId present
            cursor.close();
            this.dbClose();
        }
        return news;
    }

    public long getLatestModifiedTimestampFromNews() {
        // Same single-row MAX pattern, so an empty news table gives 0.
        String selectQuery = "SELECT MAX(news_timestamp_modified) AS MAX_TIME_STAMP FROM news";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            long timestamp = cursor.getLong(cursor.getColumnIndex("MAX_TIME_STAMP"));
            cursor.close();
            return timestamp;
        } else {
            cursor.close();
            this.dbClose();
            return 0;
        }
    }

    private MNews parseNewsCursor(Cursor cursor) {
        // The logo is stored as its enum number and mapped back through News.Logo.forNumber; the
        // two content flags are true above zero.
        MNews news = new MNews(
                new MEntityHeader(
                        cursor.getLong(cursor.getColumnIndex("news_timestamp_created")),
                        cursor.getLong(cursor.getColumnIndex("news_timestamp_received")),
                        cursor.getLong(cursor.getColumnIndex("news_timestamp_modified")),
                        (cursor.getInt(cursor.getColumnIndex("news_disabled")) > 0)),
                cursor.getLong(cursor.getColumnIndex("news_id")),
                UUID.fromString(cursor.getString(cursor.getColumnIndex("news_uuid"))),
                cursor.getString(cursor.getColumnIndex("news_title")),
                cursor.getString(cursor.getColumnIndex("news_url")),
                cursor.getString(cursor.getColumnIndex("news_content")),
                News.Logo.forNumber(cursor.getInt(cursor.getColumnIndex("news_logo"))),
                (cursor.getInt(cursor.getColumnIndex("news_with_js")) > 0),
                (cursor.getInt(cursor.getColumnIndex("news_with_links")) > 0)
        );
        return news;
    }

    /*
     CRUD methods for User and Profile
     */

    public MUser insertUser(MUser user) {
        // Inserts two address rows first, home and work, from fresh MAddress objects that carry
        // only their type. Their ids go into the user row as foreign keys. The user's own address
        // objects are not written; they only receive the new ids.
        Log.d(TAG, "insertUser() \n" + user);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesUser = new ContentValues();

        long idAddressHome = insertAddress(db, new MAddress(Profiles.AddressType.HOME));
        long idAddressWork = insertAddress(db, new MAddress(Profiles.AddressType.WORK));

        valuesUser.put("user_google_id", user.getGoogleId());
        valuesUser.put("user_id_token", user.getIdToken());
        valuesUser.put("user_account_type", user.getAccountType());
        valuesUser.put("user_first_name", user.getFirstName());
        valuesUser.put("user_last_name", user.getLastName());
        valuesUser.put("user_email", user.getEmail());
        valuesUser.put("user_avatar_url", user.getAvatarUrl());
        // The profile is flattened into the user row, with age and gender kept as enum numbers.
        valuesUser.put("user_registered_with_app_server", user.isRegisteredWithAppServer());
        valuesUser.put("user_age", user.getProfile().getAge().getNumber());
        valuesUser.put("user_gender", user.getProfile().getGender().getNumber());
        valuesUser.put("user_profession", user.getProfile().getProfession());
        valuesUser.put("user_timestamp_created", user.getProfile().getEntityHeader().getTimestampCreated());
        valuesUser.put("user_timestamp_received", user.getProfile().getEntityHeader().getTimestampReceived());
        valuesUser.put("user_timestamp_modified", user.getProfile().getEntityHeader().getTimestampLastModified());
        valuesUser.put("user_disabled", user.getProfile().getEntityHeader().getIsDisabled());
        valuesUser.put("user_home_address_id", idAddressHome);
        valuesUser.put("user_work_address_id", idAddressWork);


        // CONFLICT_REPLACE deletes any row that clashes with a table constraint and inserts this
        // one, so a known user can come back with a new row id.
        long ret = db.insertWithOnConflict("user", null, valuesUser,
                SQLiteDatabase.CONFLICT_REPLACE);
        dbClose();

        // The ids are written back only on success. The passed object is returned either way, so a
        // failed insert leaves its ids unchanged.
        if (ret != -1L) {
            user.setUserId(ret);
            user.getProfile().getHomeAddress().setId(idAddressHome);
            user.getProfile().getWorkAddress().setId(idAddressWork);
        }

        return user;
    }

    public int updateUser(MUser user) {
        Log.d(TAG, "updateUser() \n" + user);
        // Finds the row by user_google_id, which is also written and so stays the same. Returns
        // the number of user rows changed.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues valuesUser = new ContentValues();

        valuesUser.put("user_google_id", user.getGoogleId());

        valuesUser.put("user_id_token", user.getIdToken());
        valuesUser.put("user_account_type", user.getAccountType());
        valuesUser.put("user_first_name", user.getFirstName());
        valuesUser.put("user_last_name", user.getLastName());
        valuesUser.put("user_email", user.getEmail());
        valuesUser.put("user_avatar_url", user.getAvatarUrl());
        valuesUser.put("user_registered_with_app_server", user.isRegisteredWithAppServer());
        valuesUser.put("user_age", user.getProfile().getAge().getNumber());
        valuesUser.put("user_gender", user.getProfile().getGender().getNumber());
        valuesUser.put("user_profession", user.getProfile().getProfession());
        // The addresses are updated in their own rows and matched by id, so the profile's address
        // objects must carry the ids set by insertUser or read by getAddressById.
        updateAddress(db, user.getProfile().getHomeAddress());
        updateAddress(db, user.getProfile().getWorkAddress());
        valuesUser.put("user_timestamp_created", user.getProfile().getEntityHeader().getTimestampCreated());
        valuesUser.put("user_timestamp_received", user.getProfile().getEntityHeader().getTimestampReceived());
        valuesUser.put("user_timestamp_modified", user.getProfile().getEntityHeader().getTimestampLastModified());
        valuesUser.put("user_disabled", user.getProfile().getEntityHeader().getIsDisabled());

        int ret = db.update("user", valuesUser, "user_google_id = ?", new String[]{user.getGoogleId()});

        return ret;
    }

    @Nullable
    public MUser getUserById(long userId) {
        MUser user = null;

        // The numeric id is joined into the SQL. parseUserCursor also reads both addresses on the
        // same handle before it is closed.
        String selectQuery = "SELECT  * FROM user WHERE user_id = " + userId;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            user = parseUserCursor(db, cursor);
        }

        cursor.close();
        this.dbClose();

        return user;
    }

    @Nullable
    public MUser getUserByGoogleId(String googleId) {
        MUser user = null;

        // The id text is bound as an argument rather than joined into the SQL.
        String selectQuery = "SELECT  * FROM user WHERE user_google_id = ?";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(googleId)});

        if (cursor.moveToFirst()) {
            user = parseUserCursor(db, cursor);
        }

        cursor.close();
        this.dbClose();

        return user;
    }

    @Nullable
    public List<MUser> getUserList() {
        // Returns null, not an empty list, when the user table has no rows; otherwise one user per
        // row with profile and addresses.
        List<MUser> userList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM user";

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                MUser user = parseUserCursor(db, cursor);
                userList.add(user);
            } while (cursor.moveToNext());
            cursor.close();
            this.dbClose();
        } else {
            cursor.close();
            this.dbClose();
            return null;
        }

        return userList;
    }

    public long getLatestModifiedTimestampFromProfile() {
        // Profile timestamps live in the user table, so the newest modification is read from
        // user_timestamp_modified; an empty table gives 0.
        String selectQuery = "SELECT MAX(user_timestamp_modified) AS MAX_TIME_STAMP FROM user";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            long timestamp = cursor.getLong(cursor.getColumnIndex("MAX_TIME_STAMP"));
            cursor.close();
            return timestamp;
        } else {
            cursor.close();
            this.dbClose();
            return 0;
        }
    }

    private MUser parseUserCursor(SQLiteDatabase db, Cursor cursor) {
        // user_id is read as text and parsed to a long. The profile is built from the same row, so
        // the cursor must hold every user column, which SELECT * gives in all three callers.
        MUser user = new MUser(
                Long.parseLong(cursor.getString(cursor.getColumnIndex("user_id"))),
                cursor.getString(cursor.getColumnIndex("user_google_id")),
                cursor.getString(cursor.getColumnIndex("user_id_token")),
                cursor.getString(cursor.getColumnIndex("user_account_type")),
                cursor.getString(cursor.getColumnIndex("user_first_name")),
                cursor.getString(cursor.getColumnIndex("user_last_name")),
                cursor.getString(cursor.getColumnIndex("user_email")),
                cursor.getString(cursor.getColumnIndex("user_avatar_url")),
                (cursor.getInt(cursor.getColumnIndex("user_registered_with_app_server")) > 0));

        MProfile profile = parseProfileCursor(db, cursor);
        user.setProfile(profile);

        return user;
    }

    private MProfile parseProfileCursor(SQLiteDatabase db, Cursor cursor) {
        // Home and work addresses are fetched by the ids stored in the user row; each is null when
        // no address row has that id.
        MProfile profile = new MProfile(
                new MEntityHeader(
                        cursor.getLong(cursor.getColumnIndex("user_timestamp_created")),
                        cursor.getLong(cursor.getColumnIndex("user_timestamp_received")),
                        cursor.getLong(cursor.getColumnIndex("user_timestamp_modified")),
                        (cursor.getInt(cursor.getColumnIndex("user_disabled")) > 0)),
                Profiles.ProfileAge.forNumber(cursor.getInt(cursor.getColumnIndex("user_age"))),
                Profiles.ProfileGender.forNumber(cursor.getInt(cursor.getColumnIndex("user_gender"))),
                cursor.getString(cursor.getColumnIndex("user_profession")),
                getAddressById(db, cursor.getLong(cursor.getColumnIndex("user_home_address_id"))),
                getAddressById(db, cursor.getLong(cursor.getColumnIndex("user_work_address_id"))));

        return profile;
    }


    /*
     CRUD methods for MAddress element (only private, only used for profile)
     */
    private long insertAddress(SQLiteDatabase db, MAddress address) {
        // Writes every address field, type included. CONFLICT_REPLACE replaces any clashing
        // address row, and the new row id is returned, or -1.
        Log.d(TAG, "insertAddress: \n" + address);
        ContentValues valuesAddress = new ContentValues();
        valuesAddress.put("address_type", address.getAddressType().getNumber());
        valuesAddress.put("address_street", address.getStreet());
        valuesAddress.put("address_number", address.getNumber());
        valuesAddress.put("address_plz", address.getPLZ());
        valuesAddress.put("address_city", address.getCity());
        valuesAddress.put("address_district", address.getDistrict().getNumber());

        long ret = db.insertWithOnConflict("address", null, valuesAddress,
                SQLiteDatabase.CONFLICT_REPLACE);

        return ret;
    }

    private int updateAddress(SQLiteDatabase db, MAddress address) {
        Log.d(TAG, "updateAddress: \n" + address);
        // The address type is not part of the update, so a row keeps the type it was inserted
        // with. Returns 0 when no row has the address's id.
        ContentValues valuesAddress = new ContentValues();
        valuesAddress.put("address_street", address.getStreet());
        valuesAddress.put("address_number", address.getNumber());
        valuesAddress.put("address_plz", address.getPLZ());
        valuesAddress.put("address_city", address.getCity());
        valuesAddress.put("address_district", address.getDistrict().getNumber());

        int ret = db.update("address", valuesAddress, "address_id = ?", new String[]{String.valueOf(address.getId())});

        return ret;

    }

    @Nullable
    private MAddress getAddressById(SQLiteDatabase db, long addressId) {
        // The id is bound as an argument; null is returned when no row matches.
        MAddress address = null;

        Cursor cursor = db.query("address",
                null,
                "address_id = ?",
                new String[]{String.valueOf(addressId)},
                null,
                null,
                null);
        if (cursor.moveToFirst()) {
            address = new MAddress(cursor.getLong(cursor.getColumnIndex("address_id")),
                    Profiles.AddressType.forNumber(cursor.getInt(cursor.getColumnIndex("address_type"))),
                    cursor.getString(cursor.getColumnIndex("address_street")),
                    cursor.getString(cursor.getColumnIndex("address_number")),
                    cursor.getString(cursor.getColumnIndex("address_plz")),
                    cursor.getString(cursor.getColumnIndex("address_city")),
                    Profiles.ProfileDistrict.forNumber(cursor.getInt(cursor.getColumnIndex("address_district"))));
            Log.d(TAG, "getAddressById: " + address);
        }
        cursor.close();

        return address;
    }
}
