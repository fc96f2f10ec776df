package quanodor;

public class SystemPropertyReader {

    public static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class mClass = Class.forName("android.os.SystemProperties");
            value = (String) mClass.getMethod("get", new Class[]{String.class, String.class}).invoke(mClass, new Object[]{property, defaultValue});
        } catch (Exception e) {

        }
        return value;
    }
}
