package quanodor;

/** Thrown when a login manager cannot be made for the requested login type. */
public class LoginException extends Exception {
    public LoginException(String message) {
        super(message);
    }
}
