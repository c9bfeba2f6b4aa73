/*
 * Stores the app's local data in one SQLite database: location history, popular places, completed
 * trips, offline public-transport entries and user details. A single helper instance, obtained
 * through getInstance, opens the database and creates the five tables on first use. When the
 * schema version rises, every table is dropped and rebuilt. Insert methods copy data-object
 * getters into ContentValues. Read methods either walk a Cursor back into data objects or return
 * the Cursor to the caller. Location-history and popular-places methods are synchronized on the
 * instance; the other methods are not.
 */
package com.dranetro.ryder.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.data.DataLocationHistory;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.helper.GSONHelper;
import com.dranetro.ryder.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs that already have the
     * database, and onUpgrade drops every table. Any schema change shipped this way wipes all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 22;

    private static final String TAG = "RYA:DatabaseHelper";

    private static final String TABLE_LOCATION_HISTORY = "location_history";

    private static final String TABLE_LOCATION_POPULAR_PLACES = "location_popular_places";

    private static final String TABLE_UDERDETAILS = "users";

    private static final String TABLE_COMPLETED_TRIPS = "TABLE_COMPLETED_TRIPS";

    private static final String TABLE_PUBLIC_TRANSPORT_OFFLINE = "public_transport_offline";

    /**
     * Lazily created by getInstance and shared by all callers, so every method works on the same
     * underlying connection.
     */
    private static MySQLiteHelper mInstance = null;

    private static final String DATABASE_NAME = "com.dranetro.ryder";

    private Context mContext;

    // Database creation statement
    private static final String CREATE_TABLE_LOCATION_HISTORY = "CREATE TABLE "
            + TABLE_LOCATION_HISTORY + " ( "
            + "_id" + " INTEGER PRIMARY KEY, "
            + "location_id" + " VARCHAR, "
            + "name" + " VARCHAR, "
            + "second_name" + " VARCHAR, "
            + "address" + " VARCHAR, "
            + "full_address" + " VARCHAR, "
            + "latitude" + " REAL, "
            + "longitude" + " REAL,  "
            + "location_type" + " VARCHAR, "
            + "created" + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + " )";

    /**
     * Each row holds one public-transport object serialized as JSON text in the data column. The
     * _id INTEGER PRIMARY KEY is left unset on insert, so SQLite assigns the rowid.
     */
    private static final String CREATE_TABLE_PUBLIC_TRANSPORT_OFFLINE = " CREATE TABLE "
            + TABLE_PUBLIC_TRANSPORT_OFFLINE + " ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "data" + " VARCHAR "
            + ") ";

    /**
     * AUTOINCREMENT means an _id left null on insert gets a new value above any ever used. An
     * explicit _id equal to an existing one makes the insert fail.
     */
    private static final String CREATE_TABLE_COMPLETED_TRIPS = "CREATE TABLE "
            + TABLE_COMPLETED_TRIPS + " ("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,  "
            + "trip_id" + " VARCHAR ,"
            + "trip_request_id" + " VARCHAR ,"
            + "booking_id" + " VARCHAR , "
            + "operator" + " VARCHAR, "
            + "trip_time" + " VARCHAR, "
            + "full_address" + " VARCHAR, "
            + "start_time" + " VARCHAR, "
            + "end_time" + " VARCHAR "
            + "location_type" + " VARCHAR,  "
            + "from_place" + " VARCHAR ,"
            + "to_place" + " VARCHAR ,"
            + "create_time" + " VARCHAR ,"
            + "dist" + " VARCHAR, "
            + "status" + " VARCHAR,  "
            + "extra_details" + " VARCHAR, "
            + "raw_json_obj" + " VARCHAR, "
            + "fare_chart_classification_name" + " VARCHAR "
            + ") ";

    /**
     * This table has no primary key, so inserting the same user twice stores two rows. Boolean
     * flags are stored as INTEGER 1 or 0.
     */
    private static final String CREATE_TABLE_UDERDETAILS = "CREATE TABLE "
            + TABLE_UDERDETAILS + " ("
            + "user_id" + " VARCHAR, "
            + "authentication_token" + " VARCHAR, "
            + "email" + " VARCHAR, "
            + "name" + " VARCHAR, "
            + "screen_name" + " VARCHAR, "
            + "mobile_verified" + " INTEGER, "
            + "image_url" + " VARCHAR, "
            + "gender" + " VARCHAR, "
            + "date_of_birth" + " INTEGER, "
            + "facebook_connected" + " INTEGER, "
            + "google_connected" + " INTEGER"
            + ")";

    private static final String CREATE_TABLE_LOCATION_POPULAR_PLACES = "CREATE TABLE "
            + TABLE_LOCATION_POPULAR_PLACES + " ("
            + "_id" + " INTEGER PRIMARY KEY, "
            + "location_id" + " VARCHAR, "
            + "name" + " VARCHAR, "
            + "second_name" + " VARCHAR, "
            + "address" + " VARCHAR, "
            + "full_address" + " VARCHAR,  "
            + "latitude" + " REAL, "
            + "longitude" + " REAL,  "
            + "location_type" + " VARCHAR, "
            + "created" + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. The statements
     * carry no IF NOT EXISTS, so they rely on the tables being absent.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_LOCATION_HISTORY);
        database.execSQL(CREATE_TABLE_LOCATION_POPULAR_PLACES);
        database.execSQL(CREATE_TABLE_COMPLETED_TRIPS);
        database.execSQL(CREATE_TABLE_PUBLIC_TRANSPORT_OFFLINE);
        database.execSQL(CREATE_TABLE_UDERDETAILS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
            int newVersion) {
        Log.i(MySQLiteHelper.class.getName(), "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // The tables must be dropped before onCreate runs, because its plain CREATE TABLE
        // statements would fail on tables that still exist.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_POPULAR_PLACES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPLETED_TRIPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUBLIC_TRANSPORT_OFFLINE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UDERDETAILS);
        onCreate(db);
    }

    /**
     * Stores the application context rather than the caller's context, so the long-lived singleton
     * does not keep an Activity alive. Later calls ignore ctx and return the first instance.
     */
    public static MySQLiteHelper getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new MySQLiteHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Private so that instances come only from getInstance. The database itself opens lazily on
     * the first getReadableDatabase or getWritableDatabase call.
     */
    private MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Adds a new row on every call and never updates an existing one. Each boolean is mapped to 1
     * or 0. The method returns the new rowid, or -1 if SQLiteDatabase.insert fails.
     */
    public long insertUserDetails(DataUser dataUser) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("user_id", dataUser.getUser_id());
        cv.put("authentication_token", dataUser.getAuthentication_token());
        cv.put("email", dataUser.getEmail());
        cv.put("name", dataUser.getName());
        cv.put("screen_name", dataUser.getScreen_name());
        cv.put("mobile_verified", dataUser.isMobile_verified() ? 1 : 0);
        cv.put("image_url", dataUser.getImage_url());
        cv.put("gender", dataUser.getGender());
        cv.put("date_of_birth", dataUser.getDate_of_birth());
        cv.put("facebook_connected", dataUser.isFacebook_connected() ? 1 : 0);
        cv.put("google_connected", dataUser.isGoogle_connected() ? 1 : 0);
        return db.insert(TABLE_UDERDETAILS, null, cv);
    }

    /**
     * An empty or null userId drops the WHERE clause, so every user row is scanned.
     */
    public DataUser getUsertDetails(String userId) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql;
        sql = " SELECT * FROM " + TABLE_UDERDETAILS;
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(userId)) {
            sql = " SELECT * FROM " + TABLE_UDERDETAILS + " where " + "user_id" + " = ?";
            selectionArgs = new String[]{userId};
        }

        // Starts from a blank DataUser that the loop overwrites for each matching row, so the last
        // row read wins. With no rows, the blank object is returned unchanged rather than null.
        DataUser dataUser = new DataUser(null);
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c.moveToFirst()) {
            do {

                // user_id is stored as text and parsed back to a long. A null or non-numeric value
                // makes Long.parseLong throw NumberFormatException.
                dataUser.setUser_id(Long.parseLong(c.getString(c.getColumnIndex("user_id"))));
                dataUser.setAuthentication_token(c.getString(c.getColumnIndex("authentication_token")));
                dataUser.setEmail(c.getString(c.getColumnIndex("email")));
                dataUser.setName(c.getString(c.getColumnIndex("name")));
                dataUser.setScreen_name(c.getString(c.getColumnIndex("screen_name")));

                int mobileVerify = c.getInt(c.getColumnIndex("mobile_verified"));
                // Only the stored value 1 reads back as true, matching the 1/0 written by
                // insertUserDetails. Any other value, or null, which getInt returns as 0, reads as
                // false.
                boolean returnValueMVerify = (mobileVerify == 1) ? true : false;
                dataUser.setMobile_verified(returnValueMVerify);

                dataUser.setImage_url(c.getString(c.getColumnIndex("image_url")));
                dataUser.setGender(c.getString(c.getColumnIndex("gender")));
                dataUser.setDate_of_birth(c.getLong(c.getColumnIndex("date_of_birth")));

                int facebookConnected = c.getInt(c.getColumnIndex("facebook_connected"));
                boolean faceBookConnected = (facebookConnected == 1) ? true : false;
                dataUser.setFacebook_connected(faceBookConnected);

                int isGoogleConnect = c.getInt(c.getColumnIndex("google_connected"));
                boolean isGoogleConnected = (isGoogleConnect == 1) ? true : false;
                dataUser.setGoogle_connected(isGoogleConnected);

            } while (c.moveToNext());
        }

        return dataUser;
    }

    public synchronized long insertLocationHistory(DataLocationHistory data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Log.d(TAG, " data " + data);
        // _id comes from the caller. If it matches an existing row the primary key rejects the
        // insert, and the method returns -1 instead of replacing the row.
        cv.put("_id", data.getId());
        cv.put("location_type", data.getLocationType());
        cv.put("location_id", data.getLocationId());
        cv.put("name", data.getName());
        cv.put("second_name", data.getSecondName());
        cv.put("address", data.getAddress());
        cv.put("full_address", data.getFullAddress());
        cv.put("latitude", data.getLatitude());
        cv.put("longitude", data.getLongitude());
        long insertId = db.insert(TABLE_LOCATION_HISTORY, null, cv);
        // Leaves the helper's shared database open, so cursors and queries held by other
        // callers stay valid.
        return insertId;
    }

    /**
     * Writes the same columns as insertLocationHistory but into the popular-places table. The same
     * rule on duplicate _id applies: a clash returns -1.
     */
    public synchronized long insertDataLocationPopularPlaces(DataLocationHistory data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        Log.d(TAG, " data " + data);
        cv.put("_id", data.getId());
        cv.put("location_type", data.getLocationType());
        cv.put("location_id", data.getLocationId());
        cv.put("name", data.getName());
        cv.put("second_name", data.getSecondName());
        cv.put("address", data.getAddress());
        cv.put("full_address", data.getFullAddress());
        cv.put("latitude", data.getLatitude());
        cv.put("longitude", data.getLongitude());
        long insertId = db.insert(TABLE_LOCATION_POPULAR_PLACES, null, cv);
        return insertId;
    }

    /**
     * Returns null when the table is empty. Otherwise the Cursor is already on its first row, so
     * callers should read that row before calling moveToNext. Closing the returned Cursor is left
     * to the caller.
     */
    public synchronized Cursor getLocationHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_LOCATION_HISTORY;
        Cursor c = db.rawQuery(sql, null);
        if (!c.moveToFirst()) {
            c = null;
        }
        return c;
    }


    /**
     * Same contract as getLocationHistory: null when the table is empty, otherwise a Cursor
     * already on its first row that the caller must close.
     */
    public synchronized Cursor getLocationPopularPlaces() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_LOCATION_POPULAR_PLACES;
        Cursor c = db.rawQuery(sql, null);
        if (!c.moveToFirst()) {
            c = null;
        }
        return c;
    }

    /**
     * Removes every completed-trip row but leaves the table and its AUTOINCREMENT counter, so
     * later generated ids keep rising.
     */
    public void deleteAllCompletedTripHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_COMPLETED_TRIPS);
    }

    public long insertCompletedTrip(DataDBEntityTrip data) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("_id", data.getId());
        cv.put("from_place", data.getFromPlace());
        cv.put("to_place", data.getToPlace());
        // Both create_time and trip_time take the value of getTime. The trip list readers fill
        // setTime from create_time only.
        cv.put("create_time", data.getTime());
        cv.put("dist", data.getDist());
        cv.put("status", data.getStatus());
        cv.put("operator", data.getOperator());
        cv.put("trip_time", data.getTime());
        cv.put("extra_details", data.getExtraDetailsObj());
        cv.put("start_time", data.getStartTime());
        cv.put("end_time", data.getEndTime());
        cv.put("booking_id", data.getBookingId());
        cv.put("fare_chart_classification_name", data.getFareChartClassificationName());
        cv.put("raw_json_obj", data.getRawJSONObject());
        // Returns the new row's _id, or -1 if SQLiteDatabase.insert fails, for example on a
        // duplicate _id.
        long insertId = db.insert(TABLE_COMPLETED_TRIPS, null, cv);
        return insertId;
    }

    public List<DataDBEntityTrip> getAllCompletedTripHistory() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows come back in ascending _id order, oldest insert first when ids are generated.
        String sql = "SELECT * FROM " + TABLE_COMPLETED_TRIPS + " order by " + "_id" + " ";
        Cursor c = db.rawQuery(sql, null);
        List<DataDBEntityTrip> list = new ArrayList<>();
        // A fresh Cursor sits before the first row, so moveToNext both advances the cursor and
        // ends the loop on an empty result, which gives an empty list.
        while (c.moveToNext()) {
            DataDBEntityTrip dataDBEntityTrip = new DataDBEntityTrip();
            dataDBEntityTrip.setId(c.getLong(c.getColumnIndex("_id")));
            dataDBEntityTrip.setFromPlace(c.getString(c.getColumnIndex("from_place")));
            dataDBEntityTrip.setToPlace(c.getString(c.getColumnIndex("to_place")));
            dataDBEntityTrip.setTime(c.getString(c.getColumnIndex("create_time")));
            dataDBEntityTrip.setStatus(c.getString(c.getColumnIndex("status")));
            dataDBEntityTrip.setOperator(c.getString(c.getColumnIndex("operator")));
            dataDBEntityTrip.setExtraDetailsObj(c.getString(c.getColumnIndex("extra_details")));
            dataDBEntityTrip.setStartTime(c.getString(c.getColumnIndex("start_time")));
            dataDBEntityTrip.setEndTime(c.getString(c.getColumnIndex("end_time")));
            dataDBEntityTrip.setBookingId(c.getString(c.getColumnIndex("booking_id")));
            dataDBEntityTrip.setFareChartClassificationName(c.getString(c.getColumnIndex("fare_chart_classification_name")));
            dataDBEntityTrip.setRawJSONObject(c.getString(c.getColumnIndex("raw_json_obj")));
            list.add(dataDBEntityTrip);
        }
        c.close();
        return list;
    }


    /**
     * The numeric id is concatenated into the SQL. Returns null when no row has that _id.
     * Otherwise the method returns one trip filled the same way as in getAllCompletedTripHistory.
     */
    public DataDBEntityTrip getCompletedTripHistory(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_COMPLETED_TRIPS + " where " + "_id" + " = " + id + " ; ";
        Cursor c = db.rawQuery(sql, null);
        DataDBEntityTrip dataDBEntityTrip = null;
        if (c.moveToFirst()) {
            dataDBEntityTrip = new DataDBEntityTrip();
            dataDBEntityTrip.setId(c.getLong(c.getColumnIndex("_id")));
            dataDBEntityTrip.setFromPlace(c.getString(c.getColumnIndex("from_place")));
            dataDBEntityTrip.setToPlace(c.getString(c.getColumnIndex("to_place")));
            dataDBEntityTrip.setTime(c.getString(c.getColumnIndex("create_time")));
            dataDBEntityTrip.setStatus(c.getString(c.getColumnIndex("status")));
            dataDBEntityTrip.setOperator(c.getString(c.getColumnIndex("operator")));
            dataDBEntityTrip.setExtraDetailsObj(c.getString(c.getColumnIndex("extra_details")));
            dataDBEntityTrip.setStartTime(c.getString(c.getColumnIndex("start_time")));
            dataDBEntityTrip.setEndTime(c.getString(c.getColumnIndex("end_time")));
            dataDBEntityTrip.setBookingId(c.getString(c.getColumnIndex("booking_id")));
            dataDBEntityTrip.setFareChartClassificationName(c.getString(c.getColumnIndex("fare_chart_classification_name")));
            dataDBEntityTrip.setRawJSONObject(c.getString(c.getColumnIndex("raw_json_obj")));
        } else {
            c.close();
        }
        return dataDBEntityTrip;
    }

    /**
     * Closes the shared database after the delete. The next getReadableDatabase or
     * getWritableDatabase call on this helper opens a fresh handle.
     */
    public synchronized void deleteAllLocationHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_LOCATION_HISTORY);
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Same delete-then-close sequence as deleteAllLocationHistory, applied to the popular-places
     * table.
     */
    public synchronized void deleteAllPopularLocations() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_LOCATION_POPULAR_PLACES);
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Stores the JSON text as given, without parsing it. The returned rowid is the id that
     * getPublicTransportOfflineList later sets on the parsed object, or -1 if
     * SQLiteDatabase.insert fails.
     */
    public long savePublicTransport(String jsonObject) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("data", jsonObject);
        long insertedId = db.insert(TABLE_PUBLIC_TRANSPORT_OFFLINE, null, cv);
        return insertedId;
    }

    public List<DataPublicTransport> getPublicTransportOfflineList() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Descending _id puts the most recently saved entry first.
        String sql = "SELECT * FROM " + TABLE_PUBLIC_TRANSPORT_OFFLINE + " " + "order by " + "_id" + " desc ; ";
        Cursor c = db.rawQuery(sql, null);
        List<DataPublicTransport> list = new ArrayList<>();
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                // Each row's JSON is turned back into a DataPublicTransport through GSONHelper,
                // and the cast relies on that call returning an instance of the requested class.
                DataPublicTransport dataPublicTransport = (DataPublicTransport) GSONHelper.getGson(c.getString(c.getColumnIndex("data")), DataPublicTransport.class);
                // The id is taken from the row rather than from the JSON, so each entry can be
                // passed back to deleteSavedPublicTransport.
                dataPublicTransport.setId(c.getInt(c.getColumnIndex("_id")));
                list.add(dataPublicTransport);
                Log.d(TAG, "dataPublicTransport ==================== " + dataPublicTransport);
            }
            c.close();
        } else {
            // An empty table reaches this branch and the method returns an empty list, not null.
            Log.d(TAG, "CURSOT EMpty ==================== ");
        }
        return list;
    }

    /**
     * Deletes the row whose _id matches. An id with no matching row deletes nothing. The database
     * is then closed, and the next get*Database call reopens it.
     */
    public void deleteSavedPublicTransport(long id) {
        Log.d(TAG, " ============ id " + id);
        SQLiteDatabase db = this.getWritableDatabase();
        String deleteQuery = "delete from " + TABLE_PUBLIC_TRANSPORT_OFFLINE + " where " + "_id" + " = " + id + " ; ";
        db.execSQL(deleteQuery);
        db.close();
    }
}
