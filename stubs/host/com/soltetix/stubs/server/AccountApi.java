package com.soltetix.stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's main API server that can't be had here. The account calls of sign-in: addUser.do maps a
 * registration-service user (UserIDHelo) to a main-API user, login.do checks its token; and what
 * sign-in fetches next, the SOS contacts (getSosContact.do) and guardian settings
 * (findGuardian.do), answered from what is stored (empty for a new user).
 */
final class AccountApi implements Area {

    private static final String[] USER_FIELDS = {"email", "userName", "password", "phoneNumber", "sex"};

    @Override
    public void register(Router router) {
        router.main("addUser.do", this::addUser);
        router.main("login.do", this::login);
        router.main("getSosContact.do", this::getSosContact);
        router.main("findGuardian.do", this::findGuardian);
    }

    /** userID = UserIDHelo: the same user on every call, made on first sight. */
    private Object addUser(Call call) {
        String heloId = call.param("userID");
        if (heloId.isEmpty()) {
            return Storage.reply("statusCode", 0, "msg", "userID missing");
        }
        Storage.User u = call.store.mainUser(heloId);
        for (String f : USER_FIELDS) {
            if (!call.param(f).isEmpty()) {
                u.fields.put(f, call.param(f));
            }
        }
        return Storage.reply("statusCode", 1, "id", u.id, "userId", u.id, "token", u.token);
    }

    private Object login(Call call) {
        String token = call.param("token");
        for (Storage.User u : call.store.usersById.values()) {
            if (!token.isEmpty() && token.equals(u.token)) {
                return Storage.reply("statusCode", 1, "userId", u.id);
            }
        }
        return Storage.reply("statusCode", 0);
    }

    private Object getSosContact(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        List<Map<String, Object>> info = new ArrayList<>();
        if (u != null) {
            for (Map<String, Object> c : call.store.contacts) {
                if (String.valueOf(u.id).equals(String.valueOf(c.get("userID")))) {
                    info.add(c);
                }
            }
        }
        return Storage.reply("statusCode", u == null ? 0 : 1, "info", info);
    }

    private Object findGuardian(Call call) {
        Storage.User u = call.store.userById(call.param("userID"));
        Map<String, Object> g = u == null ? null : call.store.guardians.get(u.id);
        return Storage.reply("statusCode", u == null ? 0 : 1,
                "info", g == null ? Collections.emptyList() : Collections.singletonList(g));
    }
}
