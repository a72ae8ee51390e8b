package com.soltetix.stubs.server;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * registration service that can't be had here (registrationhelo.php, its ...dev.php twin and
 * registration.php on the .example hosts). Actions:
 * - regist_helo (key_check, deviceid, email | prefix + number): a new account, or a known one on a
 *   device that has not confirmed it, gets a PIN and success 1 (update "0" while the account was
 *   never confirmed, else "1"); a known account from the device that confirmed it gets success 2
 *   and its UserIDHelo. The PIN is logged and readable by tests (ServerReplacement.pinFor), as a
 *   real service would send it by SMS or e-mail.
 * - confirm_pin (key_check, deviceid, email | prefix + number, pin): success 1 and UserIDHelo when
 *   the PIN is the one last sent, else success 0.
 * - get_profile / personal_info (UserIDHelo + the profile fields): read / store the profile.
 * - we-care (email | prefix + number): is it a confirmed account? success 1, UserIDHelo, name.
 * - joinhelo with task getHelo / setHelo / unlinkHelo: the linked world account; setHelo and
 *   unlinkHelo check sign = md5(username + KEY + password) with either of the app's KEYs.
 * - get_info_deviceid / add_deviceidinfo (wgnid): the bands registered under a world account.
 */
final class RegistrationApi implements Area {

    private static final String[] PROFILE = {"name", "surname", "datebirth", "weight", "um_weight",
            "height", "um_height", "country", "race", "email", "gender", "orientation", "hand",
            "intPhonePrefix", "phoneNumber", "bloodGroup", "bloodPressureMax", "bloodPressureMin"};

    /** The two keys the app's screens put into a world-account sign. */
    private static final String[] SIGN_KEYS = {":SIGN_SECRET_PLACEHOLDER:", ":SIGN_SALT_PLACEHOLDER:"};

    @Override
    public void register(Router router) {
        router.action("regist_helo", this::registHelo);
        router.action("confirm_pin", this::confirmPin);
        router.action("get_profile", this::getProfile);
        router.action("personal_info", this::personalInfo);
        router.action("we-care", this::weCare);
        router.action("joinhelo/getHelo", this::getHelo);
        router.action("joinhelo/setHelo", this::setHelo);
        router.action("joinhelo/unlinkHelo", this::unlinkHelo);
        router.action("get_info_deviceid", this::getDevices);
        router.action("add_deviceidinfo", this::addDevice);
    }

    private static String account(Call call) {
        return Storage.accountKey(call.param("email"), call.param("prefix"), call.param("number"));
    }

    private Object registHelo(Call call) {
        String key = account(call);
        if (key == null) {
            return Storage.reply("success", 0, "message", "email or number missing");
        }
        Storage.User u = call.store.usersByAccount.get(key);
        if (u == null) {
            u = call.store.newUser(key);
            u.email = call.param("email");
            u.prefix = call.param("prefix");
            u.number = call.param("number");
        } else if (u.confirmedDevice != null && u.confirmedDevice.equals(call.param("deviceid"))) {
            return Storage.reply("success", 2, "UserIDHelo", u.heloId);
        }
        u.pin = call.store.newPin();
        System.out.println("[server] PIN for " + key + ": " + u.pin);
        return Storage.reply("success", 1, "update", u.confirmedDevice == null ? "0" : "1");
    }

    private Object confirmPin(Call call) {
        String key = account(call);
        Storage.User u = key == null ? null : call.store.usersByAccount.get(key);
        if (u == null || u.pin == null || !u.pin.equals(call.param("pin").trim())) {
            return Storage.reply("success", 0, "message", "wrong PIN");
        }
        u.pin = null;
        u.confirmedDevice = call.param("deviceid");
        return Storage.reply("success", 1, "UserIDHelo", u.heloId);
    }

    private Object getProfile(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
        if (u == null) {
            return Storage.reply("success", 0);
        }
        Map<String, Object> reply = Storage.reply("success", 1);
        for (String f : PROFILE) {
            String v = u.profile.get(f);
            if (v == null) {
                v = f.equals("email") ? u.email : f.equals("intPhonePrefix") ? u.prefix
                        : f.equals("phoneNumber") ? u.number : "";
            }
            reply.put(f, v);
        }
        return reply;
    }

    private Object personalInfo(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
        if (u == null) {
            return Storage.reply("success", 0);
        }
        for (String f : PROFILE) {
            if (call.params.containsKey(f)) {
                u.profile.put(f, call.param(f));
            }
        }
        return Storage.reply("success", 1);
    }

    private Object weCare(Call call) {
        String key = account(call);
        Storage.User u = key == null ? null : call.store.usersByAccount.get(key);
        if (u == null || u.confirmedDevice == null) {
            return Storage.reply("success", 0, "UserIDHelo", "");
        }
        String name = u.profile.get("name");
        return Storage.reply("success", 1, "UserIDHelo", u.heloId, "name", name == null ? "" : name);
    }

    private Object getHelo(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
        if (u == null || u.world == null) {
            return Storage.reply("result", 0);
        }
        return Storage.reply("result", 1,
                "data", Storage.reply("username", u.world.username, "userId", u.world.id));
    }

    private Object setHelo(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
        Storage.WorldAccount w = call.store.worldAccounts.get(call.param("username"));
        if (u == null || !signed(w, call.param("sign"))) {
            return Storage.reply("result", 0, "message", "wrong username or password");
        }
        u.world = w;
        return Storage.reply("result", 1, "message", "linked");
    }

    private Object unlinkHelo(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
        if (u == null || u.world == null || !u.world.username.equals(call.param("username"))
                || !signed(u.world, call.param("sign"))) {
            return Storage.reply("result", 0, "message", "wrong username or password");
        }
        u.world = null;
        return Storage.reply("result", 1, "message", "unlinked");
    }

    private static boolean signed(Storage.WorldAccount w, String sign) {
        if (w == null) {
            return false;
        }
        for (String key : SIGN_KEYS) {
            if (md5(w.username + key + w.password).equalsIgnoreCase(sign)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Storage.WorldAccount world(Call call) {
        for (Storage.WorldAccount w : call.store.worldAccounts.values()) {
            if (w.id.equals(call.param("wgnid"))) {
                return w;
            }
        }
        return null;
    }

    private Object getDevices(Call call) {
        Storage.WorldAccount w = world(call);
        if (w == null) {
            return Storage.reply("success", 0);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, String> d : w.devices.entrySet()) {
            list.add(Storage.reply("deviceIdHelo", d.getKey(), "nomedevice", d.getValue()));
        }
        return Storage.reply("success", 1, "devicelist", list);
    }

    private Object addDevice(Call call) {
        Storage.WorldAccount w = world(call);
        if (w == null || call.param("deviceIdHelo").isEmpty()) {
            return Storage.reply("success", 0);
        }
        w.devices.put(call.param("deviceIdHelo"), call.param("nomedevice"));
        return Storage.reply("success", 1);
    }
}
