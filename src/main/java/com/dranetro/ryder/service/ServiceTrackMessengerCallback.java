/*
 * Runs as a started and bound Android service that watches one trip request node in Firebase and
 * relays each change to bound clients and to the status bar. Clients bind to get the Messenger,
 * register with MSG_REGISTER_CLIENT, and send trip details. MSG_TRIP_REQ_INITIAL_DATA stores those
 * details and attaches a value listener built from the stored ids. Each change sends a local
 * broadcast, sends MSG_FIREBASE_RESPONSE to the registered clients when the snapshot's ids match
 * the stored ones, and posts a notification unless listening is paused. Every attached ref and
 * listener is kept in paired lists so onDestroy can detach them.
 */
package com.dranetro.ryder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dranetro.ryder.R;
import com.dranetro.ryder.activity.ActivityMain;
import com.dranetro.ryder.activity.ActivityRideSummary;
import com.dranetro.ryder.activity.ActivityTrachRide;
import com.dranetro.ryder.data.DataFirebaseInitiatorTripRequest;
import com.dranetro.ryder.data.DataRideSummary;
import com.dranetro.ryder.data.DataUser;
import com.dranetro.ryder.utils.Log;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;

public class ServiceTrackMessengerCallback extends Service {

    private static final String TAG = "RYA:ServiceTrack";
    /**
     * Static so isRunning() can be read without an instance; set true in onCreate and false in
     * onDestroy.
     */
    private static boolean isRunning = false;
    private Context mContext;
    private NotificationManager notificationManager;
    private String mUserId;
    /**
     * Both ids start empty, and handleDataChange attaches nothing until both are non-empty;
     * TextUtils.isEmpty also treats null as empty.
     */
    private String mTripRequestId = "";
    private String mTripId = "";
    private String mOperator;
    /**
     * When true, changes still reach bound clients but no notification is posted; it is set by the
     * start intent, by MSG_PAUSE_LISTENING and by incoming trip data.
     */
    private boolean mPauseListening = false;
    private boolean mConfirmationShown;
    private NotificationManager mNM;
    private boolean mFireBaseFired = false;
    /**
     * Paired with mTripListeners by index: entry i of one list belongs to entry i of the other.
     * handleDataChange adds to both in the same order, and onDestroy relies on that to detach each
     * listener from its own ref.
     */
    private final ArrayList<Firebase> mListenedRefs = new ArrayList<Firebase>();
    private final ArrayList<ValueEventListener> mTripListeners = new ArrayList<ValueEventListener>();
    public static final String KEY_PAUSE_LISTENING = "KEY_PAUSE_LISTENING";

    ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    int mValue = 0;
    /**
     * Message codes shared with clients through msg.what; MSG_FIREBASE_RESPONSE flows from the
     * service to clients, and the others arrive in IncomingHandler.
     */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_INT_VALUE = 3;
    public static final int MSG_SET_STRING_VALUE = 4;
    public static final int MSG_FIREBASE_RESPONSE = 5;
    public static final int MSG_PAUSE_LISTENING = 6;
    public static final int MSG_TRIP_REQ_DATA = 7;
    public static final int MSG_TRIP_REQ_INITIAL_DATA = 8;

    final Messenger mMessenger = new Messenger(new IncomingHandler()); // Target we publish for clients to send messages to IncomingHandler.

    class IncomingHandler extends Handler { // Handler of incoming messages from clients.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // replyTo is the Messenger that later receives MSG_FIREBASE_RESPONSE; entries
                    // leave the list on MSG_UNREGISTER_CLIENT or when a send throws
                    // RemoteException.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_PAUSE_LISTENING:
                    // msg.obj is cast and unboxed to a boolean, so it must carry a Boolean.
                    mPauseListening = (boolean) msg.obj;
                    break;
                // Only replaces the stored fields. An already attached listener keeps watching the
                // path built when it was attached, so a new path is watched only after
                // MSG_TRIP_REQ_INITIAL_DATA.
                case MSG_TRIP_REQ_DATA:
                    Log.d(TAG, " GOT MESSAGE MSG_TRIP_REQ_DATA Data " + (DataFirebaseInitiatorTripRequest) msg.obj);
                    storeTripDetails((DataFirebaseInitiatorTripRequest) msg.obj);
                    break;
                case MSG_TRIP_REQ_INITIAL_DATA:
                    Log.d(TAG, " GOT MESSAGE MSG_TRIP_REQ_INITIAL_DATA DATA " + (DataFirebaseInitiatorTripRequest) msg.obj);
                    storeTripDetails((DataFirebaseInitiatorTripRequest) msg.obj);
                    // Runs after the fields are stored because it builds the Firebase path from
                    // them; if either id is still empty, nothing is attached.
                    handleDataChange();
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_INT_VALUE:
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients wrap this binder in a Messenger, and every message they send through it ends up
        // in IncomingHandler.handleMessage.
        return mMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNM = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        mContext = this;
        Log.i(TAG, "Service Started.");
        isRunning = true;
        // Concatenation with an empty string turns the stored value into a String; onStartCommand
        // overwrites it whenever an intent arrives.
        mUserId = DataUser.getUserIdFromPref() + "";     //Reading user from sharedpref
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MyService", "Received start id " + startId + ": " + intent);
        Log.i(TAG, " onStartCommand ");
        Log.i(TAG, "Received start id " + startId + ": " + intent);

        // a sticky restart delivers a null intent
        if (intent != null) {
            // getStringExtra returns null for a missing extra, which replaces the empty default;
            // handleDataChange treats null like empty. A start command only stores values and
            // never attaches a listener itself.
            mTripRequestId = intent.getStringExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID");
            mUserId = intent.getStringExtra("KEY_USER_ID");
            mTripId = intent.getStringExtra("KEY_TRIP_ID");
            mOperator = intent.getStringExtra("KEY_OPERATOR");
            mPauseListening = intent.getBooleanExtra(KEY_PAUSE_LISTENING, false);
            // Defaults to true when the extra is absent, while the pause flag above defaults to
            // false.
            mConfirmationShown = intent.getBooleanExtra("KEY_CONFIRMATION_SHOWN", true);
        }
        Log.d(TAG, " mTripRequestId " + mTripRequestId);
        Log.d(TAG, " mUserId " + mUserId);
        Log.d(TAG, " mTripId " + mTripId);
        Log.d(TAG, " mOperator " + mOperator);
        Log.d(TAG, " mPauseListening " + mPauseListening);
        Log.d(TAG, " mConfirmationShown " + mConfirmationShown);

        // START_STICKY makes the system recreate a killed service and call this again with a null
        // intent. The new instance then starts with the field defaults plus the user id read in
        // onCreate.
        return START_STICKY;
    }

    /**
     * Copies all six trip fields from the message object into the service; a null argument leaves
     * the current state unchanged.
     */
    private void storeTripDetails(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest) {
        if (mDataFirebaseInitiatorTripRequest != null) {
            mTripRequestId = mDataFirebaseInitiatorTripRequest.getTripRequestId();
            mUserId = mDataFirebaseInitiatorTripRequest.getUserId();
            mTripId = mDataFirebaseInitiatorTripRequest.getTripId();
            mOperator = mDataFirebaseInitiatorTripRequest.getOperator();
            mPauseListening = mDataFirebaseInitiatorTripRequest.isPauseListening();
            mConfirmationShown = mDataFirebaseInitiatorTripRequest.isConfirmationShown();
        }
    }

    /**
     * Works in the reverse direction: before the snapshot object is sent, its six fields are
     * overwritten with the service's current values. Clients therefore see the service's pause and
     * confirmation flags rather than whatever the snapshot held.
     */
    private void reStoreTripDetails(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest) {
        if (mDataFirebaseInitiatorTripRequest != null) {
            mDataFirebaseInitiatorTripRequest.setTripRequestId(mTripRequestId);
            mDataFirebaseInitiatorTripRequest.setUserId(mUserId);
            mDataFirebaseInitiatorTripRequest.setTripId(mTripId);
            mDataFirebaseInitiatorTripRequest.setOperator(mOperator);
            mDataFirebaseInitiatorTripRequest.setPauseListening(mPauseListening);
            mDataFirebaseInitiatorTripRequest.setConfirmationShown(mConfirmationShown);
        }
    }

    private void handleDataChange() {
        if (!TextUtils.isEmpty(mTripId) && !TextUtils.isEmpty(mTripRequestId)) {
            // The path nests the trip under user, trip request and trip id; for example user 7,
            // request 12 and trip 40 give users/7/trips/12/initiator_trip_requests/40.
            String fireBaseUrl = "https://trips-db.firebaseio.example/users/" + mUserId + "/trips/" + mTripRequestId + "/initiator_trip_requests/" + mTripId;
            Log.d(TAG, " fireBaseUrl : " + fireBaseUrl);
            Firebase ref = new  Firebase(fireBaseUrl);
            // The Firebase value listener fires once with the current value and again on each
            // change; the returned listener is kept so it can be removed later.
            ValueEventListener listener = ref.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.d(TAG, " snapshot " + snapshot);
                    // getValue maps the snapshot onto the data class and yields null when the node
                    // does not exist.
                    DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest =
                            snapshot.getValue(DataFirebaseInitiatorTripRequest.class);
                    Log.d(TAG, " inside onDataChanged ");
                    // Sent on every callback, even when the node is missing, so local receivers
                    // refresh their trip lists in every case.
                    Intent tripsUpdateIntent = new Intent("BROAD_CAST_RECEIVER_UPDATE_TRIPS");
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(tripsUpdateIntent);
                    if (mDataFirebaseInitiatorTripRequest == null) {
                        Log.d(TAG, " mDataFirebaseInitiatorTripRequest ---------- null ");
                    } else {
                        // sending the message to the UI that data was changed
                        sendFireBaseResponse(mDataFirebaseInitiatorTripRequest);
                        if (!mPauseListening)  // doing the updating only if pause listening is not set
                            // sending the notification
                            sendNotification(mDataFirebaseInitiatorTripRequest);
                    }
                }

                @Override
                public void onCancelled(FirebaseError firebaseError) {
                    Log.d(TAG, " inside onCancelled ");
                    // A failed read is only logged; the listener stays in the lists and is removed
                    // in onDestroy.
                    System.out.println("The read failed: " + firebaseError.getMessage());
                }
            });
            // Added together so that index i in both lists always refers to the same attachment.
            mListenedRefs.add(ref);
            mTripListeners.add(listener);

            mFireBaseFired = true;
        }
    }

    // sending the message to the UI that data was changed
    private void sendFireBaseResponse(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest) {
        reStoreTripDetails(mDataFirebaseInitiatorTripRequest);

        // Clients receive the data only when the snapshot's initiator id matches mTripRequestId
        // and its own id matches mTripId. The ids are turned into strings and compared ignoring
        // case, so an initiator id of 12 and an id of 40 match the stored "12" and "40".
        if ((mDataFirebaseInitiatorTripRequest.getInitiator().getId() + "").equalsIgnoreCase(mTripRequestId) && (mDataFirebaseInitiatorTripRequest.getId() + "").equalsIgnoreCase(mTripId)) {
            Log.d(TAG, "inside sendFireBaseResponse " + mDataFirebaseInitiatorTripRequest);
            // Iterates backwards so that removing index i after a RemoteException does not shift a
            // client that has not been tried yet.
            for (int i = mClients.size() - 1; i >= 0; i--) {
                try {
                    // A new Message is obtained for each client because a Message belongs to the
                    // queue it was sent to.
                    Message msg = Message.obtain(null, MSG_FIREBASE_RESPONSE);
                    msg.obj = mDataFirebaseInitiatorTripRequest;
                    mClients.get(i).send(msg);
                    Log.d(TAG, "------------------- sending data ");
                } catch (RemoteException e) {
                    mClients.remove(i);
                }
            }
        }
    }

    /**
     * A non-empty booking status decides the text; otherwise the trip status does. Unmatched
     * statuses keep the accepted text with no summary. For example, with no booking and the status
     * "acceptor_cancelled", the body is the driver-cancelled text and showTripSummary becomes
     * true, so a tap opens ActivityMain.
     */
    private void sendNotification(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest) {

        String bookingStatus = "";
        if (mDataFirebaseInitiatorTripRequest != null) {
            if (mDataFirebaseInitiatorTripRequest.getBooking() != null) {
                bookingStatus = mDataFirebaseInitiatorTripRequest.getBooking().getStatus();
            }
            String title = getString(R.string.app_name);
            String body = getString(R.string.your_trip_accepted);

            boolean showTripSummary = false;

            if (TextUtils.isEmpty(bookingStatus)) {
                if (mDataFirebaseInitiatorTripRequest.getStatus().equalsIgnoreCase("accepted")) {
                    body = getString(R.string.your_trip_accepted);
                } else if (mDataFirebaseInitiatorTripRequest.getStatus().equalsIgnoreCase("initiator_cancelled")) {
                    body = getString(R.string.you_canceled_trip);
                    showTripSummary = true;
                } else if (mDataFirebaseInitiatorTripRequest.getStatus().equalsIgnoreCase("acceptor_cancelled")) {
                    body = getString(R.string.driver_canceled_trip);
                    showTripSummary = true;
                } else if (mDataFirebaseInitiatorTripRequest.getStatus().equalsIgnoreCase("user_cancelled")) {
                    body = getString(R.string.you_canceled_trip);
                    showTripSummary = true;
                } else if (mDataFirebaseInitiatorTripRequest.getStatus().equalsIgnoreCase("driver_cancelled")) {
                    body = getString(R.string.driver_canceled_trip);
                    showTripSummary = true;
                }
            } else {
                if (bookingStatus.equalsIgnoreCase("pending")) {
                    body = getString(R.string.your_trip_accepted);
                } else if (bookingStatus.equalsIgnoreCase("enroute_pickup")) {
                    body = getString(R.string.driver_on_the_way);
                } else if (bookingStatus.equalsIgnoreCase("arrived")) {
                    body = getString(R.string.driver_arrived);
                } else if (bookingStatus.equalsIgnoreCase("in_progress")) {
                    body = getString(R.string.your_trip_in_progress);
                } else if (bookingStatus.equalsIgnoreCase("user_cancelled")) {
                    body = getString(R.string.you_canceled_trip);
                    showTripSummary = true;
                } else if (bookingStatus.equalsIgnoreCase("driver_cancelled")) {
                    body = getString(R.string.driver_canceled_trip);
                    showTripSummary = true;
                } else if (bookingStatus.equalsIgnoreCase("completed")) {
                    body = getString(R.string.trip_ended);
                }
            }
            updateNotification(mDataFirebaseInitiatorTripRequest, title, body, showTripSummary);
        }
    }

    /**
     * Builds a tap target for ActivityRideSummary from the DataRideSummary bundle plus the stored
     * ids, then posts it through the same notification method as the other paths.
     */
    private void showRideSummary(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest, String title, String body) {
        Intent showSummary = new Intent(this, ActivityRideSummary.class);
        showSummary.putExtras(DataRideSummary.buildBundle(mDataFirebaseInitiatorTripRequest));
        showSummary.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        showSummary.putExtra("KEY_TRIP_ID", mTripId);
        showSummary.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID", mTripRequestId);
        showSummary.putExtra("KEY_OPERATOR", mOperator);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, showSummary, 0);
        updateNotification(mDataFirebaseInitiatorTripRequest, pendingIntent, title, body);
    }

    /**
     * Cancellations send the tap to ActivityMain and everything else to ActivityTrachRide. The ids
     * in the extras come from the snapshot, not from the service fields.
     */
    private void updateNotification(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest, String title, String body, boolean showTripSummary) {

        Intent resultIntent;
        if (showTripSummary) {
            resultIntent = new Intent(this, ActivityMain.class);
        } else {
            resultIntent = new Intent(this, ActivityTrachRide.class);
        }
        resultIntent.putExtra("KEY_TRIP_ID", "" + mDataFirebaseInitiatorTripRequest.getId());
        resultIntent.putExtra("KEY_FOR_STRING_INITIATOR_TRIP_REQUEST_ID", "" + mDataFirebaseInitiatorTripRequest.getInitiator().getId());
        resultIntent.putExtra("KEY_OPERATOR", mOperator);
        resultIntent.putExtra("KEY_CONFIRMATION_SHOWN", mConfirmationShown);
        resultIntent.putExtra("KEY_FIREBASE_TRIP_REQUEST", mDataFirebaseInitiatorTripRequest);
        // set flag to restart/relaunch the app

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // unique action so that each intent is told apart
        resultIntent.setAction("" + new Date().getTime());


        Log.d(TAG, "intent_data -------------------------------------------------------------------------------");
        Log.d(TAG, "intent_data handleIntent mTripId:" + mTripId + " mInitiatorId: " + mTripRequestId);
        Log.d(TAG, "intent_data handleIntent tripRequest.getId():" + mDataFirebaseInitiatorTripRequest.getId() + " tripRequest.getInitiator().getId(): " + mDataFirebaseInitiatorTripRequest.getInitiator().getId());
        Log.d(TAG, "intent_data handleIntent mOperator:" + mOperator + " mConfiramationShown: " + mConfirmationShown);
        Log.d(TAG, "intent_data inside handleIntent tripRequest : " + mDataFirebaseInitiatorTripRequest);
        Log.d(TAG, "intent_data -------------------------------------------------------------------------------");

        // The request code is the trip id cast to int; FLAG_UPDATE_CURRENT replaces the extras of
        // any matching PendingIntent still held.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) mDataFirebaseInitiatorTripRequest.getId(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        updateNotification(mDataFirebaseInitiatorTripRequest, pendingIntent, title, body);
    }

    /**
     * The notification id is the initiator id cast to int, so each update for the same trip
     * request replaces the previous notification instead of stacking. Both branches set
     * FLAG_AUTO_CANCEL, so tapping the notification also removes it.
     */
    private void updateNotification(DataFirebaseInitiatorTripRequest mDataFirebaseInitiatorTripRequest, PendingIntent pendingIntent, String title, String body) {
        // This is deprecated, but still in use to support older versions
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            Notification notification = new Notification.Builder(mContext)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.yoride_logo_white)
                    .getNotification();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify((int) mDataFirebaseInitiatorTripRequest.getInitiator().getId(), notification);
            // else if building for API15 or later
        } else {
            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.yoride_logo_white)
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(title)
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNM.notify((int) mDataFirebaseInitiatorTripRequest.getInitiator().getId(), notification);
        }
    }

    /**
     * Lets callers check the flag without binding; it only reflects this process's onCreate and
     * onDestroy calls.
     */
    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MyService", "Service Stopped.");
        isRunning = false;
        // Detaches each listener from the ref it was added to. Without this, Firebase would keep
        // delivering changes to a destroyed service.
        for (int i = 0; i < mListenedRefs.size(); i++) {
            mListenedRefs.get(i).removeEventListener(mTripListeners.get(i));
        }
        mListenedRefs.clear();
        mTripListeners.clear();
    }


}
