/*
 * Part of the stand-in for the app's backend (see RyderApi): public transport in the seed city - journeys for a
 * trip planned on the bus and metro timetables (walk, ride, maybe change, walk), stops and routes, the stops of one
 * run, check-ins, and departure alerts with their next departures.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.ReplacementServer.Reply;
import stubserver.RyderApi.User;
import stubserver.RyderCity.Pattern;
import stubserver.RyderCity.Place;
import stubserver.RyderCity.Product;

import static stubserver.RyderApi.*;

final class RyderTransit {

    private static final double WALK_KMH = 4.8, MAX_WALK_KM = 2.5;
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
    private static final String[] DIRECTIONS = {"NORTH", "NORTHEAST", "EAST", "SOUTHEAST", "SOUTH", "SOUTHWEST", "WEST", "NORTHWEST"};
    private static final List<String> OCCUPANCY = Arrays.asList("FULL", "STANDING_ROOM_ONLY", "FEW_SEATS_AVAILABLE", "MANY_SEATS_AVAILABLE", "NO_DATA");

    private final Map<Long, Alert> alerts = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> checkIns = new LinkedHashMap<>();
    private long nextAlertId = 1, nextCheckInId = 1;

    private static class Alert {
        long id, startTime, lead;
        User user;
        Pattern pattern;
        int stop;
    }

    /** One ride on a pattern from stop i to stop j, on the first run leaving i after the given time. */
    private static class Ride {
        final Pattern p;
        final int i, j;
        final long dep, arr;

        Ride(Pattern p, int i, int j, long after) {
            this.p = p; this.i = i; this.j = j;
            dep = p.nextDeparture(i, after);
            arr = dep - p.offsets[i] + p.offsets[j];
        }
    }

    Reply handle(User u, String method, String path, Map<String, String> q, JsonObject body, RyderTrips trips) {
        String[] s = path.split("/");
        boolean get = method.equals("GET");
        if (get && s.length == 5 && s[1].equals("trips") && s[4].equals("public_transport")) {
            RyderTrips.Trip t = trips.trip(u, s[2]);
            return t == null ? error(404, "not_found", "Not found", "This trip does not exist.") : ok(journeys(t, trips));
        }
        if (get && path.equals("/public_transport/stops")) {
            String name = q.getOrDefault("name", "").trim().toLowerCase();
            List<Object> out = new ArrayList<>();
            for (Place p : RyderCity.PLACES) if (!name.isEmpty() && p.name.toLowerCase().contains(name) && isStop(p)) out.add(stop(p));
            return ok(out);
        }
        if (get && s.length == 5 && s[2].equals("stops") && s[4].equals("routes")) {
            List<Object> out = new ArrayList<>();
            for (Pattern p : RyderCity.patternsAt(s[3])) out.add(p.json());
            return out.isEmpty() ? error(404, "not_found", "Not found", "No bus leaves from this stop.") : ok(out);
        }
        if (get && s.length == 5 && s[2].equals("trips") && s[4].equals("stops")) return runStops(s[3], q);
        if (method.equals("POST") && path.equals("/public_transport/check_in")) return checkIn(sub(body, "check_in"));
        if (get && path.equals("/alerts")) {
            List<Alert> mine = new ArrayList<>();
            for (Alert a : alerts.values()) if (a.user == u) mine.add(a);
            mine.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            List<Object> out = new ArrayList<>();
            for (Alert a : mine) out.add(alertJson(a));
            return ok(out);
        }
        if (method.equals("POST") && path.equals("/alerts")) return createAlert(u, sub(body, "alert"));
        Alert a = s.length >= 3 && s[1].equals("alerts") ? alerts.get((long) parse(s[2])) : null;
        if (s.length >= 3 && s[1].equals("alerts") && (a == null || a.user != u)) return error(404, "not_found", "Not found", "This alert does not exist.");
        if (a != null && s.length == 3 && !get) {
            alerts.remove(a.id);
            return NO_CONTENT;
        }
        return a != null && get && (s.length == 3 || s[3].equals("refresh")) ? ok(details(a)) : null;
    }

    /** Up to five journeys by bus or metro, with at most one change, for the trip's time: the earliest arrival per choice of routes. */
    private List<Object> journeys(RyderTrips.Trip t, RyderTrips trips) {
        Map<String, List<Ride>> best = new LinkedHashMap<>();
        for (Pattern p1 : t.dest == null ? Collections.<Pattern>emptyList() : RyderCity.PATTERNS) {
            for (int i = 0; i < p1.stops.size() - 1; i++) {
                double walk = walkKm(t.start, p1.stops.get(i));
                for (int j = i + 1; j < p1.stops.size() && walk <= MAX_WALK_KM; j++) {
                    Ride r1 = new Ride(p1, i, j, t.startTime + walkMs(walk));
                    keep(best, t, Collections.singletonList(r1));
                    for (Pattern p2 : RyderCity.PATTERNS) {
                        int k = p2.routeId.equals(p1.routeId) ? -1 : p2.stops.indexOf(p1.stops.get(j));
                        for (int l = k + 1; k >= 0 && l < p2.stops.size(); l++) keep(best, t, Arrays.asList(r1, new Ride(p2, k, l, r1.arr + 120_000)));
                    }
                }
            }
        }
        List<List<Ride>> options = new ArrayList<>(best.values());
        options.sort((a, b) -> Long.compare(arrival(t, a), arrival(t, b)));
        List<Object> out = new ArrayList<>();
        for (List<Ride> rides : options.subList(0, Math.min(5, options.size()))) out.add(journey(t, rides, trips));
        return out;
    }

    private static void keep(Map<String, List<Ride>> best, RyderTrips.Trip t, List<Ride> rides) {
        Ride last = rides.get(rides.size() - 1);
        if (walkKm(last.p.stops.get(last.j), t.dest) > MAX_WALK_KM) return;
        String key = "";
        for (Ride r : rides) key += r.p.shortName + "+";
        if (!best.containsKey(key) || arrival(t, rides) < arrival(t, best.get(key))) best.put(key, rides);
    }

    private static long arrival(RyderTrips.Trip t, List<Ride> rides) {
        Ride last = rides.get(rides.size() - 1);
        return last.arr + walkMs(walkKm(last.p.stops.get(last.j), t.dest));
    }

    private static Map<String, Object> journey(RyderTrips.Trip t, List<Ride> rides, RyderTrips trips) {
        Ride first = rides.get(0), last = rides.get(rides.size() - 1);
        long start = first.dep - walkMs(walkKm(t.start, first.p.stops.get(first.i))), end = arrival(t, rides);
        List<Object> legs = new ArrayList<>();
        legs.add(walk(t.start, first.p.stops.get(first.i), start, trips));
        int rupees = 0;
        for (Ride r : rides) {
            double km = 0;
            for (int n = r.i + 1; n <= r.j; n++) km += RyderCity.roadKm(r.p.stops.get(n - 1), r.p.stops.get(n));
            rupees += (int) Math.round(r.p.mode.equals("SUBWAY") ? 10 + 2 * km : Math.max(10, 2 * km) * (r.p.ac ? 1.5 : 1));
            legs.add(obj("mode", r.p.mode, "route", r.p.shortName, "routeId", r.p.routeId, "headsign", r.p.headsign, "tripId", runId(r.p, r.dep - r.p.offsets[r.i]),
                    "startTime", r.dep, "endTime", r.arr, "duration", (r.arr - r.dep) / 1000, "distance", Math.round(km * 1000), "realTime", false,
                    "ac", r.p.ac, "from", stop(r.p, r.i), "to", stop(r.p, r.j)));
        }
        legs.add(walk(last.p.stops.get(last.j), t.dest, last.arr, trips));
        return obj("duration", (end - start) / 1000, "startTime", start, "endTime", end,
                "fare", obj("fare", obj("regular", obj("cents", rupees * 100, "currency", "INR"))), "legs", legs);
    }

    /** A walk; past 1 km the autos that could do it instead are offered as alternatives. */
    private static Map<String, Object> walk(Place from, Place to, long start, RyderTrips trips) {
        double km = walkKm(from, to), bearing = Math.toDegrees(Math.atan2(to.lng - from.lng, to.lat - from.lat));
        List<Object> cabs = new ArrayList<>();
        for (Product p : RyderCity.PRODUCTS) if (km > 1 && p.carType.equals("auto")) cabs.add(trips.offer(p, "p2p", from, to, start));
        return obj("mode", "WALK", "startTime", start, "endTime", start + walkMs(km), "duration", walkMs(km) / 1000, "distance", Math.round(km * 1000),
                "realTime", false, "ac", false, "to", obj("name", to.name, "lat", to.lat, "lon", to.lng), "alternativeModes", cabs, "steps",
                Collections.singletonList(obj("absoluteDirection", DIRECTIONS[(int) Math.round((bearing + 360) % 360 / 45) % 8], "streetName", to.name)));
    }

    private static double walkKm(Place a, Place b) { return RyderCity.roadKm(a, b); }

    private static long walkMs(double km) { return Math.round(km / WALK_KMH * 3_600_000); }

    /** A run's id: its pattern and the time it leaves the first stop, e.g. 335E-0_0815. */
    private static String runId(Pattern p, long originDeparture) {
        return p.patternId + "_" + HHMM.format(Instant.ofEpochMilli(originDeparture).atZone(RyderCity.ZONE));
    }

    /** The stops of today's run (start/end_stop_sequence, from 1, narrow them), with their times and the latest check-in. */
    private Reply runStops(String runId, Map<String, String> q) {
        int cut = runId.lastIndexOf('_');
        Pattern p = null;
        for (Pattern x : RyderCity.PATTERNS) if (cut > 0 && x.patternId.equals(runId.substring(0, cut))) p = x;
        if (p == null || !runId.substring(cut + 1).matches("([01][0-9]|2[0-3])[0-5][0-9]")) return error(404, "not_found", "Not found", "No such run: " + runId);
        long origin = ZonedDateTime.now(RyderCity.ZONE).with(LocalTime.parse(runId.substring(cut + 1), HHMM)).toInstant().toEpochMilli();
        double from = parse(q.get("start_stop_sequence")), to = parse(q.get("end_stop_sequence"));
        Map<String, Object> checkIn = checkIns.get(runId);
        List<Object> out = new ArrayList<>();
        for (int n = Double.isNaN(from) ? 1 : Math.max(1, (int) from); n <= (Double.isNaN(to) ? p.stops.size() : Math.min(to, p.stops.size())); n++) {
            Map<String, Object> stop = stop(p.stops.get(n - 1));
            stop.put("stop_sequence", n);
            stop.put("arrival_time", origin + p.offsets[n - 1]);
            stop.put("occupancy", checkIn == null ? "NO_DATA" : checkIn.get("occupancy"));
            out.add(stop);
        }
        return ok(out);
    }

    private Reply checkIn(JsonObject b) {
        String route = str(b, "route_id"), run = str(b, "trip_id"), occupancy = str(b, "occupancy");
        boolean known = false;
        for (Pattern p : RyderCity.PATTERNS) known |= p.routeId.equals(route);
        if (!known || empty(run) || !OCCUPANCY.contains(occupancy)) return invalid("Unknown route, run or occupancy.");
        Map<String, Object> checkIn = obj("id", nextCheckInId++, "route_id", route, "trip_id", run, "occupancy", occupancy,
                "latitude", dbl(b, "latitude"), "longitude", dbl(b, "longitude"), "created_at", utc(System.currentTimeMillis()));
        checkIns.put(run, checkIn);
        return json(201, checkIn);
    }

    private Reply createAlert(User u, JsonObject b) {
        Alert a = new Alert();
        a.stop = -1;
        for (Pattern p : RyderCity.PATTERNS) {
            for (int n = 0; n < p.stops.size() - 1 && p.patternId.equals(str(b, "pattern_id")) && p.routeId.equals(str(b, "route_id")); n++) {
                if (RyderCity.stopId(p.stops.get(n)).equals(str(b, "stop_id"))) {
                    a.pattern = p;
                    a.stop = n;
                }
            }
        }
        a.startTime = (long) dbl(b, "start_time");
        a.lead = dbl(b, "lead_seconds") > 0 ? (long) dbl(b, "lead_seconds") : 600;
        if (a.stop < 0 || a.startTime <= 0) return invalid("Choose a stop, a route leaving from it and a time.");
        a.id = nextAlertId++;
        a.user = u;
        alerts.put(a.id, a);
        return json(201, alertJson(a));
    }

    private static Map<String, Object> alertJson(Alert a) {
        return obj("id", a.id, "alert_type", "PUBLIC_TRANSPORT", "route", a.pattern.json(), "stop", stop(a.pattern.stops.get(a.stop)),
                "start_time", a.startTime, "lead_seconds", a.lead);
    }

    /** The departure at or after the alert's time (or now, if that has passed) and the three after it, in minutes from now. */
    private static Map<String, Object> details(Alert a) {
        long now = System.currentTimeMillis(), next = a.pattern.nextDeparture(a.stop, Math.max(now, a.startTime * 1000));
        Map<String, Object> optimal = obj("duration", "" + (next - now) / 60_000);
        List<Object> others = new ArrayList<>();
        for (int n = 0; n < 3; n++) {
            next = a.pattern.nextDeparture(a.stop, next + 1);
            others.add(obj("duration", "" + (next - now) / 60_000));
        }
        Map<String, Object> json = alertJson(a);
        json.put("transit", obj("optimal", optimal, "others", others));
        return json;
    }

    private static boolean isStop(Place p) {
        for (Pattern x : RyderCity.PATTERNS) if (x.stops.contains(p)) return true;
        return false;
    }

    /** A stop of a ride, with its place in the run (from 1) for start/end_stop_sequence. */
    private static Map<String, Object> stop(Pattern p, int n) {
        Map<String, Object> stop = stop(p.stops.get(n));
        stop.put("stopSequence", n + 1);
        return stop;
    }

    private static Map<String, Object> stop(Place p) { return obj("id", RyderCity.stopId(p), "name", p.name, "lat", p.lat, "lon", p.lng); }
}
