package com.soltetix.stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * main API that can't be had here. The we-care relations between stored users (the list of the
 * people a user follows and a friend's page are in MainApi):
 * - friends/finduserinfobyclientuserid.action (clientUserId = UserIDHelo): the main-API user,
 *   info [{id, sex}].
 * - friends/saveuserrequestinfo.action (userId, friendId, userName): userId asks to follow
 *   friendId; a pending relation (appstatus "0", nothing shared), pushed to friendId as
 *   {"msgType":1,"info":[{"id":relation,"name":userName}]}. Following oneself or someone already
 *   followed: statusCode 2 with the message the app knows.
 * - friends/findfollowerbycondition.action (userId, pageNumber, pageSize): who follows userId.
 * - friends/updatefriendsrequestappstatus.action (id, appstatus, userId, care*): the followed user
 *   accepts ("1", with what is shared) or refuses ("2"); pushed to the follower as msgType 2.
 * - friends/updatefriendrequestremarksbycondition.action (friendsTableId, remarks | followerRemarks):
 *   the follower's name for the followed user, or the followed user's name for the follower.
 * - friends/deletefollowinginfobycondition.action, friends/deletefollowerinfobycondition.action
 *   (friendsTableId, userId): either side ends the relation; pushed to the other as msgType 3.
 * A push goes to the push service's sink (ServerReplacement.start hands it over), addressed to the
 * user's id, the alias the app registers.
 */
final class FriendsApi implements Area {

    private static final String[] CARE = {"careBloodPressure", "careBreathRate", "careEcg", "careSteps",
            "careHeartRate", "careMood", "careFatigue", "careSleepQuality"};

    /** The push service: (alias, message). */
    static volatile BiConsumer<String, String> push;

    @Override
    public void register(Router router) {
        router.main("friends/finduserinfobyclientuserid.action", this::findUser);
        router.main("friends/saveuserrequestinfo.action", this::request);
        router.main("friends/findfollowerbycondition.action", this::followers);
        router.main("friends/updatefriendsrequestappstatus.action", this::answer);
        router.main("friends/updatefriendrequestremarksbycondition.action", this::rename);
        router.main("friends/deletefollowinginfobycondition.action", this::remove);
        router.main("friends/deletefollowerinfobycondition.action", this::remove);
    }

    private Object findUser(Call call) {
        Storage.User u = call.store.usersByHeloId.get(call.param("clientUserId"));
        List<Object> info = new ArrayList<>();
        if (u != null && u.id != 0) {
            // The add-user page reads "sex" with getString, which needs the key: unknown is "".
            info.add(Storage.reply("id", u.id, "sex", MainApi.value(sex(u))));
        }
        return Storage.reply("statusCode", info.isEmpty() ? 0 : 1, "info", info);
    }

    private Object request(Call call) {
        Storage.User me = call.store.userById(call.param("userId"));
        Storage.User friend = call.store.userById(call.param("friendId"));
        if (me == null || friend == null) {
            return Storage.reply("statusCode", 0, "msg", "no such user");
        }
        if (me == friend) {
            return Storage.reply("statusCode", 2, "msg", "can't care yourself");
        }
        for (Map<String, Object> rel : call.store.friends) {
            if (me.id == (int) rel.get("userId") && friend.id == (int) rel.get("friendId")) {
                return Storage.reply("statusCode", 2, "msg", "you care this user");
            }
        }
        int id = call.store.nextRowId();
        Map<String, Object> rel = Storage.reply("friendsTableId", id, "userId", me.id, "friendId", friend.id,
                "appstatus", "0", "remarks", "", "followerRemarks", "", "userName", call.param("userName"));
        for (String care : CARE) {
            rel.put(care, "0");
        }
        call.store.friends.add(rel);
        List<Object> info = new ArrayList<>();
        info.add(Storage.reply("id", id, "name", name(me, call.param("userName"))));
        send(friend.id, Storage.reply("msgType", 1, "info", info));
        return Storage.reply("statusCode", 1, "msg", "ok");
    }

    private Object followers(Call call) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map<String, Object> rel : call.store.friends) {
            if (!call.param("userId").equals(String.valueOf(rel.get("friendId")))) {
                continue;
            }
            Storage.User follower = call.store.userById(String.valueOf(rel.get("userId")));
            Map<String, Object> row = Storage.reply("friendsTableId", rel.get("friendsTableId"),
                    "userId", rel.get("userId"), "name", name(follower, (String) rel.get("userName")),
                    "sex", sex(follower), "appstatus", rel.get("appstatus"),
                    "followerRemarks", rel.get("followerRemarks"),
                    "isGuardian", rel.containsKey("isGuardian") ? rel.get("isGuardian") : 0);
            for (String care : CARE) {
                row.put(care, rel.get(care));
            }
            info.add(row);
        }
        return Storage.reply("statusCode", 1, "info", MainApi.page(call, info, 10));
    }

    private Object answer(Call call) {
        Map<String, Object> rel = relation(call.store, call.param("id"));
        String status = call.param("appstatus");
        if (rel == null || !call.param("userId").equals(String.valueOf(rel.get("friendId")))
                || !(status.equals("1") || status.equals("2"))) {
            return Storage.reply("statusCode", 0);
        }
        rel.put("appstatus", status);
        for (String care : CARE) {
            rel.put(care, status.equals("1") && call.param(care).equals("1") ? "1" : "0");
        }
        send((int) rel.get("userId"), Storage.reply("msgType", 2));
        return Storage.reply("statusCode", 1);
    }

    private Object rename(Call call) {
        Map<String, Object> rel = relation(call.store, call.param("friendsTableId"));
        if (rel == null) {
            return Storage.reply("statusCode", 0);
        }
        if (!call.param("remarks").isEmpty()) {
            rel.put("remarks", call.param("remarks"));
        }
        if (!call.param("followerRemarks").isEmpty()) {
            rel.put("followerRemarks", call.param("followerRemarks"));
        }
        return Storage.reply("statusCode", 1);
    }

    /** Either side ends the relation; the other side's lists refresh. */
    private Object remove(Call call) {
        for (Iterator<Map<String, Object>> it = call.store.friends.iterator(); it.hasNext(); ) {
            Map<String, Object> rel = it.next();
            if (call.param("friendsTableId").equals(String.valueOf(rel.get("friendsTableId")))) {
                it.remove();
                boolean follower = call.param("userId").equals(String.valueOf(rel.get("userId")));
                send((int) rel.get(follower ? "friendId" : "userId"), Storage.reply("msgType", 3));
                return Storage.reply("statusCode", 1);
            }
        }
        return Storage.reply("statusCode", 0);
    }

    private static Map<String, Object> relation(Storage store, String id) {
        for (Map<String, Object> rel : store.friends) {
            if (id.equals(String.valueOf(rel.get("friendsTableId")))) {
                return rel;
            }
        }
        return null;
    }

    /** The name the user gave in the profile, else at sign-up, else the one the request named. */
    private static String name(Storage.User u, String fallback) {
        String n = u == null ? null : u.profile.get("name");
        if ((n == null || n.isEmpty()) && u != null) {
            n = u.fields.get("userName");
        }
        return n == null || n.isEmpty() ? (fallback == null ? "" : fallback) : n;
    }

    /** "1" male, "2" female, null (left out of the reply) unknown. */
    static String sex(Storage.User u) {
        String g = u == null ? null : u.profile.get("gender");
        return "M".equals(g) ? "1" : "F".equals(g) ? "2" : null;
    }

    private static void send(int userId, Map<String, Object> message) {
        send(userId, new com.google.gson.Gson().toJson(message));
    }

    /** Pushes the text to the user's alias (their user id), through the push service. */
    static void send(Object userId, String message) {
        BiConsumer<String, String> sink = push;
        if (sink != null) {
            sink.accept(String.valueOf(userId), message);
        }
    }
}
