/*
 * Holds the app's custom JPUSH_MESSAGE permission string as a constant.
 */
package com.soltetix.w22androidapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.soltetix.w22androidapp.permission.JPUSH_MESSAGE";
}
}
