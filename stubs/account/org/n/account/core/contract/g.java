package org.n.account.core.contract;

/**
 * Stand-in for the sign-in SDK's login-view callback (the SDK is not served): the screen that
 * starts a login implements it to hear about progress, success and failure.
 */
public interface g {
    void c();

    void d();

    void a(int progress);

    void b(int loginType);

    /** Login succeeded with this user. */
    void a(org.n.account.core.model.a userInfo);

    /** Login failed. */
    void a(int errorCode, String errorMessage);
}
