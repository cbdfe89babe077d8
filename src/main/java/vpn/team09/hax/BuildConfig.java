package vpn.team09.hax;

public final class BuildConfig {
  public static final String APPLICATION_ID = "vpn.team09.hax";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 149;
  public static final String VERSION_NAME = "1.0.79-androidide";
  public static final boolean ENABLE_NATIVE_RUNTIME = true;
}
