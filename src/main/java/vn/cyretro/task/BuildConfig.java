package vn.cyretro.task;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "vn.cyretro.task.gso";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 202407191;
  public static final String VERSION_NAME = "4.9";
  public static final String InternalAPIToken = "YOUR_INTERNAL_API_TOKEN";
  public static final String BASE_URL = "https://tasks.example";
  public static final String MISAID_URL = "https://account.example";
}
