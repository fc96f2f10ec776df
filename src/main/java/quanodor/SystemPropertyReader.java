/*
 * Reads an Android system property by calling android.os.SystemProperties.get through reflection.
 * It returns defaultValue if the class or method cannot be found or the call throws.
 */
package quanodor;

public class SystemPropertyReader {

    public static String getSystemProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // get is static, so invoke ignores the receiver, and the Class object passed there has
            // no effect.
            value = (String) systemProperties.getMethod("get", new Class[]{String.class, String.class}).invoke(systemProperties, new Object[]{property, defaultValue});
        } catch (Exception e) {

        }
        return value;
    }
}
