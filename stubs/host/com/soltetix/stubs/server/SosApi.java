package com.soltetix.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's main API server that can't be had here. SOS contacts, the SOS alarm and guardian settings
 * (getSosContact.do and findGuardian.do, which answer from the same storage, are in AccountApi):
 * - addSosContact.do / updateSosContact.do (userID, sosUserName, prefix, sosPhoneNumber, country,
 *   email, isHelo, userIDHelo: the contact's own UserIDHelo when the lookup found them using the
 *   app, isHelo "1"; sosContactId to update) and delSosContact.do (sosContactId): the user's contacts.
 * - addsos.do (userID, sosUserName1..3, sosPhoneNumber1..3, prefix1..3): the three-slot form; its
 *   filled slots become the user's contacts.
 * - sendIosMail.do (userID, content, subject, notice, details), sendMail.do (userID, token, ...) and
 *   sendMessageToGuardian.do (userID, subject, content, isToSOS, isToWeCare): kept as alarms (a real
 *   server also mails them). sendIosMail.do pushes details ("SOS/<name>/<lng>/<lat>") to each of the
 *   user's contacts with isHelo "1"; sendMessageToGuardian.do with isToWeCare "1" pushes content
 *   ("GUARDIAN<...") to each follower marked isGuardian 1. A push is addressed to the receiver's
 *   user id, the alias the app registers (through FriendsApi.send, the push service).
 * - saveGuardian.do (userID, data = JSON object of thresholds and switches) and
 *   saveWeCareGuardian.do (userID, data = [{friendId, isGuardian}]: which followers are guardians).
 */
final class SosApi implements Area {

    private static final String[] CONTACT = {"sosUserName", "sosPhoneNumber", "prefix", "email", "country", "isHelo", "userIDHelo"};

    @Override
    public void register(Router router) {
        router.main("addSosContact.do", this::addContact);
        router.main("updateSosContact.do", this::updateContact);
        router.main("delSosContact.do", this::deleteContact);
        router.main("addsos.do", this::addSos);
        router.main("sendIosMail.do", this::sos);
        router.main("sendMail.do", this::alarm);
        router.main("sendMessageToGuardian.do", this::guardianAlert);
        router.main("saveGuardian.do", this::saveGuardian);
        router.main("saveWeCareGuardian.do", this::saveWeCareGuardian);
    }

    private static Object ok(boolean done) {
        return Storage.reply("statusCode", done ? 1 : 0);
    }

    private Object addContact(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        if (u == null) {
            return ok(false);
        }
        Map<String, Object> c = Storage.reply("id", call.store.nextRowId(), "userID", u.id);
        fill(c, call, "");
        call.store.contacts.add(c);
        return ok(true);
    }

    private static void fill(Map<String, Object> c, Call call, String suffix) {
        for (String f : CONTACT) {
            c.put(f, call.param(f + suffix));
        }
        if (c.get("isHelo").equals("")) {
            c.put("isHelo", "0");
        }
    }

    private Map<String, Object> contact(Call call) {
        for (Map<String, Object> c : call.store.contacts) {
            if (String.valueOf(c.get("id")).equals(call.param("sosContactId"))) {
                return c;
            }
        }
        return null;
    }

    private Object updateContact(Call call) {
        Map<String, Object> c = contact(call);
        if (c == null || !String.valueOf(c.get("userID")).equals(call.param("userID").trim())) {
            return ok(false);
        }
        fill(c, call, "");
        return ok(true);
    }

    private Object deleteContact(Call call) {
        return ok(call.store.contacts.remove(contact(call)));
    }

    private Object addSos(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        if (u == null) {
            return ok(false);
        }
        call.store.contacts.removeIf(c -> c.get("userID").equals(u.id));
        for (int i = 1; i <= 3; i++) {
            if (!call.param("sosPhoneNumber" + i).isEmpty()) {
                Map<String, Object> c = Storage.reply("id", call.store.nextRowId(), "userID", u.id);
                fill(c, call, String.valueOf(i));
                call.store.contacts.add(c);
            }
        }
        return ok(true);
    }

    private Object alarm(Call call) {
        Map<String, Object> a = new LinkedHashMap<>(call.params);
        a.put("path", call.path.substring(call.path.lastIndexOf('/') + 1));
        a.put("time", Storage.now());
        call.store.alarms.add(a);
        return ok(call.store.userById(call.param("userID")) != null);
    }

    private Object sos(Call call) {
        for (Map<String, Object> c : call.store.contacts) {
            Storage.User to = call.store.usersByHeloId.get(String.valueOf(c.get("userIDHelo")));
            if (String.valueOf(c.get("userID")).equals(call.param("userID").trim()) && "1".equals(c.get("isHelo"))
                    && to != null && to.id != 0) {
                FriendsApi.send(to.id, call.param("details"));
            }
        }
        return alarm(call);
    }

    private Object guardianAlert(Call call) {
        for (Map<String, Object> rel : call.store.friends) {
            if ("1".equals(call.param("isToWeCare")) && "1".equals(String.valueOf(rel.get("isGuardian")))
                    && String.valueOf(rel.get("friendId")).equals(call.param("userID").trim())) {
                FriendsApi.send(rel.get("userId"), call.param("content"));
            }
        }
        return alarm(call);
    }

    private Object saveGuardian(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        if (u == null) {
            return ok(false);
        }
        JsonObject data = JsonParser.parseString(call.param("data")).getAsJsonObject();
        @SuppressWarnings("unchecked")
        Map<String, Object> g = new Gson().fromJson(data, LinkedHashMap.class);
        // Numbers as whole numbers, as the app sent them (Gson reads them as doubles).
        for (Iterator<Map.Entry<String, Object>> it = g.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> e = it.next();
            if (e.getValue() instanceof Double) {
                e.setValue(((Double) e.getValue()).longValue());
            }
        }
        call.store.guardians.put(u.id, g);
        return ok(true);
    }

    /** The user's followers (relations whose followed person is the user) named in data. */
    private Object saveWeCareGuardian(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        if (u == null) {
            return ok(false);
        }
        for (JsonElement e : JsonParser.parseString(call.param("data")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            for (Map<String, Object> rel : call.store.friends) {
                if (String.valueOf(rel.get("friendId")).equals(String.valueOf(u.id))
                        && String.valueOf(rel.get("userId")).equals(o.get("friendId").getAsString())) {
                    rel.put("isGuardian", o.get("isGuardian").getAsInt());
                }
            }
        }
        return ok(true);
    }
}
