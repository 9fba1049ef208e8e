package jp.obririx.android.common.iab;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
