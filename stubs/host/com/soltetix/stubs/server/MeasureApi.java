package com.soltetix.stubs.server;

import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * main API that can't be had here. The measurement upload:
 * - add.do (userID, measuredate, measuretype, measureData, rating, latitude, longitude; as a form
 *   or multipart with the trace as file part "ecgVedio" (ECG) or "ppgVedio" (pulse wave)): keeps
 *   the reading, and its file under the reading's id, for the main screen and the reports;
 *   {statusCode: 1, id} or {statusCode: 0} for an unknown user or a reading without type or value.
 */
final class MeasureApi implements Area {

    private static final String[] FIELDS = {"userID", "measuredate", "measuretype", "measureData", "rating",
            "latitude", "longitude"};

    @Override
    public void register(Router router) {
        router.main("add.do", this::add);
    }

    private Object add(Call call) {
        if (call.store.userById(call.param("userID")) == null || call.param("measuretype").isEmpty()
                || call.param("measureData").isEmpty()) {
            return Storage.reply("statusCode", 0);
        }
        int id = call.store.nextRowId();
        Map<String, Object> reading = Storage.reply("id", id);
        for (String field : FIELDS) {
            reading.put(field, call.param(field).trim());
        }
        call.store.readings.add(reading);
        for (Call.Upload file : call.files.values()) {
            call.store.readingFiles.put(id, file);
        }
        return Storage.reply("statusCode", 1, "id", id);
    }
}
