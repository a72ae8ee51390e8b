package com.soltetix.stubs.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's servers that can't be had here. The table from paths and actions to endpoints.
 */
final class Router {

    /** The main API's project path (utils/HttpUtil.HTTPURL_PROJECTNAME). */
    static final String MAIN = "/w22/";

    /** The registration service's scripts (each also as its ...dev.php twin). */
    private static final String[] REGISTRATION = {
            "/registrationhelo.php", "/registrationhelodev.php", "/registration.php"};

    private final Map<String, Area.Endpoint> byPath = new HashMap<>();
    private final Map<String, Area.Endpoint> byAction = new HashMap<>();

    /** A main-API call: https://<api host>/w22/<name>, e.g. "addUser.do", "friends/x.action". */
    void main(String name, Area.Endpoint endpoint) {
        path(MAIN + name, endpoint);
    }

    /** Any other exact path (maps hosts). */
    void path(String path, Area.Endpoint endpoint) {
        byPath.put(path, endpoint);
    }

    /** A registration-service action ("joinhelo/getHelo" for an action with a task). */
    void action(String action, Area.Endpoint endpoint) {
        byAction.put(action, endpoint);
    }

    Area.Endpoint find(Call call) {
        for (String script : REGISTRATION) {
            if (script.equals(call.path)) {
                String action = call.param("action");
                String task = call.param("task");
                Area.Endpoint e = byAction.get(task.isEmpty() ? action : action + "/" + task);
                return e != null ? e : byAction.get(action);
            }
        }
        return byPath.get(call.path);
    }
}
