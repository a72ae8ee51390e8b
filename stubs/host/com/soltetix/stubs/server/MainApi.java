package com.soltetix.stubs.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * main API that can't be had here. The main screen's calls, answered from the stored readings and
 * friend relations:
 * - find3DayData.do (userID): the user's readings of the 3 newest days that have any, newest day
 *   first, each day newest first: {statusCode, datedata: [yyyy-MM-dd..], info: [[reading..]..]}.
 * - friends/findfollowingbycondition.action (userId, pageNumber, pageSize): the people the user
 *   follows, {statusCode, info: [..]}; testDataUpdateTimeStr is the time of the person's newest
 *   reading ("" without one).
 * - friends/findfollowingdetailbycondition.action (friendsTableId, showDays): the followed person's
 *   readings of the newest showDays days, the kinds the relation shares, as date1..date3.
 */
final class MainApi implements Area {

    private static final String[] CARE = {"careBloodPressure", "careBreathRate", "careEcg", "careSteps",
            "careHeartRate", "careMood", "careSleepQuality"};

    @Override
    public void register(Router router) {
        router.main("find3DayData.do", this::find3DayData);
        router.main("friends/findfollowingbycondition.action", this::following);
        router.main("friends/findfollowingdetailbycondition.action", this::followingDetail);
    }

    private Object find3DayData(Call call) {
        List<List<Map<String, Object>>> days = newestDays(call.store, call.param("userID"), 3);
        List<String> dates = new ArrayList<>();
        List<List<Map<String, Object>>> info = new ArrayList<>();
        for (List<Map<String, Object>> day : days) {
            dates.add(day(day.get(0)));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : day) {
                rows.add(Storage.reply("measureData", r.get("measureData"), "measuredate", r.get("measuredate"),
                        "measuretype", r.get("measuretype")));
            }
            info.add(rows);
        }
        return Storage.reply("statusCode", 1, "datedata", dates, "info", info);
    }

    private Object following(Call call) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map<String, Object> rel : call.store.friends) {
            if (!call.param("userId").equals(String.valueOf(rel.get("userId")))) {
                continue;
            }
            Storage.User friend = call.store.userById(String.valueOf(rel.get("friendId")));
            Map<String, String> profile = friend == null ? new LinkedHashMap<>() : friend.profile;
            List<List<Map<String, Object>>> newest = newestDays(call.store, String.valueOf(rel.get("friendId")), 1);
            Map<String, Object> row = Storage.reply("friendsTableId", rel.get("friendsTableId"),
                    "userId", rel.get("friendId"), "name", value(profile.get("name")),
                    "sex", FriendsApi.sex(friend),
                    "remarks", value(rel.get("remarks")), "appstatus", rel.get("appstatus"),
                    "readStatus", 1, "email", friend == null ? "" : friend.email,
                    "phoneNumber", friend == null ? "" : friend.number,
                    "testDataUpdateTimeStr", newest.isEmpty() ? "" : newest.get(0).get(0).get("measuredate"));
            for (String care : CARE) {
                row.put(care, value(rel.get(care)));
            }
            info.add(row);
        }
        return Storage.reply("statusCode", 1, "info", page(call, info, 20));
    }

    /** The page of rows that pageNumber ("" = the first) and pageSize (else the default) ask for. */
    static <T> List<T> page(Call call, List<T> rows, int defaultSize) {
        int size = parse(call.param("pageSize"), defaultSize);
        int page = Math.max(parse(call.param("pageNumber"), 1), 1);
        int from = Math.min((page - 1) * size, rows.size());
        return rows.subList(from, Math.min(from + size, rows.size()));
    }

    private Object followingDetail(Call call) {
        Map<String, Object> rel = null;
        for (Map<String, Object> r : call.store.friends) {
            if (call.param("friendsTableId").equals(String.valueOf(r.get("friendsTableId")))) {
                rel = r;
            }
        }
        if (rel == null || !"1".equals(rel.get("appstatus"))) {
            return Storage.reply("statusCode", 0);
        }
        Map<String, Object> first = new LinkedHashMap<>();
        for (String care : CARE) {
            first.put(care, value(rel.get(care)));
        }
        int n = 1;
        for (List<Map<String, Object>> day : newestDays(call.store, String.valueOf(rel.get("friendId")),
                Math.min(parse(call.param("showDays"), 3), 3))) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : day) {
                String type = String.valueOf(r.get("measuretype"));
                if (shared(rel, type)) {
                    rows.add(Storage.reply("measureType", type, "measureData", r.get("measureData"),
                            "measureDateUtcToLocalStr", r.get("measuredate")));
                }
            }
            if (!rows.isEmpty()) {
                first.put("date" + n++, rows);
            }
        }
        List<Object> info = new ArrayList<>();
        info.add(first);
        return Storage.reply("statusCode", 1, "info", info);
    }

    /** Whether the relation lets the follower see readings of that kind. */
    private static boolean shared(Map<String, Object> rel, String type) {
        String care;
        switch (type) {
        case "Blood Pressure": care = "careBloodPressure"; break;
        case "Breath Rate": care = "careBreathRate"; break;
        case "ECG": care = "careEcg"; break;
        case "Steps": care = "careSteps"; break;
        case "Heart Rate": care = "careHeartRate"; break;
        case "Mood": care = "careMood"; break;
        case "Fatigue": care = rel.containsKey("careFatigue") ? "careFatigue" : "careMood"; break;
        default: return false;
        }
        return "1".equals(rel.get(care));
    }

    /** The user's readings grouped by day, the newest count days, each day newest first. */
    private static List<List<Map<String, Object>>> newestDays(Storage store, String userId, int count) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> r : store.readings) {
            if (userId.equals(String.valueOf(r.get("userID"))) && r.get("measuredate") != null
                    && String.valueOf(r.get("measuredate")).length() >= 10) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparing((Map<String, Object> r) -> String.valueOf(r.get("measuredate"))).reversed());
        List<List<Map<String, Object>>> days = new ArrayList<>();
        for (Map<String, Object> r : mine) {
            if (days.isEmpty() || !day(days.get(days.size() - 1).get(0)).equals(day(r))) {
                if (days.size() == count) {
                    break;
                }
                days.add(new ArrayList<>());
            }
            days.get(days.size() - 1).add(r);
        }
        return days;
    }

    private static String day(Map<String, Object> reading) {
        return String.valueOf(reading.get("measuredate")).substring(0, 10);
    }

    /** The value, or "" for none. */
    static Object value(Object o) {
        return o == null ? "" : o;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
