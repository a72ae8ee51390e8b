package com.soltetix.stubs.server;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's servers that can't be had here. Everything the servers keep, in memory, shared by every
 * area: users (registration-service account and main-API user in one), profiles, linked world
 * accounts and their devices, readings and their files, SOS contacts, guardian settings and
 * friend relations. Endpoints run one at a time (ServerReplacement locks this object).
 */
final class Storage {

    /** One person: the registration service's account (UserIDHelo) and the main API's user (id). */
    static final class User {
        final String heloId;
        /** "mail:<address>" or "tel:<prefix digits>:<number digits>"; null when made by addUser.do. */
        String account;
        String email = "";
        String prefix = "";
        String number = "";
        /** The PIN last sent and not yet confirmed (null when none is pending). */
        String pin;
        /** The device that confirmed the last PIN; a sign-up from it needs no new PIN. */
        String confirmedDevice;
        /** The profile (registrationhelo.php personal_info), by the service's field names. */
        final Map<String, String> profile = new LinkedHashMap<>();
        /** The purchase flag; only ServerReplacement.setPaid (called from tests) sets it. */
        boolean paid;
        /** The linked world account, null when none. */
        WorldAccount world;
        /** Main API: 0 until addUser.do. */
        int id;
        String token;
        /** Main API: what addUser.do was sent besides userID (email, userName, password, phoneNumber, sex). */
        final Map<String, String> fields = new LinkedHashMap<>();

        User(String heloId) {
            this.heloId = heloId;
        }
    }

    /** An account of the outside world-account service ("WGN") and the bands registered under it. */
    static final class WorldAccount {
        final String id;
        final String username;
        final String password;
        /** Band MAC (deviceIdHelo) to its name (nomedevice). */
        final Map<String, String> devices = new LinkedHashMap<>();

        WorldAccount(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    /** An app or firmware version the update checks offer, with its file. */
    static final class Version {
        final boolean firmware;
        /** The app code the app checks with; for firmware also the band's model (appType). */
        final int code;
        final int model;
        final int versionCode;
        final String versionName;
        final int updateFlag;
        final byte[] content;
        /** A firmware image's MD5 in hex; null for the app. */
        final String md5;

        Version(boolean firmware, int code, int model, int versionCode, String versionName, int updateFlag,
                byte[] content, String md5) {
            this.firmware = firmware;
            this.code = code;
            this.model = model;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.updateFlag = updateFlag;
            this.content = content;
            this.md5 = md5;
        }

        String fileName() {
            return (firmware ? "firmware-" + model + "-" : "app-") + versionCode + (firmware ? ".bin" : ".apk");
        }
    }

    final Map<String, User> usersByHeloId = new LinkedHashMap<>();
    final Map<Integer, User> usersById = new HashMap<>();
    final Map<String, User> usersByAccount = new HashMap<>();
    final Map<String, WorldAccount> worldAccounts = new LinkedHashMap<>();

    /** Readings as uploaded (keys as the app sends them, plus "id"); files by reading id. */
    final List<Map<String, Object>> readings = new ArrayList<>();
    final Map<Integer, Call.Upload> readingFiles = new HashMap<>();
    /** SOS contacts (keys as getSosContact.do answers them, plus "userID", the owner's id). */
    final List<Map<String, Object>> contacts = new ArrayList<>();
    /** Guardian settings by user id (keys as findGuardian.do answers them). */
    final Map<Integer, Map<String, Object>> guardians = new HashMap<>();
    /** Friend relations (friendsTableId, userId = follower, friendId = followed, appstatus, care*...). */
    final List<Map<String, Object>> friends = new ArrayList<>();
    /** SOS and guardian alarms as sent (sendIosMail.do ...: the call's parameters, plus "path" and "time"). */
    final List<Map<String, Object>> alarms = new ArrayList<>();
    /** App and firmware versions, in the order they were put. */
    final List<Version> versions = new ArrayList<>();

    private final SecureRandom random = new SecureRandom();
    private int nextHeloId = 500001;
    private int nextUserId = 1;
    private int nextWorldId = 700001;
    private int nextRowId = 1;

    /** Times as the app sends and reads them. */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The readings of one user (userID as uploaded) of the given measure types, in upload order. */
    List<Map<String, Object>> readingsOf(int userId, String... types) {
        List<String> wanted = java.util.Arrays.asList(types);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : readings) {
            if (String.valueOf(userId).equals(String.valueOf(r.get("userID")).trim())
                    && wanted.contains(String.valueOf(r.get("measuretype")))) {
                out.add(r);
            }
        }
        return out;
    }

    /** A fresh id for a stored row (reading, contact, relation). */
    int nextRowId() {
        return nextRowId++;
    }

    /** The account key of an e-mail or a phone (prefix and number, digits only, no leading zeros). */
    static String accountKey(String email, String prefix, String number) {
        if (email != null && !email.trim().isEmpty()) {
            return "mail:" + email.trim().toLowerCase(Locale.ROOT);
        }
        String p = digits(prefix);
        String n = digits(number);
        return n.isEmpty() ? null : "tel:" + p + ":" + n;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "").replaceFirst("^0+", "");
    }

    User newUser(String account) {
        User u = new User(String.valueOf(nextHeloId++));
        u.account = account;
        usersByHeloId.put(u.heloId, u);
        if (account != null) {
            usersByAccount.put(account, u);
        }
        return u;
    }

    /** The main-API user of a registration-service id, made on first sight. */
    User mainUser(String heloId) {
        User u = usersByHeloId.get(heloId);
        if (u == null) {
            u = new User(heloId);
            usersByHeloId.put(heloId, u);
        }
        if (u.id == 0) {
            u.id = nextUserId++;
            u.token = UUID.randomUUID().toString().replace("-", "");
            usersById.put(u.id, u);
        }
        return u;
    }

    /** The main-API user of an id as the app sends it (a decimal string), or null. */
    User userById(String id) {
        try {
            return usersById.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    String newPin() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    WorldAccount newWorldAccount(String username, String password) {
        WorldAccount w = new WorldAccount(String.valueOf(nextWorldId++), username, password);
        worldAccounts.put(username, w);
        return w;
    }

    /** A JSON object built in order: reply("success", 1, "UserIDHelo", "5"). */
    static Map<String, Object> reply(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
