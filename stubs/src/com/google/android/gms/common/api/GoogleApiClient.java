// Stand-in for Google Play services (GoogleApiClient): a local client; connect() reports onConnected on the main looper.
package com.google.android.gms.common.api;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Object> options;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;
    private int attempt;

    private GoogleApiClient(Builder b) {
        context = b.context;
        options = b.options;
        callbacks = b.callbacks;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) {
        return (O) options.get(api);
    }

    public void connect() {
        if (connected) return;
        connected = true;
        final int current = ++attempt;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connected || current != attempt) return;
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    /**
     * Only clears the flag; a post still pending from connect() then does nothing, and
     * onConnectionSuspended is never called.
     */
    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Object> options = new HashMap<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private FragmentActivity managedBy;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api<?> api) {
            options.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O apiOptions) {
            options.put(api, apiOptions);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        /** Connections never fail here, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        /** Connects while the activity is started, disconnects when it stops. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener l) {
            // The failure listener is dropped here, unlike Play services.
            managedBy = activity;
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(this);
            if (managedBy != null) {
                managedBy.getLifecycle().addObserver((GenericLifecycleObserver) (owner, event) -> {
                    if (event == Lifecycle.Event.ON_START) client.connect();
                    else if (event == Lifecycle.Event.ON_STOP) client.disconnect();
                });
            }
            return client;
        }
    }
}
