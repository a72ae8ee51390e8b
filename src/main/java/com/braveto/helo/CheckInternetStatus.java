/*
 * Decides whether the network is usable in two stages. First, ConnectivityManager must report an
 * active, available network. Then a single ping to a server host must finish with exit code 0
 * within netmask milliseconds. The host is HttpUtil.HTTPURL_IP_Ali when either marker file exists
 * in external storage, and HTTPURL_IP_Italy otherwise. The ping runs in a Worker thread that is
 * joined with that timeout, and the process is destroyed in the finally block.
 */
package com.braveto.helo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.soltetix.w22androidapp.utils.HttpUtil;

import java.io.File;
import java.io.IOException;

public class CheckInternetStatus {
    public static boolean isNetworkAvailable(ConnectivityManager connectivity, Process p, Worker worker, int netmask) {
        String TAG = CheckInternetStatus.class.getSimpleName();
        if (connectivity != null) {
            NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isAvailable()) {
                // 存在标记文件时改用另一台服务器
                File fileDev = null;
                File fileStg = null;
                try {
                    fileDev = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_dev.txt");
                } catch (Exception e) {
                    Log.i(TAG, "File(/storage/sdcard0/helo_dev.txt) Exception");
                }
                try {
                    fileStg = new File(Environment.getExternalStorageDirectory().getPath() + "/helo_stg.txt");
                } catch (Exception e) {
                    Log.i(TAG, "File(/storage/sdcard0/helo_stg.txt) Exception");
                }

                String ip = "";
                // Either marker file being present selects the alternate host.
                if (fileDev.exists() || fileStg.exists()) {
                    ip = HttpUtil.HTTPURL_IP_Ali;
                } else {
                    ip = HttpUtil.HTTPURL_IP_Italy;
                }

                Log.i(TAG, "ip ============================  " + ip);
                // ping服务器地址，在超时时间内成功即认为网络可用
                try {
                    // The -c 1 option sends one packet, and -w 100 is ping's own deadline in
                    // seconds. The real wait is bounded by the join below.
                    p = Runtime.getRuntime().exec("ping -c 1 -w 100 " + ip);
                    worker = new Worker(p);
                    worker.start();
                    // join gives up after netmask milliseconds even if ping is still running. Only
                    // a recorded exit of 0 counts as reachable, so a timeout, a nonzero exit or a
                    // null exit all lead to false.
                    worker.join(netmask);
                    if (worker.exit != null && worker.exit == 0) {
                        return true;
                    }
                } catch (InterruptedException ignore) {
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    p.destroy();
                }
            }
        }

        return false;
    }
}
