package share;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import quanodor.DeepLinkNavigator;

/** Links of the app's earlier packages are rewritten to this one before they are routed. */
public class DeepLinkRulesTest {

    @Test
    public void oldAuthoritiesAreRewritten() {
        assertEquals("xapplink://com.ptu.photoeditor/home?a=com.ptu.photoeditor",
                DeepLinkNavigator.normalizeDeepLink("xapplink://com.belsaren.quanodor.free/home?a=com.belsaren.quanodor.free"));
        assertEquals("xapplink://com.ptu.photoeditor/store",
                DeepLinkNavigator.normalizeDeepLink("xapplink://cn.belsaren.quanodor.free/store"));
        // A link that already names this package is left alone, even if it mentions an old one.
        assertEquals("xapplink://com.ptu.photoeditor/x?from=com.belsaren.quanodor.free",
                DeepLinkNavigator.normalizeDeepLink("xapplink://com.ptu.photoeditor/x?from=com.belsaren.quanodor.free"));
        assertEquals(" ", DeepLinkNavigator.normalizeDeepLink(" "));
    }
}
