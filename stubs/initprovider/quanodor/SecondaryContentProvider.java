package quanodor;

/**
 * Stand-in for the second SDK start-up provider (not in the first commit, and no SDK of it is
 * served): like org.AppContentProvider, which it extends, it counts its start and serves no data;
 * the app wraps it in SecondaryInitProvider.
 */
public class SecondaryContentProvider extends org.AppContentProvider {
}
