package com.soltetix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server): a plain stand-in for the
 * maps provider's geocoding and geolocation, which can't be had here. Reverse geocoding
 * (/maps/api/geocode/json?latlng=lat,lng) answers an address made from the coordinates it is
 * given; geolocation (/geolocation/v1/geolocate) answers the position found in what was sent
 * (a lat/lng or latitude/longitude pair anywhere in the JSON), else one worked out from the first
 * cell tower or Wi-Fi access point named (each identifier stands for one fixed place here), else
 * "not found" as the provider answers when it can't place the request.
 */
final class GeoApi implements Area {

    @Override
    public void register(Router router) {
        router.path("/maps/api/geocode/json", this::geocode);
        router.path("/geolocation/v1/geolocate", this::geolocate);
    }

    private Object geocode(Call call) {
        String[] latlng = call.param("latlng").split(",");
        try {
            double lat = Double.parseDouble(latlng[0].trim());
            double lng = Double.parseDouble(latlng[1].trim());
            String address = String.format(Locale.US, "%.6f,%.6f", lat, lng);
            Map<String, Object> result = Storage.reply("formatted_address", address,
                    "geometry", Storage.reply("location", Storage.reply("lat", lat, "lng", lng)));
            return Storage.reply("results", Collections.singletonList(result), "status", "OK");
        } catch (RuntimeException e) {
            return Storage.reply("results", Collections.emptyList(), "status", "INVALID_REQUEST");
        }
    }

    private Object geolocate(Call call) {
        double[] at = null;
        try {
            JsonElement sent = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8));
            at = find(sent);
            if (at == null && sent.isJsonObject()) {
                at = place(sent.getAsJsonObject(), "cellTowers", 1000);
                at = at != null ? at : place(sent.getAsJsonObject(), "wifiAccessPoints", 50);
            }
        } catch (RuntimeException e) {
            // not JSON: nothing to place
        }
        if (at == null) {
            call.status = 404;
            return Storage.reply("error", Storage.reply("code", 404, "message", "Not Found"));
        }
        return Storage.reply("location", Storage.reply("lat", at[0], "lng", at[1]), "accuracy", at[2]);
    }

    /** The place of the first cell tower or access point in the list: its identifiers spread over the map. */
    private static double[] place(JsonObject sent, String list, double accuracy) {
        if (!sent.has(list) || !sent.get(list).isJsonArray() || sent.getAsJsonArray(list).size() == 0) {
            return null;
        }
        JsonObject first = sent.getAsJsonArray(list).get(0).getAsJsonObject().deepCopy();
        first.remove("signalStrength");
        long h = first.toString().hashCode() & 0xffffffffL;
        return new double[]{(h % 120000) / 1000.0 - 60, (h / 120000 % 360000) / 1000.0 - 180, accuracy};
    }

    /** The first known position (lat/lng or latitude/longitude, "1000" = unknown) in the JSON. */
    private static double[] find(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                double[] at = find(child);
                if (at != null) {
                    return at;
                }
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String[] keys : new String[][]{{"lat", "lng"}, {"latitude", "longitude"}}) {
                try {
                    double lat = o.get(keys[0]).getAsDouble();
                    double lng = o.get(keys[1]).getAsDouble();
                    if (Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
                        double accuracy = o.has("accuracy") ? o.get("accuracy").getAsDouble() : 0;
                        return new double[]{lat, lng, accuracy};
                    }
                } catch (RuntimeException notHere) {
                    // missing or not a number
                }
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                double[] at = find(child.getValue());
                if (at != null) {
                    return at;
                }
            }
        }
        return null;
    }
}
