package cn.brirovia.wormy.international;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
