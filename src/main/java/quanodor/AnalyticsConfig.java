/*
 * Supplies the analytics library's base config with the app id, device id and tags from
 * AppContext, no account id, and fixed endpoints for stats and event uploads.
 */
package quanodor;

import java.util.List;

import org.alex.analytics.BaseAnalyticsConfig;

public class AnalyticsConfig extends BaseAnalyticsConfig {

    @Override
    public String getAppId() {
        return AppContext.getAppId();
    }

    @Override
    public String getDeviceId() {
        return AppContext.getDeviceId();
    }

    @Override
    public String getAccountId() {
        // No account id is reported; the base config receives null.
        return null;
    }

    @Override
    public List<String> getTags() {
        return AppContext.getTags();
    }

    @Override
    public String getStatsUrl() {
        return "https://sbiz.service.example/phoenix/stark/put/5";
    }

    @Override
    public String getEventsUrl() {
        return "https://s.service.example/phoenix/events/put/5";
    }
}
