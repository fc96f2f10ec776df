package org.alex.analytics;

import android.os.Bundle;
import android.util.Log;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import quanodor.AnalyticsClient;

/**
 * Stand-in for the vendor analytics SDK (not served; see README): each named client writes its
 * events to the log and keeps them in {@link #events()}, with the common parameters of the
 * registered {@link b} added to every bundle. Nothing is sent anywhere.
 */
public class a {

    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile b common;

    /** Adds the app's common parameters to each event bundle. */
    public abstract static class b {
        protected b() {
            common = this;
        }

        public abstract void a(Bundle bundle);
    }

    /** Builds a client; a(boolean) sets whether it sends right away. */
    public static class Builder {
        private final String name;

        Builder(String name) {
            this.name = name;
        }

        public Builder a(boolean immediate) {
            return this;
        }

        public AnalyticsClient a() {
            return a.a(name);
        }
    }

    /** The events sent so far, as "client event params". */
    public static List<String> events() {
        return EVENTS;
    }

    public static Builder b(String name) {
        return new Builder(name);
    }

    public static AnalyticsClient a(String name) {
        return new AnalyticsClient() {
            private void send(String event, Object params) {
                String line = name + " " + event + " " + params;
                EVENTS.add(line);
                Log.i("analytics", line);
            }

            @Override
            public void log(int event, Bundle bundle) {
                Bundle out = bundle == null ? new Bundle() : new Bundle(bundle);
                b c = common;
                if (c != null) c.a(out);
                send(String.valueOf(event), out);
            }

            @Override
            public void log(String event, String par1, String par2) {
                send(event, par1 + "," + par2);
            }

            @Override
            public void log(String event, int par1, int par2) {
                send(event, par1 + "," + par2);
            }

            @Override
            public void logFlags(String event, boolean par1, boolean par2) {
                send(event, par1 + "," + par2);
            }

            @Override
            public void logSimpleEvent(String event) {
                send(event, "");
            }

            @Override
            public void logEvent(int event, Bundle bundle) {
                log(event, bundle);
            }

            @Override
            public void logBoolEvent(String event, boolean par1, boolean par2) {
                logFlags(event, par1, par2);
            }
        };
    }
}
