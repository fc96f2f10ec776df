package quanodor;

import android.content.Context;

import com.fennomex.camera.lite.store.StoreManager;

public class MaterialApplier {
    /**
     * Maps the material type to the code passed to doApplyMaterial: 900000 gives 4, 1000000 gives
     * 11, 2000000 gives 9, and every other type gives 0.
     */
    public static void applyMaterial(Context context, MaterialInfo materialInfo, String str) {
        int i = 0;
        int b2 = materialInfo.getType();
        if (b2 != 900000) {
            if (b2 == 1000000) {
                i = 11;
            } else if (b2 == 2000000) {
                i = 9;
            }
        } else {
            i = 4;
        }
        StoreManager.getListener().doApplyMaterial(context, materialInfo, i, str);
    }
}
