/*
 * Part of the stand-in for the app's backend (see ReplacementServer): the one city it knows (Bengaluru) - places,
 * bus and metro routes with their timetables, cab operators' products and fare rates - and the geometry on them.
 */
package stubserver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubserver.RyderApi.obj;

final class RyderCity {

    static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    /** Roads are longer than the great circle between two points. */
    static final double ROAD_FACTOR = 1.3;
    static final List<Place> PLACES = new ArrayList<>();
    static final List<Pattern> PATTERNS = new ArrayList<>();
    static final List<Product> PRODUCTS = new ArrayList<>();

    static {
        String[] places = {"Kempegowda International Airport|Devanahalli|560300|13.1986|77.7066|airport",
                "Kempegowda Bus Station|Gandhi Nagar|560009|12.9774|77.5713|bus_station", "Bangalore City Railway Station|Sevashrama|560023|12.9781|77.5695|railway_station",
                "MG Road|Shanthala Nagar|560001|12.9755|77.6068", "Cubbon Park|Sampangi Rama Nagar|560001|12.9763|77.5929",
                "UB City|Vittal Mallya Road|560001|12.9716|77.5960", "Indiranagar 100 Feet Road|Indiranagar|560038|12.9719|77.6412",
                "Forum Mall|Koramangala|560095|12.9345|77.6112", "Lalbagh Botanical Garden|Mavalli|560004|12.9507|77.5848",
                "Jayanagar 4th Block|Jayanagar|560011|12.9250|77.5838", "Silk Board Junction|BTM Layout|560068|12.9177|77.6233",
                "Electronic City|Electronic City Phase 1|560100|12.8452|77.6602", "Marathahalli Bridge|Marathahalli|560037|12.9569|77.7011",
                "ITPL|Whitefield|560066|12.9857|77.7366", "Hebbal Flyover|Hebbal|560024|13.0358|77.5970",
                "Yelahanka New Town|Yelahanka|560064|13.1007|77.5963"};
        for (String row : places) {
            String[] f = row.split("\\|");
            PLACES.add(new Place(PLACES.size() + 1, f.length > 5 ? f[5] : "popular", f[0], f[1], f[0] + ", " + f[1] + ", Bengaluru, Karnataka " + f[2] + ", India",
                    Double.parseDouble(f[3]), Double.parseDouble(f[4])));
        }
        String[] routes = {"335E|335E|BUS|false|15|18|2,4,7,13,14", "500D|500D|BUS|false|10|20|15,13,11", "KIA-9|KIA-9|BUS|true|30|35|2,15,16,1",
                "356|356|BUS|false|20|18|12,11,8,10,9,2", "PURPLE|Purple Line|SUBWAY|true|8|34|2,5,4,7"};
        for (String row : routes) {
            String[] f = row.split("\\|");
            List<Place> stops = new ArrayList<>();
            for (String id : f[6].split(",")) stops.add(PLACES.get(Integer.parseInt(id) - 1));
            for (int direction = 0; direction < 2; direction++) {
                PATTERNS.add(new Pattern(f, direction, new ArrayList<>(stops)));
                Collections.reverse(stops);
            }
        }
        String[] products = {"Uber|uberGO|hatchback|all_taxis|40|8|1|0|0|true|false", "Uber|uberX|sedan|all_taxis|50|10|1.25|0|0|true|false",
                "Uber|uberXL|suv|all_taxis|80|15|1.5|0|0|true|false", "Uber|UberBLACK|luxury|all_taxis|120|20|2|0|0|true|false",
                "Uber|uberPOOL|hatchback|shared_taxis|30|5|0.5|0|0|true|false", "Ola|Mini|hatchback|all_taxis|50|8|1|799|1499|true|true",
                "Ola|Prime|sedan|all_taxis|65|11|1|999|1899|true|true", "Ola|Auto|auto|all_taxis|25|13|1|0|0|false|true",
                "Ola|Share|hatchback|shared_taxis|35|5|0.5|0|0|false|true", "Meru|Meru Sedan|sedan|all_taxis|80|19|1.5|1100|2000|false|false",
                "Jugnoo|Jugnoo Auto|auto|all_taxis|20|12|0.5|0|0|false|false", "Taxi For Sure|Hatchback|hatchback|all_taxis|49|11|1|850|1600|false|false",
                "Mega Cabs|Mega Sedan|sedan|all_taxis|70|16|1|950|1800|false|false", "Rapido|Bike Taxi|bike|bike_taxis|15|3|0.5|0|0|false|false"};
        for (String row : products) PRODUCTS.add(new Product(PRODUCTS.size() + 1, row.split("\\|")));
    }

    /** Cubbon Park, in the middle of the city. */
    static final Place CENTRE = PLACES.get(4);

    static class Place {
        final long id;
        final String type, name, area, address;
        final double lat, lng;

        Place(long id, String type, String name, String area, String address, double lat, double lng) {
            this.id = id; this.type = type; this.name = name; this.area = area; this.address = address; this.lat = lat; this.lng = lng;
        }

        Map<String, Object> json() {
            return obj("id", id, "location_type", type, "location_id", "place-" + id, "name", name, "second_name", area,
                    "address", area == null ? name : name + ", " + area, "full_address", address,
                    "latitude", String.valueOf(lat), "longitude", String.valueOf(lng));
        }
    }

    static class Pattern {
        final String routeId, shortName, mode, patternId, direction, headsign;
        final boolean ac;
        final int headwayMinutes;
        final List<Place> stops;
        final long[] offsets;

        /** f: route id|short name|mode|ac|minutes between departures|km/h|places served in direction 0. */
        Pattern(String[] f, int direction, List<Place> stops) {
            routeId = f[0]; shortName = f[1]; mode = f[2]; ac = Boolean.parseBoolean(f[3]); headwayMinutes = Integer.parseInt(f[4]);
            patternId = routeId + "-" + direction;
            this.direction = String.valueOf(direction);
            headsign = stops.get(stops.size() - 1).name;
            this.stops = stops;
            offsets = new long[stops.size()];
            for (int i = 1; i < stops.size(); i++) {
                offsets[i] = offsets[i - 1] + 30_000 + (long) (roadKm(stops.get(i - 1), stops.get(i)) / Double.parseDouble(f[5]) * 3_600_000);
            }
        }

        /** The first departure from stop i at or after the time (ms); services run 06:00-22:00 from the first stop. */
        long nextDeparture(int i, long afterMs) {
            ZonedDateTime day = Instant.ofEpochMilli(afterMs - offsets[i]).atZone(ZONE).toLocalDate().atStartOfDay(ZONE);
            for (int d = 0; d < 2; d++, day = day.plusDays(1)) {
                long first = day.plusHours(6).toInstant().toEpochMilli(), last = day.plusHours(22).toInstant().toEpochMilli();
                long headway = headwayMinutes * 60_000L;
                long k = Math.max(0, (afterMs - offsets[i] - first + headway - 1) / headway);
                if (first + k * headway <= last) return first + k * headway + offsets[i];
            }
            throw new IllegalStateException();
        }

        Map<String, Object> json() {
            return obj("id", routeId, "pattern_id", patternId, "direction", direction, "short_name", shortName, "headsign", headsign);
        }
    }

    static class Product {
        final long id;
        final String operator, name, carType, kind;
        final double base, perKm, perMin;
        final int package4, package8;
        final boolean surges, needsLink;

        /** f: operator|product|car type|kind|base|per km|per min|4hr40km|8hr80km|surge pricing|account link needed. */
        Product(long id, String[] f) {
            this.id = id; operator = f[0]; name = f[1]; carType = f[2]; kind = f[3];
            base = Double.parseDouble(f[4]); perKm = Double.parseDouble(f[5]); perMin = Double.parseDouble(f[6]);
            package4 = Integer.parseInt(f[7]); package8 = Integer.parseInt(f[8]);
            surges = Boolean.parseBoolean(f[9]); needsLink = Boolean.parseBoolean(f[10]);
        }

        /** The package price, 0 when the product has no such package, or -1 for a point-to-point trip. */
        int packagePrice(String classification) {
            return "4hr40km".equals(classification) ? package4 : "8hr80km".equals(classification) ? package8 : -1;
        }

        double fare(double km, double minutes) {
            return base + perKm * km + perMin * minutes;
        }

        String description(String classification) {
            int price = packagePrice(classification);
            return price > 0 ? String.format("₹%d for %s, then ₹%.0f/km", price, "4hr40km".equals(classification) ? "4 hrs / 40 km" : "8 hrs / 80 km", perKm)
                    : String.format("₹%.0f base fare + ₹%.0f/km + ₹%s/min ride time", base, perKm, perMin);
        }
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double roadKm(Place a, Place b) {
        return km(a.lat, a.lng, b.lat, b.lng) * ROAD_FACTOR;
    }

    /** Average cab speed at that time: slower in the morning and evening rush (IST). */
    static double cabKmh(long ms) {
        return isPeak(ms) ? 18 : 26;
    }

    static boolean isPeak(long ms) {
        int hour = Instant.ofEpochMilli(ms).atZone(ZONE).getHour();
        return hour >= 8 && hour < 11 || hour >= 17 && hour < 21;
    }

    static Place nearest(List<Place> places, double lat, double lng) {
        Place best = null;
        for (Place p : places) {
            if (best == null || km(lat, lng, p.lat, p.lng) < km(lat, lng, best.lat, best.lng)) best = p;
        }
        return best;
    }

    static List<Pattern> patternsAt(String stopId) {
        List<Pattern> found = new ArrayList<>();
        for (Pattern p : PATTERNS) {
            for (int i = 0; i < p.stops.size() - 1; i++) if (stopId.equals(stopId(p.stops.get(i)))) found.add(p);
        }
        return found;
    }

    static String stopId(Place p) {
        return "BLR-" + p.id;
    }
}
