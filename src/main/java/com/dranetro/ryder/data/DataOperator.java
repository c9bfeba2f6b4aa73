package com.dranetro.ryder.data;

import com.dranetro.ryder.helper.GSONHelper;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Locale;

/**
 * One bookable cab option (operator, product and fare estimate) of the match-cabs response.
 * coupon, mode, analyticsTagTime, numberOfSeats and enumTransportationType are set by the app.
 */
public class DataOperator implements Serializable {

    @SerializedName("operator")
    private String operator = "";
    @SerializedName("operator_product_type")
    private OperatorProductType operatorProductType;
    @SerializedName("operator_fare_chart")
    private OperatorFareChart operatorFareChart;
    @SerializedName("fare")
    private float fare;
    @SerializedName("min_fare")
    private float minFare;
    @SerializedName("max_fare")
    private float maxFare;
    /**
     * Time for the cab to reach the pickup, in minutes; 0 or less when unknown.
     */
    @SerializedName("duration")
    private float duration;
    @SerializedName("trip_distance")
    private float tripDistance;
    @SerializedName("trip_duration")
    private float tripDuration;
    @SerializedName("extra_fares")
    private ExtraFares[] extraFares;
    @SerializedName("car_type")
    private String carType;
    @SerializedName("taxi_name")
    private String taxiName;

    private String coupon;
    private String mode;
    private String analyticsTagTime;
    private int numberOfSeats;
    private EnumTransportationType enumTransportationType;

    public static DataOperator getDataOperator(String json) {
        return (DataOperator) GSONHelper.getGson(json, DataOperator.class);
    }

    public String getOperator() {
        return operator;
    }

    public OperatorProductType getOperatorProductType() {
        return operatorProductType;
    }

    public OperatorFareChart getOperatorFareChart() {
        return operatorFareChart;
    }

    /**
     * Matches the operator name ignoring case, spaces and punctuation, e.g. "Taxi For Sure" gives
     * TAXI_FOR_SURE and "mega" or "mega cabs" give MEGHA_CABS. Unknown names give UBER, as
     * EnumOperatorsHexVal.getEnum does for unknown codes.
     */
    public EnumOperatorsHexVal getOperatorHexEnum() {
        String name = key(operator);
        if (name.equals("mega")) {
            name = "megacabs";
        }
        for (EnumOperatorsHexVal value : EnumOperatorsHexVal.values()) {
            if (key(value.name()).replace("valueoperator", "").equals(name)) {
                return value;
            }
        }
        return EnumOperatorsHexVal.UBER;
    }

    private static String key(String s) {
        return s == null ? "" : s.toLowerCase(Locale.US).replaceAll("[^a-z]", "").replace("megha", "mega");
    }

    public boolean isJugnoo() {
        return getOperatorHexEnum() == EnumOperatorsHexVal.JUGNOO;
    }

    public String getOperatorAndProductName() {
        return operator + (operatorProductType == null ? "" : " " + operatorProductType.getName());
    }

    public EnumTransportationType getEnumTransportationType() {
        return enumTransportationType;
    }

    public void setEnumTransportationType(EnumTransportationType enumTransportationType) {
        this.enumTransportationType = enumTransportationType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getAnalyticsTagTime() {
        return analyticsTagTime;
    }

    public void setAnalyticsTagTime(String analyticsTagTime) {
        this.analyticsTagTime = analyticsTagTime;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public int getNumberOfSeats() {
        return numberOfSeats;
    }

    public void setNumberOfSeats(int numberOfSeats) {
        this.numberOfSeats = numberOfSeats;
    }

    public float getFare() {
        return fare;
    }

    public float getDuration() {
        return duration;
    }

    public float getMinFare() {
        return minFare;
    }

    public float getMaxFare() {
        return maxFare;
    }

    public float getTripDistance() {
        return tripDistance;
    }

    public float getTripDuration() {
        return tripDuration;
    }

    public ExtraFares[] getExtraFares() {
        return extraFares;
    }

    public String getCarType() {
        return carType;
    }

    public String getTaxiName() {
        return taxiName;
    }

    public static class ExtraFares implements Serializable {
        @SerializedName("kind")
        private String kind;
        @SerializedName("name")
        private String name;

        public String getKind() {
            return kind;
        }

        public String getName() {
            return name;
        }
    }

    public static class OperatorProductType implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("operator")
        private Named operator;
        @SerializedName("product_classification")
        private Named productClassification;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Named getOperator() {
            return operator;
        }

        public Named getProductClassification() {
            return productClassification;
        }
    }

    /**
     * An object of which only the name is read: the operator and the product classification.
     */
    public static class Named implements Serializable {
        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class OperatorFareChart implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("description")
        private String description;
        @SerializedName("shared")
        private boolean shared;
        @SerializedName("operator_product_reference")
        private String operatorProductReference;

        public long getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public boolean isShared() {
            return shared;
        }

        public String getOperatorProductReferance() {
            return operatorProductReference;
        }
    }
}
