/*
 * Holds a permission name string constant inside a nested holder class.
 */
package com.brivinor.lightspeed;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.janedoe.vaultyfree.permission.C2D_MESSAGE";
    }
}
