package com.quavoro.billing;

//
// Class containing android manifest values
//
public final class Manifest {
    /**
     * Nested lowercase class name matches Android's generated Manifest.permission convention.
     */
    public static final class permission {
        /**
         * Permission name is scoped to the app package, not this one.
         */
        public static final String C2D_MESSAGE = "com.galratix.games.goddess_kiss.permission.C2D_MESSAGE";
    }
}
