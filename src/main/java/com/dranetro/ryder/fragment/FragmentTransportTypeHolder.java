/*
 * Shows a row of four transportation-type buttons (taxi, shared taxi, public transport, bike),
 * marks the selected one and reports clicks to an optional callback. The selection is kept in
 * selectedTransportation, so it can be set before the views exist and applied by initView.
 * setSelected also applies the trip mode: "PACKAGE" (any case) shows only the taxi, marked
 * selected, and hides the other three. A later setSelected outside that mode brings those three
 * back. setTripMode and setVisibility change nothing on screen until setSelected runs or the
 * buttons are otherwise refreshed.
 */
package com.dranetro.ryder.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranetro.ryder.R;
import com.dranetro.ryder.callbacks.CallbackTransportationType;
import com.dranetro.ryder.data.EnumTransportationType;
import com.dranetro.ryder.utils.Log;
import com.dranetro.ryder.widget.ViewTransportationType;

public class FragmentTransportTypeHolder extends MyFragment {
    private static final String TAG = "RYA:TransportTypeHolder";

    private ViewTransportationType mTypeTaxi;
    private ViewTransportationType mTypeShareTaxi;
    private ViewTransportationType mTypePublicTransport;
    private ViewTransportationType mTypeBike;
    /**
     * Defaults to TAXI and is kept even while the views do not exist, so initView can apply it.
     */
    private EnumTransportationType selectedTransportation = EnumTransportationType.TAXI;

    public CallbackTransportationType getCallbackTransportationType() {
        return mCallbackTransportationType;
    }

    public void setCallbackTransportationType(CallbackTransportationType mCallbackTransportationType) {
        this.mCallbackTransportationType = mCallbackTransportationType;
    }

    /**
     * Optional; when null, clicks still change the selection but nothing is reported.
     */
    private CallbackTransportationType mCallbackTransportationType;

    public EnumTransportationType getEnumTransportationType() {
        return mEnumTransportationType;
    }

    public void setEnumTransportationType(EnumTransportationType mEnumTransportationType) {
        this.mEnumTransportationType = mEnumTransportationType;
    }

    /**
     * Only stored and returned here; no logic in this class reads it.
     */
    private EnumTransportationType mEnumTransportationType;

    /**
     * All four buttons share this listener. The selection is updated before the callback is
     * invoked.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d(TAG, "OnClick");
            // An unmatched view id reports TAXI without changing the selection.
            EnumTransportationType callBackVal = EnumTransportationType.TAXI;
            switch (v.getId()) {
                case R.id.taxi:
                    setSelected(EnumTransportationType.TAXI);
                    callBackVal = EnumTransportationType.TAXI;
                    break;

                case R.id.shared_taxi:
                    setSelected(EnumTransportationType.SHARED_TAXI);
                    callBackVal = EnumTransportationType.SHARED_TAXI;
                    break;

                case R.id.bike:
                    setSelected(EnumTransportationType.BIKE);
                    callBackVal = EnumTransportationType.BIKE;
                    break;

                case R.id.public_transport:
                    setSelected(EnumTransportationType.PUBLIC_TRANSPORT);
                    callBackVal = EnumTransportationType.PUBLIC_TRANSPORT;
                    break;
            }
            if (mCallbackTransportationType != null)
                mCallbackTransportationType.onTransportationTypeClick(callBackVal);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transport_type_holder, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(getView());
    }

    /**
     * Tags each button with its type, applies the stored selection, then attaches the shared click
     * listener.
     */
    private void initView(View view) {
        if (view != null) {
            mTypeTaxi = (ViewTransportationType) view.findViewById(R.id.taxi);
            mTypeShareTaxi = (ViewTransportationType) view.findViewById(R.id.shared_taxi);
            mTypePublicTransport = (ViewTransportationType) view.findViewById(R.id.public_transport);
            mTypeBike = (ViewTransportationType) view.findViewById(R.id.bike);

            mTypeTaxi.setEnumTransportationType(EnumTransportationType.TAXI);
            mTypeShareTaxi.setEnumTransportationType(EnumTransportationType.SHARED_TAXI);
            mTypePublicTransport.setEnumTransportationType(EnumTransportationType.PUBLIC_TRANSPORT);
            mTypeBike.setEnumTransportationType(EnumTransportationType.BIKE);
            // Applies whatever setSelected stored before the view existed, TAXI by default.
            setSelected(selectedTransportation);

            mTypeTaxi.setOnClickListener(mOnClickListener);
            mTypeShareTaxi.setOnClickListener(mOnClickListener);
            mTypePublicTransport.setOnClickListener(mOnClickListener);
            mTypeBike.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Only TAXI and PUBLIC_TRANSPORT are handled; other types are ignored. It is a no-op before
     * the views exist, and a later setSelected can change these visibilities again.
     */
    public void setVisibility(EnumTransportationType type, int visibility) {
        switch (type) {
            case TAXI:
                if (mTypeTaxi != null) {
                    mTypeTaxi.setVisibility(visibility);
                }
                break;
            case PUBLIC_TRANSPORT:
                if (mTypePublicTransport != null) {
                    mTypePublicTransport.setVisibility(visibility);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Always records the selection, but updates views only once they exist. mTypeTaxi serves as
     * the check for all four, since initView assigns them together.
     */
    public void setSelected(EnumTransportationType transportationType) {
        selectedTransportation = transportationType;
        if (mTypeTaxi != null) {

            // Package trips only offer taxis
            if (!TextUtils.isEmpty(mMode) && mMode.equalsIgnoreCase("PACKAGE")) {
                // In PACKAGE mode the taxi is marked selected whatever the argument, while
                // selectedTransportation still keeps the argument. The other buttons' selected
                // flags are left as they were.
                mTypeTaxi.setViewSelected(true);
                mTypeTaxi.setVisibility(View.VISIBLE);
                mTypePublicTransport.setVisibility(View.GONE);
                mTypeBike.setVisibility(View.GONE);
                mTypeShareTaxi.setVisibility(View.GONE);
                mPackageViewsHidden = true;
            } else {
                // Show again the views that PACKAGE mode hid.
                if (mPackageViewsHidden) {
                    // For example, after PACKAGE mode, setTripMode("P2P") then setSelected(BIKE)
                    // makes the three hidden buttons visible again, clears the flag and marks only
                    // the bike selected.
                    mTypePublicTransport.setVisibility(View.VISIBLE);
                    mTypeBike.setVisibility(View.VISIBLE);
                    mTypeShareTaxi.setVisibility(View.VISIBLE);
                    mPackageViewsHidden = false;
                }

                // Exactly one of the four buttons ends up marked selected.
                switch (selectedTransportation) {
                    case BIKE:
                        mTypeTaxi.setViewSelected(false);
                        mTypeShareTaxi.setViewSelected(false);
                        mTypePublicTransport.setViewSelected(false);
                        mTypeBike.setViewSelected(true);
                        break;
                    case TAXI:
                        mTypeTaxi.setViewSelected(true);
                        mTypeShareTaxi.setViewSelected(false);
                        mTypePublicTransport.setViewSelected(false);
                        mTypeBike.setViewSelected(false);
                        break;
                    case SHARED_TAXI:
                        mTypeTaxi.setViewSelected(false);
                        mTypeShareTaxi.setViewSelected(true);
                        mTypePublicTransport.setViewSelected(false);
                        mTypeBike.setViewSelected(false);
                        break;
                    case PUBLIC_TRANSPORT:
                        mTypeTaxi.setViewSelected(false);
                        mTypeShareTaxi.setViewSelected(false);
                        mTypePublicTransport.setViewSelected(true);
                        mTypeBike.setViewSelected(false);
                        break;
                }
            }
        }
    }

    /**
     * Any value other than "PACKAGE" (ignoring case), including null or empty, takes the normal
     * branch.
     */
    private String mMode = "P2P";

    /**
     * Set only when PACKAGE mode hides the three buttons, so they are made visible again just once
     * after leaving that mode.
     */
    private boolean mPackageViewsHidden = false;

    /**
     * Only stores the mode; the buttons change on the next setSelected call.
     */
    public void setTripMode(String tripMode) {
        mMode = tripMode;
    }
}
