/*
 * Runs off the calling thread's flow as a Runnable. It decodes the Base64 token and passes it to
 * WriteToDevice in two calls: first the decoded length, then the bytes. Both the context and the
 * token are fixed at construction.
 */
package com.soltetix.w22androidapp.constant;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.braveto.helo.ble.WriteToDevice;

/**
 * 将Token Base64解码后发送到手环. 类名称：authorizeRun
 */
public class authorizeRun implements Runnable {
    String token = null;
    Context mContext;

    public authorizeRun(String token, Context mContext) {
        this.token = token;
        this.mContext = mContext;
    }

    @Override
    public void run() {
        // Only the empty string is skipped; any other token is decoded and sent.
        if (!"".equals(token)) {
            byte[] decode = Base64.decode(token.getBytes(), Base64.NO_PADDING);
            // The length goes out before the content; the returned int is only used in the log
            // line below.
            int startSendDecryToken = WriteToDevice.startSendDecryToken(mContext,
                    decode.length);
            WriteToDevice.sendDecryTokenContent1(mContext, decode);
            Log.d("authorizeRun", "authorizeRun 授权补发 发送的授权值-----:" + startSendDecryToken + "---decode"
                    + decode.toString());
        }
    }
}
