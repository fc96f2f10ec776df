/*
 * Callback for a curve's points changing on a channel.
 */
package defPackage;

public interface PointChangeListener {
        void onPointChange(int channel, quanodor.PointF2[] point);
    }
