/*
 * Defines the app's SQLite schema as string constants: each nested class fixes one table name and
 * its column names, and a matching pair of statements creates and drops that table from those same
 * constants, so queries and DDL never spell a name twice. The tables are linked by foreign keys:
 * feedback points to user; gps, mediareference and sharedcategory point to feedback;
 * sharedcategory also points to category. Every link uses ON DELETE CASCADE, but SQLite applies
 * this only when foreign key enforcement is switched on for the connection. With it on, deleting a
 * user removes that user's feedback, and through that the dependent gps, media and category link
 * rows. Nothing here holds state; every field is a compile-time constant.
 */
package eu.ixdanix.gokarlsruhe.app.db;

import android.provider.BaseColumns;

/**
 * This DBContract holds all definitions of database tables, columns and creation / deletion
 * statements.
 */
public final class DBContract {

    /**
     * The class has no instance state, so an instance adds nothing; all members are reached
     * statically through the class name.
     */
    public DBContract() {}

    //
    //  SYNCHRONIZE
    //
    public static abstract class Synchronize implements BaseColumns{
        /**
         * Each nested table class implements BaseColumns and so also carries its _ID and _COUNT
         * names, but the CREATE statements declare their own prefixed key columns, such as
         * synchronize_id, rather than a column named by _ID.
         */
        public static final String TABLE_NAME = "synchronize";
        public static final String COLUMN_NAME_ID = "synchronize_id";
        public static final String COLUMN_NAME_DESC ="synchronize_desc";
        public static final String COLUMN_NAME_TIMESTAMP = "synchronize_timestamp";
    }

    /**
     * INTEGER PRIMARY KEY makes the key an alias of SQLite's rowid, so an insert that leaves
     * synchronize_id null gets an id assigned, normally one more than the largest existing key.
     * Without AUTOINCREMENT, the id of a deleted top row can be reused. No UNIQUE constraint
     * exists on the other columns, so rows with equal descriptions can coexist.
     */
    public static final String SQL_CREATE_SYNCHRONIZE =
            "CREATE TABLE " + Synchronize.TABLE_NAME + " (" +
                    Synchronize.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    Synchronize.COLUMN_NAME_DESC + " TEXT," +
                    Synchronize.COLUMN_NAME_TIMESTAMP + " INTEGER" +
            ")";

    /**
     * IF EXISTS turns the drop into a no-op instead of an error when the table is absent, so the
     * statement can run whether or not the table was ever created.
     */
    public static final String SQL_DELETE_SYNCHRONIZE =
            "DROP TABLE IF EXISTS " + Synchronize.TABLE_NAME;

    //
    //  ADDRESS
    //
    public static abstract class Address implements BaseColumns{
        public static final String TABLE_NAME = "address";
        public static final String COLUMN_NAME_ID = "address_id";
        public static final String COLUMN_NAME_TYPE = "address_type";
        public static final String COLUMN_NAME_STREET = "address_street";
        public static final String COLUMN_NAME_NUMBER = "address_number";
        public static final String COLUMN_NAME_PLZ = "address_plz";
        public static final String COLUMN_NAME_CITY = "address_city";
        public static final String COLUMN_NAME_DISTRICT = "address_district";
    }

    /**
     * No foreign key ties this table to user; user rows refer to addresses only through plain
     * INTEGER columns, so deleting an address neither cascades nor is blocked.
     */
    public static final String SQL_CREATE_ADDRESS =
            "CREATE TABLE " + Address.TABLE_NAME + " (" +
                    Address.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    Address.COLUMN_NAME_TYPE + " INTEGER," +
                    Address.COLUMN_NAME_STREET + " TEXT," +
                    Address.COLUMN_NAME_NUMBER + " TEXT," +
                    Address.COLUMN_NAME_PLZ + " TEXT," +
                    Address.COLUMN_NAME_CITY + " TEXT," +
                    Address.COLUMN_NAME_DISTRICT + " INTEGER" +
            ")";

    public static final String SQL_DELETE_ADDRESS =
            "DROP TABLE IF EXISTS " + Address.TABLE_NAME;

    //
    //  USER
    //
    public static abstract class User implements BaseColumns {
        /**
         * The feedback foreign key refers to this table through this constant, so changing the
         * name here changes both the user table and the reference.
         */
        public static final String TABLE_NAME = "user";
        public static final String COLUMN_NAME_ID = "user_id";
        public static final String COLUMN_NAME_GOOGLE_ID = "user_google_id";
        public static final String COLUMN_NAME_ID_TOKEN = "user_id_token";
        public static final String COLUMN_NAME_ACCOUNT_TYPE = "user_account_type";
        public static final String COLUMN_NAME_USER_FIRST_NAME = "user_first_name";
        public static final String COLUMN_NAME_USER_LAST_NAME = "user_last_name";
        public static final String COLUMN_NAME_USER_EMAIL = "user_email";
        public static final String COLUMN_NAME_AVATAR_URL = "user_avatar_url";
        public static final String COLUMN_NAME_AGE = "user_age";
        public static final String COLUMN_NAME_GENDER = "user_gender";
        public static final String COLUMN_NAME_PROFESSION = "user_profession";
        /**
         * The home and work columns hold address_id values, but without a declared constraint
         * SQLite does not check that a matching address row exists.
         */
        public static final String COLUMN_NAME_HOME_ADDRESS = "user_home_address_id";
        public static final String COLUMN_NAME_WORK_ADDRESS = "user_work_address_id";
        public static final String COLUMN_NAME_REGISTERED_WITH_APP_SERVER = "user_registered_with_app_server";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "user_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "user_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "user_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "user_disabled";
    }

    /**
     * The google id column is UNIQUE: a second insert with the same value fails with a constraint
     * error unless the insert asks for another conflict resolution. SQLite treats nulls as
     * distinct under UNIQUE, so many rows may leave the column null.
     */
    public static final String SQL_CREATE_USER =
            "CREATE TABLE " + User.TABLE_NAME + " (" +
                    User.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    User.COLUMN_NAME_GOOGLE_ID + " TEXT UNIQUE," +
                    User.COLUMN_NAME_ID_TOKEN + " TEXT," +
                    User.COLUMN_NAME_ACCOUNT_TYPE + " TEXT," +
                    User.COLUMN_NAME_USER_FIRST_NAME + " TEXT," +
                    User.COLUMN_NAME_USER_LAST_NAME + " TEXT," +
                    User.COLUMN_NAME_USER_EMAIL + " TEXT," +
                    User.COLUMN_NAME_AVATAR_URL + " TEXT," +
                    User.COLUMN_NAME_AGE + " INTEGER," +
                    User.COLUMN_NAME_GENDER + " TEXT," +
                    User.COLUMN_NAME_PROFESSION + " TEXT," +
                    User.COLUMN_NAME_HOME_ADDRESS + " INTEGER," +
                    User.COLUMN_NAME_WORK_ADDRESS + " INTEGER," +
                    User.COLUMN_NAME_REGISTERED_WITH_APP_SERVER + " INTEGER," +
                    User.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER," +
                    User.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER," +
                    User.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER," +
                    User.COLUMN_NAME_DISABLED+ " INTEGER" +
            ")";

    /**
     * With foreign key enforcement on, SQLite empties a table through an implicit delete before
     * dropping it, so ON DELETE CASCADE also removes the matching feedback rows and their
     * dependents. With enforcement off, the child rows stay behind.
     */
    public static final String SQL_DELETE_USER =
            "DROP TABLE IF EXISTS " + User.TABLE_NAME;

    //
    //  FEEDBACK
    //
    public static abstract class Feedback implements BaseColumns{
        public static final String TABLE_NAME = "feedback";
        public static final String COLUMN_NAME_ID = "feedback_id";
        /**
         * Unlike the uuid columns of category, slogan and news, this one has no UNIQUE constraint,
         * so the database accepts duplicate feedback uuids.
         */
        public static final String COLUMN_NAME_UUID = "feedback_uuid";
        public static final String COLUMN_NAME_USER_ID = "feedback_user_id";
        /**
         * The slogan is referenced by its uuid text, not by slogan_id, and no foreign key is
         * declared, so the value is matched only in queries and is never checked.
         */
        public static final String COLUMN_NAME_SLOGAN_UUID = "feedback_slogan_uuid";
        public static final String COLUMN_NAME_TYPE = "feedback_type";
        public static final String COLUMN_NAME_DESCRIPTION = "feedback_description";
        public static final String COLUMN_NAME_JUDGEMENT = "feedback_judgement";
        public static final String COLUMN_NAME_CONTEST_TEL = "feedback_contest_tel";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "feedback_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "feedback_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "feedback_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "feedback_disabled";
        public static final String COLUMN_NAME_MEDIA_COPYRIGHT = "feedback_media_copyright";
        public static final String COLUMN_NAME_MEDIA_NOFACES = "feedback_media_no_faces";
    }

    /**
     * The feedback_user_id foreign key holds user_id values. With enforcement on, an insert naming
     * a user id that has no user row fails. A null user id passes, because SQLite skips the check
     * for null foreign key values. The spaces after some commas do not affect SQL parsing.
     */
    public static final String SQL_CREATE_FEEDBACK =
            "CREATE TABLE " + Feedback.TABLE_NAME + " (" +
                    Feedback.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    Feedback.COLUMN_NAME_UUID + " TEXT," +
                    Feedback.COLUMN_NAME_USER_ID + " INTEGER," +
                    Feedback.COLUMN_NAME_SLOGAN_UUID + " TEXT," +
                    Feedback.COLUMN_NAME_TYPE + " INTEGER," +
                    Feedback.COLUMN_NAME_DESCRIPTION + " TEXT," +
                    Feedback.COLUMN_NAME_JUDGEMENT + " INTEGER, " +
                    Feedback.COLUMN_NAME_CONTEST_TEL + " TEXT," +
                    Feedback.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER, " +
                    Feedback.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER, " +
                    Feedback.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER, " +
                    Feedback.COLUMN_NAME_DISABLED + " INTEGER, " +
                    Feedback.COLUMN_NAME_MEDIA_COPYRIGHT + " INTEGER, " +
                    Feedback.COLUMN_NAME_MEDIA_NOFACES + " INTEGER, " +
                    "FOREIGN KEY (" + Feedback.COLUMN_NAME_USER_ID + ")" +
                    " REFERENCES " + DBContract.User.TABLE_NAME + "(" + DBContract.User.COLUMN_NAME_ID + ") ON DELETE CASCADE" +
            ")";

    /**
     * With enforcement on, dropping feedback first deletes its rows, which cascades into gps,
     * mediareference and sharedcategory.
     */
    public static final String SQL_DELETE_FEEDBACK =
            "DROP TABLE IF EXISTS " + Feedback.TABLE_NAME;

    //
    //  GpsLocation
    //
    public static abstract class GpsLocation implements BaseColumns{
        public static final String TABLE_NAME = "gps";
        public static final String COLUMN_NAME_ID = "gps_id";
        public static final String COLUMN_NAME_FEEDBACK_ID = "gps_feedback_id";
        public static final String COLUMN_NAME_LAT = "gps_lat";
        /**
         * The constant is named LNG but the stored column is gps_lon, so raw SQL or cursor lookups
         * must use this constant or that exact spelling.
         */
        public static final String COLUMN_NAME_LNG = "gps_lon";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "gps_timestamp_created";
        public static final String COLUMN_NAME_ACC = "gps_acc";
    }

    /**
     * Latitude, longitude and accuracy are REAL, so SQLite stores them as 8-byte floating point
     * values. Each gps row points to at most one feedback row and is deleted with it.
     */
    public static final String SQL_CREATE_GPSLOCATION =
            "CREATE TABLE " + GpsLocation.TABLE_NAME + " (" +
                    GpsLocation.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    GpsLocation.COLUMN_NAME_FEEDBACK_ID + " INTEGER," +
                    GpsLocation.COLUMN_NAME_LAT + " REAL," +
                    GpsLocation.COLUMN_NAME_LNG + " REAL," +
                    GpsLocation.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER," +
                    GpsLocation.COLUMN_NAME_ACC + " REAL," +
                    "FOREIGN KEY (" + GpsLocation.COLUMN_NAME_FEEDBACK_ID + ")" +
                    " REFERENCES " + DBContract.Feedback.TABLE_NAME + "(" + DBContract.Feedback.COLUMN_NAME_ID + ") ON DELETE CASCADE" +
            ")";

    public static final String SQL_DELETE_GPSLOCATION =
            "DROP TABLE IF EXISTS " + GpsLocation.TABLE_NAME;


    //
    //  MEDIA_REFERENCE
    //
    public static abstract class MediaReference implements BaseColumns{
        public static final String TABLE_NAME = "mediareference";
        public static final String COLUMN_NAME_ID = "media_id";
        /**
         * Hash and path are TEXT without UNIQUE, so the same file can be referenced by several
         * rows or by several feedback entries.
         */
        public static final String COLUMN_NAME_HASH = "media_hash";
        public static final String COLUMN_NAME_FEEDBACK_ID = "media_feedback_id";
        public static final String COLUMN_NAME_PATH = "media_path";
        public static final String COLUMN_NAME_TYPE = "media_type";
        public static final String COLUMN_NAME_SIZE = "media_size";
        public static final String COLUMN_NAME_EXTRA = "media_extra";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "media_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "media_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "media_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "media_disabled";
    }

    /**
     * Media rows cascade from feedback in the same way as gps rows, and a null media_feedback_id
     * is accepted, so a media row can exist without any feedback.
     */
    public static final String SQL_CREATE_MEDIAREFERENCE =
            "CREATE TABLE " + MediaReference.TABLE_NAME + " (" +
                    MediaReference.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    MediaReference.COLUMN_NAME_HASH + " TEXT," +
                    MediaReference.COLUMN_NAME_FEEDBACK_ID + " INTEGER," +
                    MediaReference.COLUMN_NAME_PATH + " TEXT," +
                    MediaReference.COLUMN_NAME_TYPE + " INTEGER," +
                    MediaReference.COLUMN_NAME_SIZE + " INTEGER," +
                    MediaReference.COLUMN_NAME_EXTRA + " INTEGER," +
                    MediaReference.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER," +
                    MediaReference.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER," +
                    MediaReference.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER," +
                    MediaReference.COLUMN_NAME_DISABLED + " INTEGER," +
                    "FOREIGN KEY (" + MediaReference.COLUMN_NAME_FEEDBACK_ID + ")" +
                    " REFERENCES " + DBContract.Feedback.TABLE_NAME + "(" + DBContract.Feedback.COLUMN_NAME_ID + ") ON DELETE CASCADE" +
            ")";

    public static final String SQL_DELETE_MEDIAREFERENCE =
            "DROP TABLE IF EXISTS " + MediaReference.TABLE_NAME;

    //
    //  CATEGORY
    //
    public static abstract class Category implements BaseColumns{
        public static final String TABLE_NAME = "category";
        public static final String COLUMN_NAME_ID = "category_id";
        public static final String COLUMN_NAME_UUID = "category_uuid";
        public static final String COLUMN_NAME_TYPE = "category_type";
        public static final String COLUMN_NAME_TEXT = "category_text";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "category_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "category_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "category_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "category_disabled";
    }

    /**
     * The UNIQUE category_uuid makes a second insert with an already stored uuid fail by default,
     * while category_id stays the rowid-based key that sharedcategory refers to.
     */
    public static final String SQL_CREATE_CATEGORY =
            "CREATE TABLE " + Category.TABLE_NAME + " (" +
                    Category.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    Category.COLUMN_NAME_UUID + " TEXT UNIQUE," +
                    Category.COLUMN_NAME_TYPE + " INTEGER," +
                    Category.COLUMN_NAME_TEXT + " TEXT," +
                    Category.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER, " +
                    Category.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER, " +
                    Category.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER, " +
                    Category.COLUMN_NAME_DISABLED + " INTEGER" +
            ")";

    /**
     * With enforcement on, dropping category cascades into sharedcategory and removes every link
     * to the dropped categories.
     */
    public static final String SQL_DELETE_CATEGORY =
            "DROP TABLE IF EXISTS " + Category.TABLE_NAME;

    //
    // SHARED_CATEGORY
    //
    public static abstract class SharedCategory implements BaseColumns{
        public static final String TABLE_NAME = "sharedcategory";
        /**
         * Both column names equal Feedback.COLUMN_NAME_ID and Category.COLUMN_NAME_ID, so in a
         * join with feedback or category an unqualified feedback_id or category_id is ambiguous
         * and must be prefixed with the table name.
         */
        public static final String COLUMN_NAME_FEEDBACK_ID = "feedback_id";
        public static final String COLUMN_NAME_CATEGORY_ID = "category_id";
    }

    /**
     * The composite primary key lets one feedback link to many categories and one category to many
     * feedbacks, but it rejects a repeated pair: inserting (5, 2) twice fails the second time.
     * This is not an INTEGER PRIMARY KEY, so the table keeps a separate hidden rowid. A link row
     * disappears when either its feedback or its category is deleted.
     */
    public static final String SQL_CREATE_SHAREDCATEGORY =
            "CREATE TABLE " + SharedCategory.TABLE_NAME + " (" +
                    SharedCategory.COLUMN_NAME_FEEDBACK_ID + " INTEGER," +
                    SharedCategory.COLUMN_NAME_CATEGORY_ID + " INTEGER," +
                    "PRIMARY KEY (" + SharedCategory.COLUMN_NAME_FEEDBACK_ID +
                    "," + SharedCategory.COLUMN_NAME_CATEGORY_ID + ")," +
                    "FOREIGN KEY (" + SharedCategory.COLUMN_NAME_FEEDBACK_ID + ")" +
                    " REFERENCES " + DBContract.Feedback.TABLE_NAME + "(" + DBContract.Feedback.COLUMN_NAME_ID + ") ON DELETE CASCADE," +
                    "FOREIGN KEY (" + SharedCategory.COLUMN_NAME_CATEGORY_ID + ")" +
                    " REFERENCES " + DBContract.Category.TABLE_NAME + "(" + DBContract.Category.COLUMN_NAME_ID + ") ON DELETE CASCADE" +
            ")";

    /**
     * No table references sharedcategory, so dropping it triggers no cascade.
     */
    public static final String SQL_DELETE_SHAREDCATEGORY =
            "DROP TABLE IF EXISTS " + SharedCategory.TABLE_NAME;

    //
    //  SLOGAN
    //
    public static abstract class Slogan implements BaseColumns{
        public static final String TABLE_NAME = "slogan";
        public static final String COLUMN_NAME_ID = "slogan_id";
        public static final String COLUMN_NAME_UUID = "slogan_uuid";
        public static final String COLUMN_NAME_TYPE = "slogan_type";
        public static final String COLUMN_NAME_TEXT = "slogan_text";
        public static final String COLUMN_NAME_IS_COMPETITION = "slogan_is_competition";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "slogan_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "slogan_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "slogan_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "slogan_disabled";
    }

    /**
     * Slogan rows have no foreign keys, and feedback points to them only by uuid text, so deleting
     * a slogan leaves feedback rows untouched.
     */
    public static final String SQL_CREATE_SLOGAN =
            "CREATE TABLE " + Slogan.TABLE_NAME + " (" +
                    Slogan.COLUMN_NAME_ID + " INTEGER PRIMARY KEY," +
                    Slogan.COLUMN_NAME_UUID + " TEXT UNIQUE," +
                    Slogan.COLUMN_NAME_TYPE + " INTEGER," +
                    Slogan.COLUMN_NAME_TEXT + " TEXT," +
                    Slogan.COLUMN_NAME_IS_COMPETITION + " INTEGER," +
                    Slogan.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER," +
                    Slogan.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER," +
                    Slogan.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER," +
                    Slogan.COLUMN_NAME_DISABLED + " INTEGER" +
            ")";

    public static final String SQL_DELETE_SLOGAN =
            "DROP TABLE IF EXISTS " + Slogan.TABLE_NAME;

    //
    // NEWS
    //
    public static abstract class News implements BaseColumns{
        public static final String TABLE_NAME = "news";
        public static final String COLUMN_NAME_ID = "news_id";
        public static final String COLUMN_NAME_UUID = "news_uuid";
        public static final String COLUMN_NAME_TITLE = "news_title";
        public static final String COLUMN_NAME_URL = "news_url";
        public static final String COLUMN_NAME_CONTENT = "news_content";
        public static final String COLUMN_NAME_LOGO = "news_logo";
        public static final String COLUMN_NAME_WITH_JS = "news_with_js";
        public static final String COLUMN_NAME_WITH_LINKS = "news_with_links";
        public static final String COLUMN_NAME_TIMESTAMP_CREATED = "news_timestamp_created";
        public static final String COLUMN_NAME_TIMESTAMP_RECEIVED = "news_timestamp_received";
        public static final String COLUMN_NAME_TIMESTAMP_MODIFIED = "news_timestamp_modified";
        public static final String COLUMN_NAME_DISABLED = "news_disabled";
    }

    /**
     * ON CONFLICT REPLACE on the key means an insert carrying an existing news_id deletes the old
     * row and stores the new one instead of failing. The uuid UNIQUE constraint has no clause of
     * its own and uses the default ABORT, unless the statement names another conflict algorithm.
     * For example, inserting a new news_id together with an already stored news_uuid fails.
     */
    public static final String SQL_CREATE_NEWS =
            "CREATE TABLE " + News.TABLE_NAME + " (" +
                    News.COLUMN_NAME_ID + " INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                    News.COLUMN_NAME_UUID + " TEXT UNIQUE," +
                    News.COLUMN_NAME_TITLE + " TEXT," +
                    News.COLUMN_NAME_URL + " TEXT," +
                    News.COLUMN_NAME_CONTENT + " TEXT," +
                    News.COLUMN_NAME_LOGO + " INTEGER," +
                    News.COLUMN_NAME_WITH_JS + " INTEGER," +
                    News.COLUMN_NAME_WITH_LINKS + " INTEGER," +
                    News.COLUMN_NAME_TIMESTAMP_CREATED + " INTEGER," +
                    News.COLUMN_NAME_TIMESTAMP_RECEIVED + " INTEGER," +
                    News.COLUMN_NAME_TIMESTAMP_MODIFIED + " INTEGER," +
                    News.COLUMN_NAME_DISABLED + " INTEGER" +
            ")";

    /**
     * News rows have no foreign keys in either direction, so dropping this table affects no other
     * table.
     */
    public static final String SQL_DELETE_NEWS =
            "DROP TABLE IF EXISTS " + News.TABLE_NAME;


}
