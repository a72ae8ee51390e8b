package com.soltetix.stubs.server;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * app's servers that can't be had here. One area's endpoints: register() puts each path or
 * registration-service action the area answers into the router. Each area is one file, listed
 * once in ServerReplacement.AREAS.
 */
interface Area {

    void register(Router router);

    /** One endpoint: answers a call from what the storage holds. */
    interface Endpoint {
        /** A Map or List becomes JSON, a String or byte[] is sent as it is. */
        Object answer(Call call) throws Exception;
    }
}
