package androidx.navigation.common;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int action = 0x7f040002;

    public static int argType = 0x7f040045;

    public static int destination = 0x7f04019d;

    public static int enterAnim = 0x7f0401d3;

    public static int exitAnim = 0x7f0401de;

    public static int launchSingleTop = 0x7f0402b0;

    public static int mimeType = 0x7f040368;

    public static int nullable = 0x7f0403ae;

    public static int popEnterAnim = 0x7f0403e4;

    public static int popExitAnim = 0x7f0403e5;

    public static int popUpTo = 0x7f0403e6;

    public static int popUpToInclusive = 0x7f0403e7;

    public static int popUpToSaveState = 0x7f0403e8;

    public static int restoreState = 0x7f040414;

    public static int route = 0x7f04042b;

    public static int startDestination = 0x7f0404a1;

    public static int uri = 0x7f04058b;
  }

  public static final class styleable {
    private styleable() {}

    public static int NavAction_android_id = 0;

    public static int NavAction_destination = 1;

    public static int NavAction_enterAnim = 2;

    public static int NavAction_exitAnim = 3;

    public static int NavAction_launchSingleTop = 4;

    public static int NavAction_popEnterAnim = 5;

    public static int NavAction_popExitAnim = 6;

    public static int NavAction_popUpTo = 7;

    public static int NavAction_popUpToInclusive = 8;

    public static int NavAction_popUpToSaveState = 9;

    public static int NavAction_restoreState = 10;

    public static int NavArgument_android_defaultValue = 1;

    public static int NavArgument_android_name = 0;

    public static int NavArgument_argType = 2;

    public static int NavArgument_nullable = 3;

    public static int NavDeepLink_action = 1;

    public static int NavDeepLink_android_autoVerify = 0;

    public static int NavDeepLink_mimeType = 2;

    public static int NavDeepLink_uri = 3;

    public static int NavGraphNavigator_startDestination = 0;

    public static int Navigator_android_id = 1;

    public static int Navigator_android_label = 0;

    public static int Navigator_route = 2;

    public static int[] NavAction = new int[] {
      0x010100d0,
      0x7f04019d,
      0x7f0401d3,
      0x7f0401de,
      0x7f0402b0,
      0x7f0403e4,
      0x7f0403e5,
      0x7f0403e6,
      0x7f0403e7,
      0x7f0403e8,
      0x7f040414
    };

    public static int[] NavArgument = new int[] {
      0x01010003,
      0x010101ed,
      0x7f040045,
      0x7f0403ae
    };

    public static int[] NavDeepLink = new int[] {
      0x010104ee,
      0x7f040002,
      0x7f040368,
      0x7f04058b
    };

    public static int[] NavGraphNavigator = new int[] {
      0x7f0404a1
    };

    public static int[] Navigator = new int[] {
      0x01010001,
      0x010100d0,
      0x7f04042b
    };
  }
}
