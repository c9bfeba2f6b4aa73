/*
 * Gson model of one transit itinerary, plus helpers that sort its legs into walks and rides.
 * getTransitLegs builds a fresh list of the non-walk legs on every call. initOtherItems caches the
 * first of those legs in a transient field, and hasTransport and willSatisfyTransport test the
 * rides against an EnumHexValuePublicTrans filter through isOfKind. The nested Leg, Place, Step,
 * Fare, FareDetail and Money classes mirror the JSON objects. Transient fields are dropped by both
 * Java serialization and Gson, so they are null in any copy read back and must be rebuilt or set
 * again.
 */
package com.dranetro.ryder.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One public transport itinerary (Gson). Times are epoch milliseconds, durations seconds and
 * distances metres. id (the saved row) and suggestionText are set by the app.
 */
public class DataPublicTransport implements Serializable {

    @SerializedName("duration")
    private int duration;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("fare")
    private Fare fare;
    @SerializedName("legs")
    private List<Leg> legs;

    private long id;
    private String suggestionText;
    /**
     * Null after deserialization and also when the trip has no ride, so an all-walk trip
     * recomputes the list on every call to getFirstNonWalkLeg.
     */
    private transient Leg firstNonWalkLeg;

    /**
     * Finds the first leg that is not a walk. Items read back from storage get it on first use.
     */
    public void initOtherItems() {
        // Example: legs WALK, BUS, WALK, SUBWAY give rides [BUS, SUBWAY], so the cached leg is the
        // BUS one; an all-walk or null legs list caches null.
        List<Leg> rides = getTransitLegs();
        firstNonWalkLeg = rides.isEmpty() ? null : rides.get(0);
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public int getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public Fare getFare() {
        return fare;
    }

    public Leg getFirstNonWalkLeg() {
        // Lazy fill, because the transient field is lost whenever the object is serialized and
        // read back.
        if (firstNonWalkLeg == null) {
            initOtherItems();
        }
        return firstNonWalkLeg;
    }

    public String getFirstNonWalkLegMode() {
        Leg leg = getFirstNonWalkLeg();
        return leg == null ? null : leg.getMode();
    }

    /**
     * The stop where the first ride starts, or null if unknown.
     */
    public String getFirstStop() {
        Leg leg = getFirstNonWalkLeg();
        // Null both when there is no ride and when the ride carries no from place.
        return leg == null || leg.getFrom() == null ? null : leg.getFrom().getName();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSuggestionText() {
        return suggestionText;
    }

    public void setSuggestionText(String suggestionText) {
        this.suggestionText = suggestionText;
    }

    /**
     * True when some ride is of the given kind; NO_TRANSFERS means at most one ride.
     */
    public boolean hasTransport(EnumHexValuePublicTrans transport) {
        // Only the number of rides matters here. Example: WALK, BUS, WALK, SUBWAY has 2 rides, so
        // it is false; an all-walk trip has 0 rides, so it is true.
        if (transport == EnumHexValuePublicTrans.NO_TRANSFERS) {
            return getTransitLegs().size() <= 1;
        }
        // Any single matching ride is enough, whatever the other rides are.
        for (Leg leg : getTransitLegs()) {
            if (isOfKind(leg, transport)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is a ride and every ride is of the given kind (e.g. bus only).
     */
    public boolean willSatisfyTransport(EnumHexValuePublicTrans transport) {
        // Hands off to hasTransport so both methods apply the same at-most-one-ride rule.
        if (transport == EnumHexValuePublicTrans.NO_TRANSFERS) {
            return hasTransport(transport);
        }
        List<Leg> rides = getTransitLegs();
        for (Leg leg : rides) {
            if (!isOfKind(leg, transport)) {
                return false;
            }
        }
        // An empty rides list passes the loop without a check, so this line keeps an all-walk trip
        // from satisfying a filter. Example: BUS, BUS satisfies BUS; BUS, SUBWAY does not.
        return !rides.isEmpty();
    }

    /**
     * Modes are compared case-insensitively with the enum values, and TRAIN matches the SUBWAY
     * mode. AC_SERVICE looks only at the ac flag, whatever the mode. Any other filter never
     * matches, and a null mode never matches BUS or TRAIN.
     */
    private static boolean isOfKind(Leg leg, EnumHexValuePublicTrans transport) {
        switch (transport) {
            case BUS:
                return EnumLegType.BUS.getNumVal().equalsIgnoreCase(leg.getMode());
            case TRAIN:
                return EnumLegType.SUBWAY.getNumVal().equalsIgnoreCase(leg.getMode());
            case AC_SERVICE:
                return leg.isAc();
            default:
                return false;
        }
    }

    /**
     * A null legs list counts as empty. A leg whose mode is null is not equal to WALK, so it
     * counts as a ride. The list is new on each call, so changing it leaves legs untouched.
     */
    private List<Leg> getTransitLegs() {
        List<Leg> rides = new ArrayList<>();
        for (Leg leg : legs == null ? Collections.<Leg>emptyList() : legs) {
            if (!EnumLegType.WALK.getNumVal().equalsIgnoreCase(leg.getMode())) {
                rides.add(leg);
            }
        }
        return rides;
    }

    /**
     * One segment of the itinerary. Alongside the JSON fields it holds app state: checkedIn and
     * viewDetailedLegClicked stay with the leg when it is serialized, but dataAlternativeCab does
     * not.
     */
    public static class Leg implements Serializable {
        @SerializedName("mode")
        private String mode;
        @SerializedName("route")
        private String route;
        @SerializedName("routeId")
        private String routeId;
        @SerializedName("tripId")
        private String tripId;
        @SerializedName("headsign")
        private String headSign;
        @SerializedName("startTime")
        private long startTime;
        @SerializedName("endTime")
        private long endTime;
        @SerializedName("duration")
        private int duration;
        @SerializedName("distance")
        private double distance;
        @SerializedName("realTime")
        private boolean realTime;
        @SerializedName("ac")
        private boolean ac;
        @SerializedName("from")
        private Place from;
        @SerializedName("to")
        private Place to;
        @SerializedName("steps")
        private List<Step> steps;
        @SerializedName("intermediateStops")
        private List<Place> stops;
        @SerializedName("alternativeModes")
        private List<DataOperator> alternativeModes;

        private boolean checkedIn;
        private boolean viewDetailedLegClicked;
        /**
         * Transient, so a leg read back from storage or an intent has no alternative cab until
         * setDataAlternativeCab is called again.
         */
        private transient DataAlternativeCab dataAlternativeCab;

        public String getMode() {
            return mode;
        }

        public String getRoute() {
            return route;
        }

        public String getRouteId() {
            return routeId;
        }

        public String getTripId() {
            return tripId;
        }

        public String getHeadSign() {
            return headSign;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getDuration() {
            return duration;
        }

        public double getDistance() {
            return distance;
        }

        public boolean isRealTime() {
            return realTime;
        }

        public boolean isAc() {
            return ac;
        }

        public Place getFrom() {
            return from;
        }

        public Place getTo() {
            return to;
        }

        public List<Step> getSteps() {
            return steps;
        }

        public List<Place> getStops() {
            return stops;
        }

        public void setStops(List<Place> stops) {
            this.stops = stops;
        }

        public List<DataOperator> getAlternativeModes() {
            return alternativeModes;
        }

        public boolean isCheckedIn() {
            return checkedIn;
        }

        public void setCheckedIn(boolean checkedIn) {
            this.checkedIn = checkedIn;
        }

        public boolean isViewDetailedLegClicked() {
            return viewDetailedLegClicked;
        }

        public void setViewDetailedLegClicked(boolean viewDetailedLegClicked) {
            this.viewDetailedLegClicked = viewDetailedLegClicked;
        }

        public DataAlternativeCab getDataAlternativeCab() {
            return dataAlternativeCab;
        }

        public void setDataAlternativeCab(DataAlternativeCab dataAlternativeCab) {
            this.dataAlternativeCab = dataAlternativeCab;
        }

        public DataOperator getBookedAlternative() {
            // Returns the operator only when an alternative cab is attached and marked booked;
            // otherwise null.
            return dataAlternativeCab == null || !dataAlternativeCab.isBooked() ? null : dataAlternativeCab.getDataOperator();
        }
    }

    /**
     * A named place: a leg's ends (for a ride, stops with their place in the run) or one of its stops.
     */
    public static class Place implements Serializable {
        @SerializedName("name")
        private String name;
        @SerializedName("lat")
        private double lat;
        @SerializedName("lon")
        private double lon;
        @SerializedName("stopSequence")
        private int stopSequence;

        public String getName() {
            return name;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public int getStopSequence() {
            return stopSequence;
        }
    }

    public static class Step implements Serializable {
        @SerializedName("absoluteDirection")
        private String absoluteDirection;
        @SerializedName("streetName")
        private String streetName;

        public String getAbsoluteDirection() {
            return absoluteDirection;
        }

        public String getStreetName() {
            return streetName;
        }
    }

    /**
     * The fare in cents is reached through getFare().getFare().getRegular().getCents(), and any
     * step of that path may be null when the JSON omits it.
     */
    public static class Fare implements Serializable {
        @SerializedName("fare")
        private FareDetail fare;

        public FareDetail getFare() {
            return fare;
        }
    }

    public static class FareDetail implements Serializable {
        @SerializedName("regular")
        private Money regular;

        public Money getRegular() {
            return regular;
        }
    }

    public static class Money implements Serializable {
        @SerializedName("cents")
        private int cents;

        public int getCents() {
            return cents;
        }
    }
}
