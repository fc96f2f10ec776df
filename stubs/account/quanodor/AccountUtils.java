package quanodor;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's account access (the SDK is not served): nobody is signed in, so
 * there is no account, unless a test's own call signs one in.
 */
public final class AccountUtils {
    private static volatile AccountInfo account;

    private AccountUtils() {
    }

    /** For tests only: the signed-in account, or null to sign out. */
    public static void setAccountForTest(AccountInfo info) {
        account = info;
    }

    public static boolean isLogin(Context context) {
        return account != null;
    }

    /** The analytics' "account active": a signed-in account. */
    public static boolean isAccountActive(Context context) {
        return isLogin(context);
    }

    public static boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    /** The rank page's name for the same check. */
    public static boolean isPermissionGranted(Context context) {
        return isLogin(context);
    }

    public static AccountInfo getAccount(Context context) {
        return account;
    }

    public static AccountInfo getAccountInfo(Context context) {
        return account;
    }

    /**
     * The session cookie the SDK signs a request with: the account number and a signature of the
     * given text; null when nobody is signed in (the app then sends no signed request).
     */
    public static String signCookie(Context context, String content) {
        AccountInfo info = account;
        return info == null ? null : "supaNo=" + info.supaNo + "; sign=" + Integer.toHexString((info.supaNo + content).hashCode());
    }

    /** The signed-in user as the SDK's login callbacks take it, or null. */
    public static AccountInfo getCurrentAccount(Context context) {
        return account;
    }
}
