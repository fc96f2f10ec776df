/*
 * Picks a store code from the material's type and hands the material, code and source to the
 * listener StoreManager returns.
 */
package quanodor;

import android.content.Context;

import com.fennomex.camera.lite.store.StoreManager;

public class MaterialApplier {
    public static void applyMaterial(Context context, MaterialInfo materialInfo, String source) {
        // Any type outside the three checked values keeps code 0.
        int code = 0;
        int type = materialInfo.getType();
        if (type != 900000) {
            if (type == 1000000) {
                code = 11;
            } else if (type == 2000000) {
                code = 9;
            }
        } else {
            code = 4;
        }
        StoreManager.getListener().doApplyMaterial(context, materialInfo, code, source);
    }
}
