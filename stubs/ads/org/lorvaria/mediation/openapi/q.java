// Stand-in for the ad-mediation SDK's ad request (org.lorvaria.mediation, minified name q): the ad
// type and the load timeout, built with q.a.
package org.lorvaria.mediation.openapi;

public class q {
    public final int adType;
    public final long timeoutMillis;

    q(a builder) {
        adType = builder.adType;
        timeoutMillis = builder.timeoutMillis;
    }

    public static class a {
        private final int adType;
        private long timeoutMillis;

        public a(int adType) {
            this.adType = adType;
        }

        public a a(long timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public q a() {
            return new q(this);
        }
    }
}
