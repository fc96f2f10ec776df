package org.n.chaos.plugin.account;

/**
 * Stand-in for the org.n chaos SDK's account plugin for web pages. Only its class is named by the
 * app (registered with quanodor.PluginManager); sign-in is not available, so it offers nothing.
 */
public class AccountPlugin {
}
