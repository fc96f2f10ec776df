package quanodor;

/** Stand-in for the sign-in SDK's account record: the user's account number (supaNo). */
public class AccountInfo extends org.n.account.core.model.a {
    public final String supaNo;

    public AccountInfo(String supaNo) {
        this.supaNo = supaNo;
    }

    /** The account's id (MaterialUploader's upload sequence starts with it): its number. */
    public String getAccountId() {
        return supaNo;
    }
}
