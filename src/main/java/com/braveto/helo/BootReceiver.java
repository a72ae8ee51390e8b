/*
 * Re-registers the application's receiver whenever this broadcast arrives. When a non-empty
 * "Target" preference is stored, it starts a Bluetooth LE scan, but only if openBle reports
 * success.
 */
package com.braveto.helo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.soltetix.w22androidapp.utils.PrefUtils;

public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "接收到开机完成的广播");
        Log.i(TAG, "BootReceiver 执行了");

        MyApplication mApplication = MyApplication.getInstance();
        mApplication.registerReceiver();

        // The empty-string default stands for no stored target, and in that case no scan starts.
        if (!PrefUtils.getString(mApplication, "Target", "").equals("")) {
            Log.i(TAG, "后台搜索蓝牙  initBleBack GO");
            if (mApplication.openBle(mApplication)) {
                MyApplication.scanLeDevice(mApplication, true);
            }
        }
    }
}
