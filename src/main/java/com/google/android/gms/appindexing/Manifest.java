/*
 * Declares a single permission name constant inside a nested permission class, read as
 * Manifest.permission.C2D_MESSAGE.
 */
package com.google.android.gms.appindexing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "jp.obririx.vsbomber.permission.C2D_MESSAGE";
    }
}
