package com.soltetix.stubs.server;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server): the push service between
 * the server and this device. A message the server pushes to an alias reaches the app, through
 * the push SDK stand-in (JPushInterface.sendMessage: the broadcast to the app's receiver), when
 * the alias is the one this device registered with the stand-in (JPushInterface.setAlias, which
 * MainActivity calls with the signed-in user's id). Pushes to other aliases are for other phones
 * and go nowhere here.
 */
final class PushService {

    private PushService() {
    }

    static void deliver(String alias, String message) {
        Application app = RuntimeEnvironment.getApplication();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (alias.equals(JPushInterface.getAlias(app))) {
                JPushInterface.sendMessage(app, message, "");
            }
        });
    }
}
