/*
 * Exposes one permission name, formed from the app package, as a constant.
 */
package com.elvafen.bulleyshahkalam;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elvafen.bulleyshahkalam.permission.C2D_MESSAGE";
    }
}
