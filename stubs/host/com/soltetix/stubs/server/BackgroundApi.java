package com.soltetix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * main API that can't be had here. The upload of the records the wristband took on its own:
 * - bleOffData.do (userID, data = JSON array of {measuretype, measureData, time (epoch ms), mac,
 *   lat, lng}): keeps each entry as a reading (measuredate = time as local "yyyy-MM-dd HH:mm:ss";
 *   lat/lng 1000.0 mean unknown and are kept as sent) beside the measurements of add.do, where the
 *   main screen and the reports read them; entries without type, value or time are left out.
 *   {statusCode: 1, count} or {statusCode: 0} for an unknown user or data that is not an array.
 */
final class BackgroundApi implements Area {

    @Override
    public void register(Router router) {
        router.main("bleOffData.do", this::offlineData);
    }

    private Object offlineData(Call call) {
        if (call.store.userById(call.param("userID")) == null) {
            return Storage.reply("statusCode", 0);
        }
        JsonElement data;
        try {
            data = JsonParser.parseString(call.param("data"));
        } catch (RuntimeException e) {
            return Storage.reply("statusCode", 0);
        }
        if (!data.isJsonArray()) {
            return Storage.reply("statusCode", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        int count = 0;
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            String type = text(o, "measuretype");
            String value = text(o, "measureData");
            if (type.isEmpty() || value.isEmpty() || !o.has("time")) {
                continue;
            }
            Map<String, Object> reading = Storage.reply("id", call.store.nextRowId(),
                    "userID", call.param("userID").trim(), "measuredate",
                    format.format(new Date(o.get("time").getAsLong())), "measuretype", type,
                    "measureData", value, "latitude", text(o, "lat"), "longitude", text(o, "lng"),
                    "mac", text(o, "mac"));
            call.store.readings.add(reading);
            count++;
        }
        return Storage.reply("statusCode", 1, "count", count);
    }

    private static String text(JsonObject o, String key) {
        JsonElement v = o.get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString().trim();
    }
}
