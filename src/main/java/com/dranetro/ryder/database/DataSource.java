/*
 * Wraps the MySQLiteHelper in one object used for users, location history, popular places,
 * completed trips and saved public transport. The user methods open the writable database, call
 * the helper and close it within each call. The other methods pass straight to the helper without
 * calling open or close themselves.
 */
package com.dranetro.ryder.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dranetro.ryder.data.DataDBEntityTrip;
import com.dranetro.ryder.data.DataLocationHistory;
import com.dranetro.ryder.data.DataPublicTransport;
import com.dranetro.ryder.data.DataUser;

import java.sql.SQLException;
import java.util.List;

public class DataSource {
    private static final String TAG = "RYA:DataSource";
    private MySQLiteHelper dbHelper;
    private SQLiteDatabase database;

    public DataSource(Context context) {
        // The helper comes from MySQLiteHelper.getInstance rather than a constructor.
        dbHelper = MySQLiteHelper.getInstance(context);
    }

    public void open() throws SQLException {
        // Stores the writable database handle, but the queries below go through the helper, not
        // this field.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, not through the database field.
        dbHelper.close();
    }

    public long insertUserDetails(DataUser dataUser) {
        // Stays -1 when open throws, and close still runs afterwards because it sits outside the
        // try.
        long id = -1;
        try {
            open();
            id = dbHelper.insertUserDetails(dataUser);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        close();
        return id;
    }

    public DataUser getUserDetails(String name) {
        // Starts as a blank DataUser, so a failed open returns that object rather than null, while
        // on success the helper's result replaces it.
        DataUser dataUser = new DataUser(null);
        try {
            open();

            dataUser = dbHelper.getUsertDetails(name);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        close();
        return dataUser;
    }

    public DataUser getUserDetails() {
        DataUser dataUser = new DataUser(null);
        try {
            open();
            // Same open, query and close sequence as the named lookup, but passes null as the
            // name.
            dataUser = dbHelper.getUsertDetails(null);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        close();
        return dataUser;
    }

    public long insertLocationHistory(DataLocationHistory dataHistory) {
        // From here on, no method calls open or close, so all database access is left to the
        // helper.
        return dbHelper.insertLocationHistory(dataHistory);
    }

    public long insertDataLocationPopularPlaces(DataLocationHistory dataHistory) {
        return dbHelper.insertDataLocationPopularPlaces(dataHistory);
    }

    public Cursor getLocationHistory() {
        return dbHelper.getLocationHistory();
    }

    public Cursor getLocationPopularPlaces() {
        return dbHelper.getLocationPopularPlaces();
    }

    public long insertCompletedTrip(DataDBEntityTrip data) {
        return dbHelper.insertCompletedTrip(data);
    }

    public void deleteAllLocationHistory() {
        dbHelper.deleteAllLocationHistory();
    }

    public void deleteAllPopularLocations() {
        dbHelper.deleteAllPopularLocations();
    }

    public void deleteAllCompletedTripHistory() {
        dbHelper.deleteAllCompletedTripHistory();
    }

    public List<DataDBEntityTrip> getAllCompletedTripHistory() {
        return dbHelper.getAllCompletedTripHistory();
    }

    public DataDBEntityTrip getCompletedTripHistory(long id) {
        return dbHelper.getCompletedTripHistory(id);
    }

    public long savePublicTransport(String json) {
        // Logs the full JSON at debug level before it is handed to the helper.
        Log.d(TAG, "ANRFK =============== " + json);
        return dbHelper.savePublicTransport(json);
    }

    public List<DataPublicTransport> getPublicTransportOfflineList() {
        return dbHelper.getPublicTransportOfflineList();
    }

    public void deleteSavedPublicTransport(long id) {
        // Removes the saved public-transport entry whose row id was returned by
        // savePublicTransport.
        dbHelper.deleteSavedPublicTransport(id);

    }

}
