package jp.obririx.vsbomber;

/**
 * Wrapper class that exposes the Manifest attributes as constants.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name used for push message delivery to this package.
         */
        public static final String C2D_MESSAGE="jp.obririx.vsbomber.permission.C2D_MESSAGE";
    }
}
