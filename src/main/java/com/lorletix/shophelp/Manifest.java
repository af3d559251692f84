/*
 * Exposes the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.lorletix.shophelp;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.lorletix.shophelp.permission.JPUSH_MESSAGE";
    }
}
