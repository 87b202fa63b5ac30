/*
 * Holds the custom permission name string inside a nested permission class.
 */
package com.zensatra.jdbys;

public final class Manifest {
    public static final class permission {
        public static final String TT_PANGOLIN = "com.zensatra.jdbys.openadsdk.permission.TT_PANGOLIN";
    }
}
