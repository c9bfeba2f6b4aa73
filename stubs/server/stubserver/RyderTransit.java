/*
 * Part of the stand-in for the app's backend (see RyderApi): public transport in the seed city - journeys for a
 * trip planned on the bus and metro timetables (walk, ride, maybe change, walk), stops and routes, the stops of one
 * run, check-ins, and departure alerts with their next departures.
 */
package stubserver;

import com.google.gson.JsonObject;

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

import static stubserver.RyderApi.dbl;
import static stubserver.RyderApi.empty;
import static stubserver.RyderApi.error;
import static stubserver.RyderApi.invalid;
import static stubserver.RyderApi.json;
import static stubserver.RyderApi.obj;
import static stubserver.RyderApi.ok;
import static stubserver.RyderApi.str;
import static stubserver.RyderApi.sub;
import static stubserver.RyderApi.utc;

final class RyderTransit {

    private static final double WALK_KMH = 4.8, MAX_WALK_KM = 2.5;
    private static final long TRANSFER_MS = 2 * 60_000L;
    private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HHmm");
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

    /** One ride on a pattern from stop i to stop j, leaving at dep. */
    private static class Ride {
        final Pattern p;
        final int i, j;
        final long dep, arr;

        Ride(Pattern p, int i, int j, long after) {
            this.p = p;
            this.i = i;
            this.j = j;
            dep = p.nextDeparture(i, after);
            arr = dep - p.offsets[i] + p.offsets[j];
        }
    }

    Reply handle(User u, String method, String path, Map<String, String> q, JsonObject body, RyderTrips trips) {
        String[] s = path.split("/");
        String call = method + " " + path;
        if (s.length == 5 && method.equals("GET") && s[1].equals("trips") && s[4].equals("public_transport")) {
            RyderTrips.Trip t = trips.trip(u, s[2]);
            return t == null ? error(404, "not_found", "Not found", "This trip does not exist.") : ok(journeys(t, trips));
        }
        if (call.equals("GET /public_transport/stops")) {
            String name = q.getOrDefault("name", "").trim().toLowerCase();
            List<Object> out = new ArrayList<>();
            for (Place p : RyderCity.PLACES) {
                if (!name.isEmpty() && p.name.toLowerCase().contains(name) && isStop(p)) out.add(stop(p));
            }
            return ok(out);
        }
        if (s.length == 5 && method.equals("GET") && s[2].equals("stops") && s[4].equals("routes")) {
            List<Object> out = new ArrayList<>();
            for (Pattern p : RyderCity.patternsAt(s[3])) out.add(p.json());
            return out.isEmpty() ? error(404, "not_found", "Not found", "No buses leave from this stop.") : ok(out);
        }
        if (s.length == 5 && method.equals("GET") && s[2].equals("trips") && s[4].equals("stops")) return runStops(s[3], q);
        if (call.equals("POST /public_transport/check_in")) return checkIn(sub(body, "check_in"));
        if (call.equals("GET /alerts")) {
            List<Alert> mine = new ArrayList<>();
            for (Alert a : alerts.values()) if (a.user == u) mine.add(a);
            mine.sort((a, b) -> Long.compare(a.startTime, b.startTime));
            List<Object> out = new ArrayList<>();
            for (Alert a : mine) out.add(alertJson(a));
            return ok(out);
        }
        if (call.equals("POST /alerts")) return createAlert(u, sub(body, "alert"));
        if (s.length >= 3 && s[1].equals("alerts")) {
            Alert a = alerts.get((long) RyderApi.parse(s[2]));
            if (a == null || a.user != u) return error(404, "not_found", "Not found", "This alert does not exist.");
            if (s.length == 3 && (method.equals("DELETE") || method.equals("POST"))) {
                alerts.remove(a.id);
                return RyderApi.NO_CONTENT;
            }
            if (method.equals("GET") && (s.length == 3 || s.length == 4 && s[3].equals("refresh"))) return ok(details(a));
        }
        return null;
    }

    /** Up to five journeys by bus or metro, at most one change, for the trip's time; the earliest arrival per route choice. */
    private List<Object> journeys(RyderTrips.Trip t, RyderTrips trips) {
        Map<String, List<Ride>> best = new LinkedHashMap<>();
        if (t.dest == null) return new ArrayList<>();
        for (Pattern p1 : RyderCity.PATTERNS) {
            for (int i = 0; i < p1.stops.size() - 1; i++) {
                double walk = walkKm(t.start, p1.stops.get(i));
                if (walk > MAX_WALK_KM) continue;
                for (int j = i + 1; j < p1.stops.size(); j++) {
                    Ride r1 = new Ride(p1, i, j, t.startTime + walkMs(walk));
                    keep(best, t, Collections.singletonList(r1));
                    for (Pattern p2 : RyderCity.PATTERNS) {
                        int k = p2.routeId.equals(p1.routeId) ? -1 : p2.stops.indexOf(p1.stops.get(j));
                        for (int l = k + 1; k >= 0 && l < p2.stops.size(); l++) {
                            keep(best, t, Arrays.asList(r1, new Ride(p2, k, l, r1.arr + TRANSFER_MS)));
                        }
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
        StringBuilder key = new StringBuilder();
        for (Ride r : rides) key.append(r.p.shortName).append('+');
        List<Ride> old = best.get(key.toString());
        if (old == null || arrival(t, rides) < arrival(t, old)) best.put(key.toString(), rides);
    }

    private static long arrival(RyderTrips.Trip t, List<Ride> rides) {
        Ride last = rides.get(rides.size() - 1);
        return last.arr + walkMs(walkKm(last.p.stops.get(last.j), t.dest));
    }

    private static Map<String, Object> journey(RyderTrips.Trip t, List<Ride> rides, RyderTrips trips) {
        List<Object> legs = new ArrayList<>();
        Ride first = rides.get(0);
        long start = first.dep - walkMs(walkKm(t.start, first.p.stops.get(first.i)));
        legs.add(walk(t.start, first.p.stops.get(first.i), start, trips));
        int rupees = 0;
        for (Ride r : rides) {
            List<Object> stops = new ArrayList<>();
            double km = 0;
            for (int n = r.i; n <= r.j; n++) {
                stops.add(obj("name", r.p.stops.get(n).name));
                if (n > r.i) km += RyderCity.roadKm(r.p.stops.get(n - 1), r.p.stops.get(n));
            }
            rupees += (int) Math.round(r.p.mode.equals("SUBWAY") ? 10 + 2 * km : Math.max(10, 2 * km) * (r.p.ac ? 1.5 : 1));
            legs.add(obj("mode", r.p.mode, "route", r.p.shortName, "routeId", r.p.routeId, "headsign", r.p.headsign, "tripId", runId(r.p, r.dep - r.p.offsets[r.i]),
                    "startTime", r.dep, "endTime", r.arr, "duration", (r.arr - r.dep) / 1000, "distance", Math.round(km * 1000), "realTime", false,
                    "ac", r.p.ac, "to", obj("name", r.p.stops.get(r.j).name), "intermediateStops", stops));
        }
        Ride last = rides.get(rides.size() - 1);
        legs.add(walk(last.p.stops.get(last.j), t.dest, last.arr, trips));
        long end = arrival(t, rides);
        return obj("duration", (end - start) / 1000, "startTime", start, "endTime", end,
                "fare", obj("fare", obj("regular", obj("cents", rupees * 100, "currency", "INR"))), "legs", legs);
    }

    /** A walk; past 1 km the autos that could do it instead are offered as alternatives. */
    private static Map<String, Object> walk(Place from, Place to, long start, RyderTrips trips) {
        double km = walkKm(from, to);
        double bearing = Math.toDegrees(Math.atan2(to.lng - from.lng, to.lat - from.lat));
        String[] directions = {"NORTH", "NORTHEAST", "EAST", "SOUTHEAST", "SOUTH", "SOUTHWEST", "WEST", "NORTHWEST"};
        List<Object> cabs = new ArrayList<>();
        for (Product p : RyderCity.PRODUCTS) {
            if (km > 1 && p.carType.equals("auto")) cabs.add(trips.offer(p, "p2p", from, to, start));
        }
        return obj("mode", "WALK", "startTime", start, "endTime", start + walkMs(km), "duration", walkMs(km) / 1000, "distance", Math.round(km * 1000),
                "realTime", false, "ac", false, "to", obj("name", to.name),
                "steps", Collections.singletonList(obj("absoluteDirection", directions[(int) Math.round((bearing + 360) % 360 / 45) % 8], "streetName", to.name)),
                "alternativeModes", cabs);
    }

    private static double walkKm(Place a, Place b) {
        return RyderCity.roadKm(a, b);
    }

    private static long walkMs(double km) {
        return Math.round(km / WALK_KMH * 3_600_000);
    }

    /** A run's id: its pattern and the time it leaves the first stop, e.g. BMTC-335E-0_0815. */
    private static String runId(Pattern p, long originDeparture) {
        return p.patternId + "_" + HHMM.format(ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(originDeparture), RyderCity.ZONE));
    }

    /** The stops of today's run (start/end_stop_sequence from 1 narrow it), with their times and the latest check-in. */
    private Reply runStops(String runId, Map<String, String> q) {
        int cut = runId.lastIndexOf('_');
        Pattern p = null;
        for (Pattern x : RyderCity.PATTERNS) if (cut > 0 && x.patternId.equals(runId.substring(0, cut))) p = x;
        LocalTime leaves;
        try {
            leaves = LocalTime.parse(runId.substring(cut + 1), HHMM);
        } catch (RuntimeException e) {
            leaves = null;
        }
        if (p == null || leaves == null) return error(404, "not_found", "Not found", "No such run: " + runId);
        long origin = ZonedDateTime.now(RyderCity.ZONE).with(leaves).withSecond(0).withNano(0).toInstant().toEpochMilli();
        int from = (int) Math.max(1, RyderApi.parse(q.getOrDefault("start_stop_sequence", "1"))), to = p.stops.size();
        if (!Double.isNaN(RyderApi.parse(q.get("end_stop_sequence")))) to = Math.min(to, (int) RyderApi.parse(q.get("end_stop_sequence")));
        Map<String, Object> checkIn = checkIns.get(runId);
        List<Object> out = new ArrayList<>();
        for (int n = from; n <= to; n++) {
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
        for (Pattern p : RyderCity.PATTERNS) if (p.patternId.equals(str(b, "pattern_id")) && p.routeId.equals(str(b, "route_id"))) a.pattern = p;
        a.stop = -1;
        for (int n = 0; a.pattern != null && n < a.pattern.stops.size() - 1; n++) {
            if (RyderCity.stopId(a.pattern.stops.get(n)).equals(str(b, "stop_id"))) a.stop = n;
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

    private static Map<String, Object> stop(Place p) {
        return obj("id", RyderCity.stopId(p), "name", p.name, "latitude", p.lat, "longitude", p.lng);
    }
}
