package in.mellavo.wordle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "in.mellavo.wordle";
  public static final String BUILD_TYPE = "profile";
  public static final int VERSION_CODE = 105;
  public static final String VERSION_NAME = "1.105.3";
}
