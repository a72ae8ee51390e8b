/*
 * Reports whether the device has a connected Wi-Fi or mobile data network, as listed by
 * ConnectivityManager.
 */
package com.soltetix.w22androidapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetConnectUtil {
    /*
        *
        * 判断是否联网
         */

     public  static boolean isNetworkAvailable(Context context){
        boolean hasWifoCon=false;
        boolean hasMobileCon=false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfos = cm.getAllNetworkInfo();
        // Each entry is matched by type name, ignoring case; connected networks of other types,
        // such as Ethernet, do not count, and an empty list gives false.
        for (NetworkInfo net : netInfos) {
            String typeName = net.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                if (net.isConnected()){
                    hasWifoCon=true;
                }
            }
            if (typeName.equalsIgnoreCase("MOBILE")) {
                if (net.isConnected()){
                    hasMobileCon=true;
                }
            }
        }
        if (hasWifoCon || hasMobileCon){
            return true;
        }else {
            return false;
        }

    }
}
