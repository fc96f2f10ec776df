package quanodor;

/** Values of the current shot that the camera statistics read: brightness offset (-1: not adjusted) and shutter time. */
public class CameraLogger2 {
    public static float brightness = -1.0f;
    public static long takeStartTime;
}
