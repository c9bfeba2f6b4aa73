/*
 * Part of the stand-in for the app's backend (see RyderApi): trips, cab offers priced from the trip, trip requests
 * (bookings) and their progress, which is written into the Firebase stand-in where the app listens, cancels,
 * trip history and driver ratings.
 */
package stubserver;

import com.firebase.client.Firebase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer.Reply;
import stubserver.RyderApi.User;
import stubserver.RyderCity.Place;
import stubserver.RyderCity.Product;

import static stubserver.RyderApi.*;

final class RyderTrips {

    private static final long LATER = 15 * 60_000L, DRIVER_BASE = 9001;
    /** Bike taxis and shared cabs serve rides up to this many road km: a longer trip has none of them. */
    private static final double SHORT_RIDE_KM = 20;
    private static final List<String> CANCEL_REASONS = Arrays.asList("Driver is late", "Changed my mind", "Booked another cab", "Driver asked me to cancel");
    private static final String[] DRIVERS = {"Ramesh Kumar", "Suresh Gowda", "Manjunath R", "Imran Pasha", "Venkatesh B", "Prakash N"};
    private static final String[] COLORS = {"White", "Silver", "Grey", "Blue", "Red", "Black"};
    private static final List<String> CAR_TYPES = Arrays.asList("hatchback", "sedan", "suv", "luxury", "auto", "bike");
    private static final String[][] CARS = {{"Maruti Suzuki", "Swift"}, {"Toyota", "Etios"}, {"Toyota", "Innova"}, {"Mercedes-Benz", "E-Class"},
            {"Bajaj", "RE Auto"}, {"Honda", "Activa"}};
    private static final Map<String, Integer> COUPONS = new HashMap<>();

    static {
        COUPONS.put("RYDE50", 50);
        COUPONS.put("FIRST100", 100);
    }

    private final RyderApi api;
    private final Map<Long, Trip> trips = new LinkedHashMap<>();
    private final Map<Long, Booking> bookings = new HashMap<>();
    private final Map<String, Long> charts = new HashMap<>();
    private final Map<Long, List<Integer>> ratings = new HashMap<>();
    private long nextTripId = 101, nextBookingId = 5001, nextChartId = 1;

    static class Trip {
        long id, startTime;
        User user;
        Place start, dest;
        String mode, classification, status = "searching", cancelReason;
        int passengers, seats;
        final List<Booking> bookings = new ArrayList<>();

        /** Where the ride ends: an hourly package without a destination comes back to its start. */
        Place end() { return dest != null ? dest : start; }
    }

    static class Booking {
        long id, createdAt, acceptedAt, arrivedAt, startedAt, driverId, tripTime, waitTime;
        Trip trip;
        Product product;
        int seats, discount;
        String status = "accepted", pickupMode, bookingStatus = "pending", reference, eta, startAt, endAt;
        double lat, lng, surge, distance, totalFare, payable;
    }

    RyderTrips(RyderApi api) { this.api = api; }

    Reply handle(User u, String method, String path, JsonObject body) {
        String[] s = path.split("/");
        switch (method + " " + path) {
            case "POST /trips": return createTrip(u, sub(body, "trip"));
            case "POST /trip_requests": return book(u, sub(body, "trip_request"), sub(body, "trip"));
            case "POST /ratings": return rate(u, sub(body, "rating"));
            case "GET /trips": {
                List<Object> out = new ArrayList<>();
                for (Trip t : trips.values()) if (t.user == u) out.add(0, tripJson(t));
                return ok(out);
            }
        }
        Trip t = s.length > 3 && s[1].equals("trips") ? trip(u, s[2]) : null;
        if (s.length == 5 && method.equals("GET") && s[3].equals("matches") && s[4].endsWith("_taxis")) return t == null ? notFound() : ok(offers(t, s[4]));
        if (s.length == 4 && method.equals("POST") && s[3].equals("cancel")) return cancel(t, str(sub(body, "trip"), "cancel_reason"));
        return null;
    }

    private Reply createTrip(User u, JsonObject b) {
        double sLat = dbl(b, "start_latitude"), sLng = dbl(b, "start_longitude"), dLat = dbl(b, "destination_latitude"), dLng = dbl(b, "destination_longitude");
        String classification = empty(str(b, "fare_chart_classification_name")) ? "p2p" : lower(str(b, "fare_chart_classification_name"));
        if (sLat == 0 && sLng == 0) return invalid("The trip needs a start.");
        if (dLat == 0 && dLng == 0 && !classification.equals("4hr40km") && !classification.equals("8hr80km")) return invalid("The trip needs a destination.");
        Trip t = new Trip();
        t.id = nextTripId++;
        t.user = u;
        t.start = place(str(b, "start_full_address"), str(b, "start_address"), sLat, sLng);
        t.dest = dLat == 0 && dLng == 0 ? null : place(str(b, "destination_full_address"), str(b, "destination_address"), dLat, dLng);
        t.startTime = Math.max((long) dbl(b, "start_time") * 1000, System.currentTimeMillis());
        t.mode = empty(str(b, "mode")) ? "hitching" : str(b, "mode");
        t.classification = classification;
        t.passengers = Math.max(1, (int) dbl(b, "number_of_passengers"));
        t.seats = (int) dbl(b, "number_of_seats");
        trips.put(t.id, t);
        return ok(tripJson(t));
    }

    private Place place(String full, String name, double lat, double lng) {
        return api.newPlace("other", !empty(full) ? full : !empty(name) ? name : String.format("%.5f, %.5f", lat, lng), lat, lng);
    }

    Trip trip(User u, String id) {
        Trip t = trips.get((long) parse(id));
        return t != null && t.user == u ? t : null;
    }

    private List<Object> offers(Trip t, String kind) {
        List<Object> out = new ArrayList<>();
        boolean served = kind.equals("all_taxis") || RyderCity.roadKm(t.start, t.end()) <= SHORT_RIDE_KM;
        for (Product p : RyderCity.PRODUCTS) {
            if (p.kind.equals(kind) && p.packagePrice(t.classification) != 0 && served) out.add(offer(p, t.classification, t.start, t.end(), t.startTime));
        }
        return out;
    }

    /** One product's offer for a ride: fare from the distance and time (or the hourly package), ETA, surge. */
    Map<String, Object> offer(Product p, String classification, Place from, Place to, long at) {
        int price = p.packagePrice(classification);
        double km = price > 0 ? packageKm(classification) : RyderCity.roadKm(from, to);
        double minutes = price > 0 ? km * 6 : km / RyderCity.cabKmh(at) * 60, surge = surge(p, at);
        double fare = price > 0 ? price : p.fare(km, minutes) * surge;
        Map<String, Object> offer = obj("operator", p.operator,
                "operator_product_type", obj("id", p.id, "name", p.name, "operator", obj("name", p.operator), "product_classification", obj("name", p.carType)),
                "operator_fare_chart", obj("id", chartId(p, classification), "description", p.description(classification),
                        "shared", p.kind.equals("shared_taxis"), "operator_product_reference", (p.operator + "-" + p.name).toLowerCase().replace(' ', '-')),
                "fare", Math.round(fare), "min_fare", Math.round(fare * 0.9), "max_fare", Math.round(fare * 1.15),
                "duration", at > System.currentTimeMillis() + LATER ? 0 : eta(p, from), "trip_distance", Math.round(km * 10) / 10.0,
                "trip_duration", Math.round(minutes), "car_type", p.carType, "taxi_name", p.name);
        if (surge > 1) offer.put("extra_fares", Collections.singletonList(obj("kind", "surge", "name", String.format("%.1fx surge", surge))));
        return offer;
    }

    /** The hourly packages give 10 km an hour (6 minutes a km). */
    private static double packageKm(String classification) { return classification.equals("4hr40km") ? 40 : 80; }

    /** Rush hours and the operator's rides under way push the price up. */
    private double surge(Product p, long at) {
        int active = 0;
        for (Booking b : bookings.values()) if (b.product == p && isActive(b)) active++;
        return p.surges ? Math.min(2.0, Math.round(((RyderCity.isPeak(at) ? 1.4 : 1.0) + 0.1 * active) * 10) / 10.0) : 1;
    }

    /** Minutes for the operator's nearest car, which waits at the city place nearest to the pickup. */
    private static long eta(Product p, Place from) {
        return 2 + p.id % 4 + Math.round(RyderCity.roadKm(RyderCity.nearest(RyderCity.PLACES, from.lat, from.lng), from) / 20 * 60);
    }

    private long chartId(Product p, String classification) { return charts.computeIfAbsent(p.id + "/" + classification, k -> nextChartId++); }

    void reviseFares(String operator) {
        charts.keySet().removeIf(k -> RyderCity.PRODUCTS.get(Integer.parseInt(k.split("/")[0]) - 1).operator.equalsIgnoreCase(operator));
    }

    private Reply book(User u, JsonObject b, JsonObject tripBody) {
        Trip t = trip(u, str(b, "initiator_id"));
        if (t == null) return notFound();
        if (!t.status.equals("searching")) return error(422, "trip_closed", "Can't book", "This trip is " + t.status + ".");
        long productId = (long) dbl(b, "operator_product_type_id");
        Product p = productId >= 1 && productId <= RyderCity.PRODUCTS.size() ? RyderCity.PRODUCTS.get((int) productId - 1) : null;
        if (p == null || p.packagePrice(t.classification) == 0) return error(422, "product_not_available", "Not available", "This cab can't be booked for this trip.");
        if (!u.mobileVerified) {
            return error(403, "forbidden_mobile_not_verified", "Verify your mobile number", "Please verify your mobile number before booking a cab.");
        }
        if (!u.emailVerified) {
            return error(403, "forbidden_email_not_verified", "Verify your email address", "Please verify your email address before booking a cab.");
        }
        if ((long) dbl(b, "operator_fare_chart_id") != chartId(p, t.classification)) {
            return error(409, "fare_chart_changed", "Fares updated", "The fares of " + p.operator + " have changed. Please check the new list.");
        }
        if (p.needsLink && !u.linkedOperators.contains(p.operator.toLowerCase())) {
            return error(449, "operator_login_required", "Log in to " + p.operator, "Please log in to your " + p.operator + " account to book this ride.");
        }
        String coupon = str(sub(b, "additional_data"), "coupon_code");
        Integer discount = empty(coupon) ? Integer.valueOf(0) : COUPONS.get(coupon.trim().toUpperCase());
        if (discount == null) return error(422, "invalid_coupon", "Coupon", "The coupon " + coupon + " is not valid.");
        Booking k = new Booking();
        k.id = nextBookingId++;
        k.trip = t;
        k.product = p;
        k.surge = surge(p, t.startTime);
        k.seats = p.kind.equals("shared_taxis") ? Math.max(1, (int) dbl(tripBody, "number_of_passengers")) : 1;
        if (p.kind.equals("shared_taxis")) t.passengers = k.seats;
        k.discount = discount;
        k.createdAt = System.currentTimeMillis();
        k.pickupMode = t.startTime > k.createdAt + LATER ? "later" : "now";
        k.reference = "CRN" + (4_200_000 + k.id);
        t.bookings.add(0, k);
        t.status = "accepted";
        bookings.put(k.id, k);
        publish(k);
        return json(201, obj("id", "" + k.id, "ttl", 120, "created_at", utc(k.createdAt), "pickup_mode", k.pickupMode, "status", k.status));
    }

    private Reply cancel(Trip t, String reason) {
        if (t == null) return notFound();
        if (t.status.equals("cancelled") || t.status.equals("completed")) return error(422, "trip_closed", "Trip closed", "This trip is " + t.status + ".");
        for (Booking k : t.bookings) {
            if (k.bookingStatus.equals("arrived") || k.bookingStatus.equals("in_progress")) {
                return error(422, "cannot_cancel", "Can't cancel", "The ride has already begun and can't be cancelled.");
            }
        }
        t.status = "cancelled";
        t.cancelReason = reason;
        for (Booking k : t.bookings) {
            if (isActive(k)) {
                k.status = k.bookingStatus = "user_cancelled";
                publish(k);
            }
        }
        return NO_CONTENT;
    }

    Reply advanceReply(long id) {
        Booking k = bookings.get(id);
        if (k == null) return notFound();
        if (!isActive(k)) return error(422, "not_active", "Not active", "Trip request " + id + " is " + k.bookingStatus + ".");
        advance(id);
        return ok(firebase(k));
    }

    /** pending -> enroute_pickup (a driver, his car near the pickup) -> arrived -> in_progress -> completed (fare from the ride). */
    String advance(long id) {
        Booking k = bookings.get(id);
        Trip t = k.trip;
        Place end = t.end();
        long now = System.currentTimeMillis();
        switch (k.bookingStatus) {
            case "pending":
                long eta = eta(k.product, t.start);
                k.driverId = DRIVER_BASE + k.id % DRIVERS.length;
                k.acceptedAt = now / 1000;
                k.eta = eta + " min";
                move(k, "enroute_pickup", t.start.lat + eta / 3.0 / 157, t.start.lng + eta / 3.0 / 157);
                t.status = "active";
                break;
            case "enroute_pickup":
                k.arrivedAt = now;
                k.eta = "0 min";
                move(k, "arrived", t.start.lat, t.start.lng);
                break;
            case "arrived":
                k.startedAt = now;
                k.startAt = utc(now);
                k.waitTime = (now - k.arrivedAt) / 1000;
                move(k, "in_progress", (t.start.lat + end.lat) / 2, (t.start.lng + end.lng) / 2);
                break;
            case "in_progress":
                int price = k.product.packagePrice(t.classification);
                double km = price > 0 ? packageKm(t.classification) : RyderCity.roadKm(t.start, end);
                double minutes = price > 0 ? km * 6 : km / RyderCity.cabKmh(k.startedAt) * 60;
                double fare = price > 0 ? price : (k.product.fare(km, minutes) * k.surge + Math.max(0, k.waitTime / 60 - 3) * 1.5) * k.seats;
                k.distance = Math.round(km * 1000);
                k.tripTime = Math.round(minutes * 60);
                k.endAt = utc(k.startedAt + k.tripTime * 1000);
                k.totalFare = Math.round(fare);
                k.payable = Math.max(0, k.totalFare - k.discount);
                move(k, k.status = t.status = "completed", end.lat, end.lng);
                break;
            default:
                throw new IllegalStateException("trip request " + id + " is " + k.bookingStatus);
        }
        publish(k);
        return k.bookingStatus;
    }

    private static void move(Booking k, String status, double lat, double lng) {
        k.bookingStatus = status;
        k.lat = lat;
        k.lng = lng;
    }

    private Reply rate(User u, JsonObject b) {
        long driver = (long) dbl(b, "driver_id");
        int rating = (int) dbl(b, "rating");
        Trip t = trip(u, str(b, "journey_id"));
        boolean drove = false;
        for (Booking k : t == null ? Collections.<Booking>emptyList() : t.bookings) drove |= k.driverId == driver && k.bookingStatus.equals("completed");
        if (!drove || rating < 1 || rating > 5) return invalid("Only the driver of a completed ride can be rated, from 1 to 5.");
        ratings.computeIfAbsent(driver, d -> new ArrayList<>()).add(rating);
        return json(201, obj("driver_id", driver, "journey_id", t.id, "rating", rating, "average_rating", averageRating(driver)));
    }

    List<Integer> driverRatings(long id) { return new ArrayList<>(ratings.getOrDefault(bookings.get(id).driverId, Collections.<Integer>emptyList())); }

    private float averageRating(long driver) {
        float sum = 0;
        List<Integer> list = ratings.getOrDefault(driver, Collections.<Integer>emptyList());
        for (int r : list) sum += r;
        return list.isEmpty() ? 0 : sum / list.size();
    }

    private static boolean isActive(Booking k) { return !k.bookingStatus.equals("completed") && !k.bookingStatus.endsWith("cancelled"); }

    private void publish(Booking k) {
        new Firebase("https://trips-db.firebaseio.example/users/" + k.trip.user.id + "/trips/" + k.trip.id
                + "/initiator_trip_requests/" + k.id).setValue(firebase(k));
    }

    /** The trip request as the app reads it from Firebase (DataFirebaseInitiatorTripRequest). */
    private Map<String, Object> firebase(Booking k) {
        Map<String, Object> node = obj("id", k.id, "status", k.status, "eta", k.eta, "accepted_at", k.acceptedAt, "pickup_mode", k.pickupMode,
                "cancel_reasons", CANCEL_REASONS, "initiator", tripNode(k.trip), "booking", booking(k, false));
        if (k.driverId != 0) {
            int i = (int) (k.driverId - DRIVER_BASE);
            String[] car = CARS[CAR_TYPES.indexOf(k.product.carType)];
            node.put("acceptor", obj("id", k.driverId, "user", driver(k), "vehicle", obj("color", COLORS[i], "make", car[0], "model", car[1],
                    "registration", String.format("KA 0%d %c%c %04d", 1 + i, 'A' + i, 'B' + i, k.driverId * 7 % 10000))));
        }
        node.values().removeIf(v -> v == null);
        return node;
    }

    private Map<String, Object> booking(Booking k, boolean rest) {
        Map<String, Object> b = obj("status", k.bookingStatus, "latitude", k.lat, "longitude", k.lng, "operator_booking_reference", k.reference,
                "distance", k.distance, "start_at", k.startAt, "end_at", k.endAt, "trip_time", k.tripTime, "wait_time", k.waitTime,
                "total_fare", k.totalFare, "total_fare_payable", k.payable, "operator_discount", Math.min(k.discount, k.totalFare),
                "operator_fare_through_wallet", 0, "operator_product_type", obj("name", k.product.name, "operator", obj("name", k.product.operator)),
                "operator_fare_chart", obj("description", k.product.description(k.trip.classification)), "driver", k.driverId == 0 ? null : driver(k));
        if (rest) {
            b.put("operator", obj("name", k.product.operator));
            b.put("start_address", k.trip.start.address);
            b.put("end_address", k.trip.end().address);
        }
        b.values().removeIf(v -> v == null);
        return b;
    }

    private Map<String, Object> driver(Booking k) {
        return obj("id", k.driverId, "name", DRIVERS[(int) (k.driverId - DRIVER_BASE)], "mobile_number", "+9198450" + (10000 + k.driverId * 37 % 90000),
                "average_rating", averageRating(k.driverId));
    }

    private static Map<String, Object> location(Place p) { return obj("address", p.address, "latitude", p.lat, "longitude", p.lng); }

    private static Map<String, Object> tripNode(Trip t) {
        return obj("id", t.id, "journey_id", t.id, "mode", t.mode, "number_of_seats", t.seats, "number_of_passengers", t.passengers,
                "start", location(t.start), "destination", location(t.end()), "starts_at", utc(t.startTime), "status", t.status,
                "fare_chart_classification_name", t.classification,
                "user", obj("id", t.user.id, "name", t.user.name, "mobile_number", t.user.mobile.isEmpty() ? null : "+" + t.user.mobile, "average_rating", 0));
    }

    /** The trip as GET /trips.json and POST /trips.json answer it (DataDBEntityTrip.initFromJSON). */
    private Map<String, Object> tripJson(Trip t) {
        Map<String, Object> json = tripNode(t);
        List<Object> requests = new ArrayList<>();
        for (Booking k : t.bookings) {
            requests.add(obj("id", k.id, "status", k.status, "pickup_mode", k.pickupMode, "created_at", utc(k.createdAt), "booking", booking(k, true)));
        }
        json.put("initiator_trip_requests", requests);
        if (t.cancelReason != null) json.put("cancel_reason", t.cancelReason);
        return json;
    }

    /** The trips' places, latest first, each address once; only the user's when u is given. */
    List<Place> places(User u) {
        Map<String, Place> seen = new LinkedHashMap<>();
        List<Trip> all = new ArrayList<>(trips.values());
        Collections.reverse(all);
        for (Trip t : all) {
            if (u != null && t.user != u) continue;
            seen.putIfAbsent(t.start.address, t.start);
            if (t.dest != null) seen.putIfAbsent(t.dest.address, t.dest);
        }
        return new ArrayList<>(seen.values());
    }

    private static Reply notFound() { return error(404, "not_found", "Not found", "This trip does not exist."); }
}
