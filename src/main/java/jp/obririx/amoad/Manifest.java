/*
 * Exposes one permission name string under a nested permission class.
 */
package jp.obririx.amoad;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.obririx.vsbomber.permission.C2D_MESSAGE";
    }
}
