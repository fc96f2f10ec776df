package quanodor;

/** Stand-in for the sign-in SDK's account record: the user's account number (supaNo). */
public class AccountInfo extends org.n.account.core.model.a {
    public final String supaNo;

    /** The account's login name (the e-mail that the square's mails quote); null unless set. */
    public String userName;

    public AccountInfo(String supaNo) {
        this.supaNo = supaNo;
    }

    /** The account's id (MaterialUploader's upload sequence starts with it): its number. */
    public String getAccountId() {
        return supaNo;
    }
}
