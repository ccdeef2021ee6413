package settings;

/** Size of the floating video window: 0 = full width, 1 = three quarters of it. */
public class ScreenMode {

    public static int mode = 0;
}
