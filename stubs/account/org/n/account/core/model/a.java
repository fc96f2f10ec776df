package org.n.account.core.model;

/** Stand-in for the sign-in SDK's user info (the SDK is not served); only handed through. */
public class a {
}
