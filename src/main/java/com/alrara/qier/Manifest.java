/*
 * Permission name strings for this package, nested the way Android's Manifest.permission is.
 */
package com.alrara.qier;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "com.alrara.qier.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.alrara.qier.permission.MIPUSH_RECEIVE";
    }
}
