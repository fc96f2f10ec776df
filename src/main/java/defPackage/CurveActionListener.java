/*
 * Callbacks carrying curve points as they change and when applied.
 */
package defPackage;

public interface CurveActionListener {
        void onCurvesUpdated(quanodor.PointF2[] curve);

        void onCurvesApplied(quanodor.PointF2[] curve);
    }
