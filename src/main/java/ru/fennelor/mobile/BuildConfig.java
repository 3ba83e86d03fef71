package ru.fennelor.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.nefuhub.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "site";
  public static final int VERSION_CODE = 42;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean SELF_UPDATE = true;
}
