/*
 * Static server base URLs; IapConfig falls back to testServerUrl.
 */
package quanodor;

public class ServerUrls {
    public static String testServerUrl = "http://test-iap.billing.example/";
    public static String liveServerUrl ;
    public static String backupServerUrl ;
}
