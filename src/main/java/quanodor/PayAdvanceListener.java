package quanodor;

import android.view.View;

/**
 * Told that a material waiting for an unlock was pressed: its id and the view that holds the press,
 * which replays it once the material is unlocked.
 */
public interface PayAdvanceListener {
    void onPayAdvance(String sourceId, View bottomView);
}
