/*
 * Answers geocode, place autocomplete and place details requests from the seeded places in State,
 * building each JSON body under the State lock and writing it after release. Address and
 * autocomplete matching keep up to five places whose description holds every input word,
 * case-insensitively.
 */
package standin;

import standin.State.Place;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static standin.State.obj;

/**
 * Stand-in for Google's Maps web services the app calls (geocode by address and by latlng, place
 * autocomplete, place details), answering from the seeded places in Google's public JSON keys.
 */
final class Google {
    private final State st;

    Google(State st) {
        this.st = st;
    }

    /**
     * No key parameter is read, so this stub never answers REQUEST_DENIED, which Google's services
     * return when the API key is missing or invalid.
     */
    void handle(Http r) throws Exception {
        Map<String, Object> body;
        synchronized (st) {
            switch (r.path) {
                case "/maps/api/geocode/json": body = geocode(r); break;
                case "/maps/api/place/autocomplete/json": body = autocomplete(r.p("input")); break;
                case "/maps/api/place/details/json": body = details(r.p("placeid") != null ? r.p("placeid") : r.p("place_id")); break;
                default: r.json(404, obj("status", "NOT_FOUND")); return;
            }
        }
        r.json(200, body);
    }

    /** latlng: the places nearest first; address: the places whose address holds every word. */
    private Map<String, Object> geocode(Http r) {
        List<Place> found = new ArrayList<>();
        if (r.p("latlng") != null) {
            String[] ll = r.p("latlng").split(",");
            try {
                double lat = Double.parseDouble(ll[0].trim()), lng = Double.parseDouble(ll[1].trim());
                found.addAll(st.places);
                found.sort((a, b) -> Double.compare(State.meters(lat, lng, a.lat, a.lng), State.meters(lat, lng, b.lat, b.lng)));
                // Reverse geocoding here gives only the three nearest seeded places, each marked
                // ROOFTOP, unlike Google, which also returns coarser results such as route,
                // locality and country.
                found = found.subList(0, Math.min(3, found.size()));
            } catch (RuntimeException e) {
                return obj("results", new ArrayList<>(), "status", "INVALID_REQUEST", "error_message", "Invalid request. Invalid 'latlng' parameter.");
            }
        } else if (r.p("address") != null) {
            found = matching(r.p("address"));
        } else {
            return obj("results", new ArrayList<>(), "status", "INVALID_REQUEST", "error_message", "Invalid request. Missing the 'address' or 'latlng' parameter.");
        }
        List<Object> results = found.stream().map(p -> obj("address_components", components(p), "formatted_address", p.formatted(),
                "geometry", obj("location", obj("lat", p.lat, "lng", p.lng), "location_type", "ROOFTOP"),
                "place_id", p.placeId, "types", types(p))).collect(Collectors.toList());
        return obj("results", results, "status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private List<Place> matching(String input) {
        String[] words = input.toLowerCase().trim().split("[\\s,]+");
        return st.places.stream().filter(p -> Arrays.stream(words).allMatch(w -> p.description().toLowerCase().contains(w)))
                .limit(5).collect(Collectors.toList());
    }

    private Map<String, Object> autocomplete(String input) {
        if (input == null || input.trim().isEmpty()) return obj("predictions", new ArrayList<>(), "status", "INVALID_REQUEST");
        List<Object> predictions = new ArrayList<>();
        for (Place p : matching(input)) {
            String d = p.description();
            List<Object> matched = new ArrayList<>(), terms = new ArrayList<>();
            for (String w : input.toLowerCase().trim().split("[\\s,]+")) {
                int at = d.toLowerCase().indexOf(w);
                if (at >= 0) matched.add(obj("length", w.length(), "offset", at));
            }
            int offset = 0;
            for (String t : d.split(", ")) {
                terms.add(obj("offset", offset, "value", t));
                offset += t.length() + 2;
            }
            predictions.add(obj("description", d, "id", Integer.toHexString(p.placeId.hashCode()), "matched_substrings", matched,
                    "place_id", p.placeId, "reference", p.placeId, "terms", terms, "types", types(p)));
        }
        return obj("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
    }

    private Map<String, Object> details(String placeId) {
        if (placeId == null) return obj("html_attributions", new ArrayList<>(), "status", "INVALID_REQUEST");
        Place p = st.places.stream().filter(x -> placeId.equals(x.placeId)).findFirst().orElse(null);
        if (p == null) return obj("html_attributions", new ArrayList<>(), "status", "NOT_FOUND");
        double d = 0.0014;
        return obj("html_attributions", new ArrayList<>(), "result", obj("address_components", components(p),
                "formatted_address", p.formatted(), "geometry", obj("location", obj("lat", p.lat, "lng", p.lng),
                        "viewport", obj("northeast", obj("lat", round(p.lat + d), "lng", round(p.lng + d)),
                                "southwest", obj("lat", round(p.lat - d), "lng", round(p.lng - d)))),
                "name", p.name != null ? p.name : p.formatted(), "place_id", p.placeId, "types", types(p),
                "vicinity", p.area != null ? p.area : p.locality), "status", "OK");
    }

    private static double round(double v) {
        return Math.round(v * 1e7) / 1e7;
    }

    private static List<String> types(Place p) {
        return p.name != null ? Arrays.asList("establishment", "point_of_interest") : Arrays.asList("street_address");
    }

    private static List<Object> components(Place p) {
        List<Object> out = new ArrayList<>();
        add(out, p.streetNumber, p.streetNumber, "street_number");
        add(out, p.route, p.route, "route");
        add(out, p.area, p.area, "sublocality_level_1", "sublocality", "political");
        add(out, p.locality, p.locality, "locality", "political");
        add(out, p.country, p.countryCode, "country", "political");
        add(out, p.postalCode, p.postalCode, "postal_code");
        return out;
    }

    private static void add(List<Object> out, String longName, String shortName, String... types) {
        if (longName != null && !longName.isEmpty())
            out.add(obj("long_name", longName, "short_name", shortName != null ? shortName : longName, "types", Arrays.asList(types)));
    }
}
