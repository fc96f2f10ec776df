/*
 * Holds one NcnnModel instance and prepares it from model files shipped as assets. loadModel hands
 * the six file names and the "nc_ml" directory to ModelAssetCopier, then passes the directory it
 * returns to InitFaceDet. It returns the same held model on every call.
 */
package quanodor;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.free.utils.NcnnModel;
import com.fennomex.camera.lite.utils.ModelAssetCopier;

public class NcnnModelHolder {
    private static NcnnModelHolder instance;

    private NcnnModel ncnnModel = new NcnnModel();

    private static String modelDir = "nc_ml";

    private NcnnModelHolder() {

    }

    public static NcnnModelHolder getInstance() {
        if (instance == null) {
            instance = new NcnnModelHolder();
        }

        return instance;
    }

    public NcnnModel loadModel() {
        String[] modelFiles = new String[]{"ncml1.bin", "ncml1.proto", "ncml2.bin", "ncml2.proto",
                "ncml3.bin", "ncml3.proto"};
        String dir = ModelAssetCopier.copyModelAssets(CameraApp.getGlobalContext(), modelDir, modelFiles);
        ncnnModel.InitFaceDet(dir);

        return ncnnModel;
    }

}
