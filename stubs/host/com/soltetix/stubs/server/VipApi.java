package com.soltetix.stubs.server;

/**
 * Part of the server replacement (stubs/host/com/soltetix/stubs/server), which stands in for the
 * registration service that can't be had here. The VIP flag (action get_flag_we-care), a purchase
 * check: every user is unpaid with no trial (wecare "0", flagTrial "0") unless code among the
 * tests set it paid through ServerReplacement.setPaid.
 */
final class VipApi implements Area {

    @Override
    public void register(Router router) {
        router.action("get_flag_we-care", call -> {
            Storage.User u = call.store.usersByHeloId.get(call.param("UserIDHelo"));
            boolean paid = u != null && u.paid;
            return Storage.reply("success", 1, "wecare", paid ? "1" : "0", "flagTrial", "0");
        });
    }
}
