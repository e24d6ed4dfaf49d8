/*
 * Holds one permission name as a string constant inside a nested permission class.
 */
package com.torrevia.uvce.tpouvce;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.torrevia.uvce.tpouvce.permission.C2D_MESSAGE";

        public permission() {
        }
    }
}
