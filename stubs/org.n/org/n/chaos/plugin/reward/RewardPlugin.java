package org.n.chaos.plugin.reward;

/**
 * Stand-in for the org.n chaos SDK's reward plugin for web pages. Only its class is named by the
 * app (registered with quanodor.PluginManager); ads never fill, so it offers nothing.
 */
public class RewardPlugin {
}
