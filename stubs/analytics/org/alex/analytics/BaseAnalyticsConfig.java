package org.alex.analytics;

import java.util.List;

/** Stand-in for the analytics SDK's configuration: the app gives its ids and endpoints. */
public abstract class BaseAnalyticsConfig {
    public abstract String getAppId();

    public abstract String getDeviceId();

    public abstract String getAccountId();

    public abstract List<String> getTags();

    public abstract String getStatsUrl();

    public abstract String getEventsUrl();
}
