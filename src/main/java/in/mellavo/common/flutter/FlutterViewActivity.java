package in.mellavo.common.flutter;

/**
 * Marks a move from a native screen to a Flutter one, so that PSUtil can tell the app's own
 * screen changes from a real resume.
 */
public class FlutterViewActivity {
    public static boolean isMovingToFlutter = false;
}
