package com.soltetix.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * main API that can't be had here. The update checks, answered from the app and firmware versions
 * the server holds (put there by tests through ServerReplacement.putAppVersion / putFirmware):
 * - getAppUpdatepath.do (appType = the app's code, versionCode = the installed one) and
 *   getFirmwarepath.do (appCode, appType = the band's model, versionCode = the band's): statusCode
 *   200007 with the newest version as data when it is newer than the one sent, else 200008 (with
 *   the newest known, if any). data: versionCode, versionName, filepath (the download URL),
 *   description (a firmware image's MD5 in hex), updateFlag.
 * - getAllFirmware.do (start): every firmware held from that index, oldest first.
 * - download.do (file): a version's file, sent with its Content-Length.
 */
final class UpdatesApi implements Area {

    static final int NEWER = 200007;
    static final int LATEST = 200008;

    @Override
    public void register(Router router) {
        router.main("getAppUpdatepath.do", call -> check(call, false, number(call.param("appType")), 0));
        router.main("getFirmwarepath.do", call -> check(call, true, number(call.param("appCode")),
                number(call.param("appType"))));
        router.main("getAllFirmware.do", this::allFirmware);
        router.main("download.do", this::download);
    }

    private static Object check(Call call, boolean firmware, int code, int model) {
        Storage.Version newest = null;
        for (Storage.Version v : call.store.versions) {
            if (v.firmware == firmware && v.code == code && v.model == model
                    && (newest == null || v.versionCode > newest.versionCode)) {
                newest = v;
            }
        }
        boolean newer = newest != null && newest.versionCode > number(call.param("versionCode"));
        return Storage.reply("statusCode", newer ? NEWER : LATEST, "data", newest == null ? null : data(call, newest));
    }

    private Object allFirmware(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Storage.Version v : call.store.versions) {
            if (v.firmware) {
                list.add(data(call, v));
            }
        }
        int start = Math.min(Math.max(number(call.param("start")), 0), list.size());
        return Storage.reply("statusCode", 0, "data", list.subList(start, list.size()));
    }

    private Object download(Call call) {
        for (Storage.Version v : call.store.versions) {
            if (v.fileName().equals(call.param("file"))) {
                return v.content;
            }
        }
        call.status = 404;
        return Storage.reply("error", "no such file: " + call.param("file"));
    }

    private static Map<String, Object> data(Call call, Storage.Version v) {
        return Storage.reply("versionCode", v.versionCode, "versionName", v.versionName,
                "filepath", "http://" + call.host + ":8080" + Router.MAIN + "download.do?file=" + v.fileName(),
                "description", v.md5, "updateFlag", v.updateFlag);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
