package com.soltetix.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.zip.GZIPOutputStream;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's main API server that can't be had here. The "My report" calls: for each metric the day,
 * week and month chart and the record list, computed from the readings the user uploaded
 * (add.do, bleOffData.do); and the ECG trace download of the replay.
 *
 * Rules (the original server's are not known; these are this replacement's):
 * - Day: the latest day holding a reading of the metric (today when there is none).
 * - Week: Sunday to Saturday, the week of that day; page N goes N weeks back.
 * - Month: the calendar month of that day; page N goes N months back.
 * - Averages are of the readings in the hour or day; maxima and minima of the period's readings.
 * - Steps readings are the band's running count of the day: the day's total is its highest
 *   reading, an hour's steps the rise over the hours before. Distance (metres) and calories as the
 *   app's steps detail (DetailStepFragment) computes them: 0.762 m a step, and
 *   (int) (steps * 4.5 * 1.75 / 4 / 2 * 75 / 1800) kcal.
 * - Sleep readings ("SLEEP LIGHT", "SLEEP DEEP", "Sleep": minutes from their time; "TURN OVER": a
 *   wake-up) belong to the night that ends on the day of (their time + 12 h).
 * - Lists: newest first, 20 a page.
 * - A period without readings answers zeros, "0/0" for blood pressure and the period's first day
 *   as its date.
 */
final class ReportsApi implements Area {

    static final String HR = "Heart Rate";
    static final String BP = "Blood Pressure";
    static final String BR = "Breath Rate";
    static final String ECG = "ECG";
    static final String MOOD = "Mood";
    static final String FATIGUE = "Fatigue";
    static final String STEPS = "Steps";
    static final String SLEEP = "Sleep";
    static final String SLEEP_LIGHT = "SLEEP LIGHT";
    static final String SLEEP_DEEP = "SLEEP DEEP";
    static final String TURN_OVER = "TURN OVER";

    private static final int DAY = 0;
    private static final int WEEK = 1;
    private static final int MONTH = 2;
    private static final int PAGE_SIZE = 20;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:00:00");

    @Override
    public void register(Router router) {
        router.main("myreportHr.do", c -> heartRate(c, DAY));
        router.main("getWeekHrMyreport.do", c -> heartRate(c, WEEK));
        router.main("getMouthHrMyreport.do", c -> heartRate(c, MONTH));
        router.main("getHrList.do", c -> list(c, HR));

        router.main("getBreathMyreport.do", c -> breath(c, DAY));
        router.main("getWeekBreath.do", c -> breath(c, WEEK));
        router.main("getMonthBreath.do", c -> breath(c, MONTH));
        router.main("getBreathList.do", c -> list(c, BR));

        router.main("myrepotBp.do", c -> bloodPressure(c, DAY));
        router.main("findBpWeekMyreport.do", c -> bloodPressure(c, WEEK));
        router.main("findBpMonthMyreport.do", c -> bloodPressure(c, MONTH));
        router.main("getBpList.do", c -> list(c, BP));

        router.main("getMyreportEcg.do", c -> ecg(c, DAY));
        router.main("getMyreportEcgWeek.do", c -> ecg(c, WEEK));
        router.main("getMyreportEcgmonth.do", c -> ecg(c, MONTH));
        router.main("getEcgList.do", c -> list(c, ECG));
        router.main("ecg/ecgVedioDownload.action", this::ecgDownload);

        router.main("getDayHRVMyreport.do", c -> hrv(c, DAY));
        router.main("getWeekHRVMyreport.do", c -> hrv(c, WEEK));
        router.main("getMonthHRVMyreport.do", c -> hrv(c, MONTH));
        router.main("getHRVList.do", this::hrvList);

        router.main("getDayStepMyreport.do", c -> steps(c, DAY));
        router.main("getWeekStepMyreport.do", c -> steps(c, WEEK));
        router.main("getmonthStepMyreport.do", c -> steps(c, MONTH));
        router.main("getStepsList.do", this::stepsList);

        router.main("getDaySleepMyreport.do", c -> sleep(c, DAY));
        router.main("getWeekSleepMyreport.do", c -> sleep(c, WEEK));
        router.main("getMonthSleepMyreport.do", c -> sleep(c, MONTH));
        router.main("getSleepList.do", this::sleepList);

        // The detail pages' day queries (userID + date).
        router.main("getHr.do", this::hrOfDate);
        router.main("getBp.do", this::bpOfDate);
        router.main("getSteps.do", c -> steps(c, DAY));
        router.main("getSleep.do", c -> sleep(c, DAY));
        router.main("getEcg.do", this::ecgOfDate);
    }

    /** One stored reading, its time parsed. */
    static final class Reading {
        final int id;
        final String type;
        final String data;
        final String date;
        final LocalDateTime time;

        Reading(int id, String type, String data, String date, LocalDateTime time) {
            this.id = id;
            this.type = type;
            this.data = data;
            this.date = date;
            this.time = time;
        }

        double number() {
            try {
                return Double.parseDouble(data.trim());
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
    }

    /** The caller's readings of the given types, oldest first; readings without a valid time are left out. */
    static List<Reading> readings(Call call, String... types) {
        List<Reading> out = new ArrayList<>();
        Storage.User u = call.store.userById(call.param("userID", "userId"));
        if (u == null) {
            return out;
        }
        for (Map<String, Object> r : call.store.readingsOf(u.id, types)) {
            String date = String.valueOf(r.get("measuredate"));
            try {
                LocalDateTime t = LocalDateTime.parse(date, TIME);
                Object id = r.get("id");
                out.add(new Reading(id instanceof Number ? ((Number) id).intValue() : 0,
                        String.valueOf(r.get("measuretype")), String.valueOf(r.get("measureData")), date, t));
            } catch (DateTimeParseException e) {
                // not a reading the reports can place
            }
        }
        out.sort(Comparator.comparing(r -> r.time));
        return out;
    }

    /** The day of the latest reading, today when there is none. */
    static LocalDate anchor(List<Reading> all) {
        return all.isEmpty() ? LocalDate.now() : all.get(all.size() - 1).time.toLocalDate();
    }

    /** The first and last day of the day, week (Sunday to Saturday) or month of anchor, page periods back. */
    static LocalDate[] period(LocalDate anchor, int kind, int page) {
        if (kind == WEEK) {
            LocalDate sunday = anchor.minusDays(anchor.getDayOfWeek().getValue() % 7).minusWeeks(page);
            return new LocalDate[]{sunday, sunday.plusDays(6)};
        }
        if (kind == MONTH) {
            LocalDate first = anchor.withDayOfMonth(1).minusMonths(page);
            return new LocalDate[]{first, first.withDayOfMonth(first.lengthOfMonth())};
        }
        return new LocalDate[]{anchor, anchor};
    }

    private static List<Reading> within(List<Reading> all, LocalDate[] p) {
        List<Reading> out = new ArrayList<>();
        for (Reading r : all) {
            LocalDate d = r.time.toLocalDate();
            if (!d.isBefore(p[0]) && !d.isAfter(p[1])) {
                out.add(r);
            }
        }
        return out;
    }

    /** The period of a call: the day asked for ("date"), else around the latest reading; page from the request. */
    private static LocalDate[] period(Call call, List<Reading> all, int kind) {
        return period(asked(call, anchor(all)), kind, kind == DAY ? 0 : page(call));
    }

    /** The day the call names ("date", yyyy-MM-dd...), else otherwise. */
    private static LocalDate asked(Call call, LocalDate otherwise) {
        try {
            return LocalDate.parse(call.param("date").substring(0, 10));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static int page(Call call) {
        try {
            return Math.max(0, Integer.parseInt(call.param("page").trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Readings grouped by hour (day charts) or by day (week and month charts), in time order. */
    private static Map<String, List<Reading>> slots(List<Reading> rs, int kind) {
        Map<String, List<Reading>> m = new TreeMap<>();
        for (Reading r : rs) {
            String key = kind == DAY ? r.time.format(HOUR) : r.time.toLocalDate().toString();
            m.computeIfAbsent(key, k -> new ArrayList<>()).add(r);
        }
        return m;
    }

    /** The key the charts read a slot's time from: measuredate (hour) for the day, date for week and month. */
    private static String slotKey(int kind) {
        return kind == DAY ? "measuredate" : "date";
    }

    static double average(List<Reading> rs, Function<Reading, Double> value) {
        double sum = 0;
        int n = 0;
        for (Reading r : rs) {
            Double v = value.apply(r);
            if (v != null && !v.isNaN()) {
                sum += v;
                n++;
            }
        }
        return n == 0 ? 0 : sum / n;
    }

    /** Highest (max true) or lowest value, 0 with none. */
    static int extreme(List<Reading> rs, boolean max) {
        Integer best = null;
        for (Reading r : rs) {
            double v = r.number();
            if (!Double.isNaN(v) && (best == null || (max ? v > best : v < best))) {
                best = (int) Math.round(v);
            }
        }
        return best == null ? 0 : best;
    }

    private static String latestDate(List<Reading> rs, LocalDate[] p) {
        return rs.isEmpty() ? p[0].toString() : rs.get(rs.size() - 1).date;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private Object heartRate(Call call, int kind) {
        List<Reading> all = readings(call, HR);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map.Entry<String, List<Reading>> e : slots(rs, kind).entrySet()) {
            info.add(Storage.reply("avgHr", round1(average(e.getValue(), Reading::number)), slotKey(kind), e.getKey()));
        }
        return Storage.reply("statusCode", 1, "avgHr", round1(average(rs, Reading::number)),
                "maxHr", extreme(rs, true), "minHr", extreme(rs, false),
                "measuredate", latestDate(rs, p), "info", info);
    }

    private Object breath(Call call, int kind) {
        List<Reading> all = readings(call, BR);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map.Entry<String, List<Reading>> e : slots(rs, kind).entrySet()) {
            info.add(Storage.reply(slotKey(kind), e.getKey(), "avgBr", round1(average(e.getValue(), Reading::number))));
        }
        double latest = rs.isEmpty() ? 0 : rs.get(rs.size() - 1).number();
        return Storage.reply("statusCode", 1, "breath", Double.isNaN(latest) ? 0 : latest,
                "measuredate", latestDate(rs, p), "info", info);
    }

    /** Systolic (part 0) or diastolic (part 1) of a "sys/dia" reading. */
    private static Double bpPart(Reading r, int part) {
        String[] s = r.data.split("/");
        try {
            return s.length == 2 ? Double.parseDouble(s[part].trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String bpAverage(List<Reading> rs) {
        return Math.round(average(rs, r -> bpPart(r, 0))) + "/" + Math.round(average(rs, r -> bpPart(r, 1)));
    }

    private Object bloodPressure(Call call, int kind) {
        List<Reading> all = readings(call, BP);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map.Entry<String, List<Reading>> e : slots(rs, kind).entrySet()) {
            info.add(Storage.reply("measureData", bpAverage(e.getValue()), slotKey(kind), e.getKey()));
        }
        String latest = rs.isEmpty() ? "0/0" : rs.get(rs.size() - 1).data;
        return Storage.reply("statusCode", 1, "measuredata", latest, "measuredate", latestDate(rs, p), "info", info);
    }

    /**
     * ECG: counts of normal and abnormal measurements, with the heart-rate figures of the same
     * period. The day answers one group list (Normal first, then Abnormal); week and month one
     * entry per day and result.
     */
    private Object ecg(Call call, int kind) {
        List<Reading> all = readings(call, ECG);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        List<Reading> hr = within(readings(call, HR), p);
        List<Object> info = new ArrayList<>();
        if (kind == DAY) {
            List<Map<String, Object>> groups = new ArrayList<>();
            for (String result : new String[]{"Normal", "Abnormal"}) {
                int count = 0;
                for (Reading r : rs) {
                    count += result.equalsIgnoreCase(r.data.trim()) ? 1 : 0;
                }
                if (count > 0) {
                    groups.add(Storage.reply("measureData", result, "date", p[0].toString(), "count", count));
                }
            }
            info.add(groups);
        } else {
            for (Map.Entry<String, List<Reading>> e : slots(rs, kind).entrySet()) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Reading r : e.getValue()) {
                    String result = "abnormal".equalsIgnoreCase(r.data.trim()) ? "Abnormal" : "Normal";
                    counts.merge(result, 1, Integer::sum);
                }
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    info.add(Storage.reply("measureData", c.getKey(), "count", c.getValue(), "date", e.getKey()));
                }
            }
        }
        return Storage.reply("statusCode", 1, "avgHr", round1(average(hr, Reading::number)),
                "maxHr", extreme(hr, true), "minHr", extreme(hr, false),
                "measuredate", latestDate(rs, p), "info", info);
    }

    /** Mood and fatigue: per hour or day, the count of each result; newfatigue = latest mood, latest fatigue. */
    private Object hrv(Call call, int kind) {
        List<Reading> all = readings(call, MOOD, FATIGUE);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        Map<String, Object> reply = Storage.reply("statusCode", 1);
        List<Map<String, Object>> latest = new ArrayList<>();
        for (String type : new String[]{MOOD, FATIGUE}) {
            List<Reading> ofType = new ArrayList<>();
            for (Reading r : rs) {
                if (type.equals(r.type)) {
                    ofType.add(r);
                }
            }
            List<List<Map<String, Object>>> slots = new ArrayList<>();
            for (Map.Entry<String, List<Reading>> e : slots(ofType, kind).entrySet()) {
                Map<String, Integer> counts = new LinkedHashMap<>();
                for (Reading r : e.getValue()) {
                    counts.merge(r.data, 1, Integer::sum);
                }
                List<Map<String, Object>> slot = new ArrayList<>();
                for (Map.Entry<String, Integer> c : counts.entrySet()) {
                    slot.add(Storage.reply("measureData", c.getKey(), "data", c.getValue(), slotKey(kind), e.getKey()));
                }
                slots.add(slot);
            }
            reply.put(type.equals(MOOD) ? "mood" : "fatigue", slots);
            if (!ofType.isEmpty()) {
                Reading r = ofType.get(ofType.size() - 1);
                latest.add(Storage.reply("measureData", r.data, "measuredate", r.date));
            }
        }
        // The screens read [0] as mood and [1] as fatigue, so only a pair is sent.
        reply.put("newfatigue", latest.size() == 2 ? latest : Collections.emptyList());
        return reply;
    }

    /** Steps per day: the day's highest running count, with the time it was reached. */
    private static Map<LocalDate, Reading> stepDays(List<Reading> rs) {
        Map<LocalDate, Reading> days = new TreeMap<>();
        for (Reading r : rs) {
            Reading best = days.get(r.time.toLocalDate());
            if (!Double.isNaN(r.number()) && (best == null || r.number() >= best.number())) {
                days.put(r.time.toLocalDate(), r);
            }
        }
        return days;
    }

    private Object steps(Call call, int kind) {
        List<Reading> all = readings(call, STEPS);
        LocalDate[] p = period(call, all, kind);
        List<Reading> rs = within(all, p);
        List<Map<String, Object>> info = new ArrayList<>();
        long total = 0;
        if (kind == DAY) {
            // An hour's steps: how far the running count rose over the highest before that hour.
            long before = 0;
            for (Map.Entry<String, List<Reading>> e : slots(rs, DAY).entrySet()) {
                long top = extreme(e.getValue(), true);
                info.add(Storage.reply("measureData", String.valueOf(Math.max(0, top - before)), "measuredate", e.getKey()));
                before = Math.max(before, top);
            }
            total = before;
        } else {
            for (Map.Entry<LocalDate, Reading> e : stepDays(rs).entrySet()) {
                long steps = (long) e.getValue().number();
                info.add(Storage.reply("measureData", String.valueOf(steps), "date", e.getKey().toString()));
                total += steps;
            }
        }
        return Storage.reply("statusCode", 1, "stepsInTotal", String.valueOf(total),
                "distance", (float) (total * 0.762), "caloriesburned", (int) (total * 4.5 * 1.75 / 4 / 2 * 75 / 1800),
                "measuredate", latestDate(rs, p), "info", info);
    }

    /** One night's sleep. */
    static final class Night {
        final LocalDate day;
        LocalDateTime start;
        LocalDateTime stop;
        long deep;
        long light;
        long other;
        final List<Map<String, Object>> deepSleep = new ArrayList<>();
        final List<Map<String, Object>> wakeUps = new ArrayList<>();

        Night(LocalDate day) {
            this.day = day;
        }

        String duration() {
            return hhmm(deep + light + other);
        }

        Map<String, Object> summary() {
            return Storage.reply("measureData", duration(), "deepSleepTime", hhmm(deep), "lightSleepTime", hhmm(light),
                    "wakeupTimes", wakeUps.size(), "startSleepTime", start.format(TIME), "stopSleepTime", stop.format(TIME),
                    "measuredate", stop.format(TIME));
        }
    }

    static String hhmm(long minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    /** The nights of the sleep readings, by the day each ends on (time + 12 h), oldest first. */
    static List<Night> nights(List<Reading> rs) {
        Map<LocalDate, Night> nights = new TreeMap<>();
        for (Reading r : rs) {
            Night n = nights.computeIfAbsent(r.time.plusHours(12).toLocalDate(), Night::new);
            LocalDateTime end = r.time;
            if (TURN_OVER.equals(r.type)) {
                n.wakeUps.add(Storage.reply("wakeuptime", r.date));
            } else {
                long minutes = Double.isNaN(r.number()) ? 0 : (long) r.number();
                end = r.time.plusMinutes(minutes);
                if (SLEEP_DEEP.equals(r.type)) {
                    n.deep += minutes;
                    n.deepSleep.add(Storage.reply("type", 1, "startdeepsleep", r.date, "stopdeepsleep", end.format(TIME)));
                } else if (SLEEP_LIGHT.equals(r.type)) {
                    n.light += minutes;
                } else {
                    n.other += minutes;
                }
            }
            n.start = n.start == null || r.time.isBefore(n.start) ? r.time : n.start;
            n.stop = n.stop == null || end.isAfter(n.stop) ? end : n.stop;
        }
        return new ArrayList<>(nights.values());
    }

    private Object sleep(Call call, int kind) {
        List<Night> all = nights(readings(call, SLEEP, SLEEP_LIGHT, SLEEP_DEEP, TURN_OVER));
        LocalDate[] p = period(asked(call, all.isEmpty() ? LocalDate.now() : all.get(all.size() - 1).day),
                kind, kind == DAY ? 0 : page(call));
        List<Night> ns = new ArrayList<>();
        for (Night n : all) {
            if (!n.day.isBefore(p[0]) && !n.day.isAfter(p[1])) {
                ns.add(n);
            }
        }
        Night last = ns.isEmpty() ? null : ns.get(ns.size() - 1);
        Map<String, Object> reply = Storage.reply("statusCode", 1,
                "data", last == null ? Collections.emptyList() : Collections.singletonList(last.summary()));
        if (kind == DAY) {
            reply.put("deepsleep", last == null ? Collections.emptyList() : last.deepSleep);
            reply.put("wakeuptime", last == null ? Collections.emptyList() : last.wakeUps);
        } else {
            List<Map<String, Object>> info = new ArrayList<>();
            for (Night n : ns) {
                info.add(Storage.reply("measureData", n.duration(), "startSleepTime", n.start.format(TIME),
                        "stopSleepTime", n.stop.format(TIME)));
            }
            reply.put("info", info);
        }
        return reply;
    }

    /** getHr.do: the day's hours, each with its highest, lowest and average; statusCode 0 for a day without readings. */
    private Object hrOfDate(Call call) {
        List<Reading> rs = within(readings(call, HR), period(call, readings(call, HR), DAY));
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map.Entry<String, List<Reading>> e : slots(rs, DAY).entrySet()) {
            info.add(Storage.reply("maxHr", String.valueOf(extreme(e.getValue(), true)),
                    "minHr", String.valueOf(extreme(e.getValue(), false)),
                    "avgHr", round1(average(e.getValue(), Reading::number)), "measuredate", e.getKey()));
        }
        return Storage.reply("statusCode", info.isEmpty() ? 0 : 1, "info", info);
    }

    /** getBp.do: the day's blood-pressure readings. */
    private Object bpOfDate(Call call) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Reading r : within(readings(call, BP), period(call, readings(call, BP), DAY))) {
            info.add(Storage.reply("measureData", r.data, "measuredate", r.date, "measuretype", r.type));
        }
        return Storage.reply("statusCode", 1, "userId", call.param("userID"), "info", info);
    }

    /** getEcg.do: the trace of the day's latest ECG reading that has one, as "[s1,s2,...]". */
    private Object ecgOfDate(Call call) {
        String trace = "";
        for (Reading r : within(readings(call, ECG), period(call, readings(call, ECG), DAY))) {
            Call.Upload file = call.store.readingFiles.get(r.id);
            trace = file == null ? trace : new String(file.content, StandardCharsets.UTF_8).trim();
        }
        return Storage.reply("statusCode", trace.isEmpty() ? 0 : 1, "ecgvalue", "[" + trace + "]");
    }

    /** The page of a newest-first list. */
    private static <T> List<T> page(Call call, List<T> oldestFirst) {
        List<T> newest = new ArrayList<>(oldestFirst);
        Collections.reverse(newest);
        int from = Math.min(newest.size(), page(call) * PAGE_SIZE);
        return newest.subList(from, Math.min(newest.size(), from + PAGE_SIZE));
    }

    private Object list(Call call, String type) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Reading r : page(call, readings(call, type))) {
            info.add(Storage.reply("measureData", r.data, "measuredate", r.date, "id", r.id));
        }
        return Storage.reply("statusCode", 1, "info", info);
    }

    /** One row per time that has a mood or a fatigue reading ("-" for the one not measured then). */
    private Object hrvList(Call call) {
        Map<String, String[]> rows = new TreeMap<>();
        for (Reading r : readings(call, MOOD, FATIGUE)) {
            String[] row = rows.computeIfAbsent(r.date, k -> new String[]{"-", "-"});
            row[FATIGUE.equals(r.type) ? 0 : 1] = r.data;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, String[]> e : page(call, new ArrayList<>(rows.entrySet()))) {
            out.add(Storage.reply("fatigue", e.getValue()[0], "mood", e.getValue()[1], "fatiguetime", e.getKey()));
        }
        return Storage.reply("statusCode", 1, "hrvlist", out);
    }

    private Object stepsList(Call call) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Reading r : page(call, new ArrayList<>(stepDays(readings(call, STEPS)).values()))) {
            info.add(Storage.reply("measureData", String.valueOf((long) r.number()), "measuredate", r.date));
        }
        return Storage.reply("statusCode", 1, "info", info);
    }

    private Object sleepList(Call call) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Night n : page(call, nights(readings(call, SLEEP, SLEEP_LIGHT, SLEEP_DEEP, TURN_OVER)))) {
            info.add(Storage.reply("measureData", n.duration(), "startSleepTime", n.start.format(TIME)));
        }
        return Storage.reply("statusCode", 1, "info", info);
    }

    /**
     * The trace uploaded with an ECG reading (add.do part "ecgVedio"), as the app's
     * utils/ZipUtil.uncompress reads it: GZIP, then Base64.
     */
    private Object ecgDownload(Call call) throws IOException {
        Call.Upload file = null;
        for (Reading r : readings(call, ECG)) {
            if (String.valueOf(r.id).equals(call.param("ecgId").trim())) {
                file = call.store.readingFiles.get(r.id);
            }
        }
        if (file == null) {
            call.status = 404;
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(new String(file.content, StandardCharsets.UTF_8).trim().getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
