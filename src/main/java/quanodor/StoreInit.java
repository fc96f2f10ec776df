/*
 * Configures two store modules, each inside its own try so that a failure in the first does not
 * stop the second. StoreConfig gets a listener that fills request client info and a statistics
 * sink. StoreManager gets statistics and a MaterialApplyListener that clears ContentHolder and
 * then routes the chosen material by position.
 */
package quanodor;

import android.content.Context;

import com.fennomex.camera.lite.business.ContentHolder;
import com.belsaren.quanodor.free.model.DownloadTask;
import com.fennomex.camera.lite.statistics.StatisticsImpl;
import com.fennomex.camera.lite.store.MaterialApplyListener;
import com.fennomex.camera.lite.store.StoreConfig;
import com.fennomex.camera.lite.store.StoreManager;
import com.fennomex.camera.lite.utils.RequestInfoUtils;
import defPackage.CutoutEditActivity;

public class StoreInit {

    public static void init(Context context) {
        try {
            StoreConfig.getConfig(context)
                    .setListener(RequestInfoUtils::putClientInfo)
                    .setStatistics(new StatisticsImpl())
                    .build();
        } catch (Exception e) {
            // initialization failures are ignored
        }

        try {
            StoreManager.getConfig(context)
                    .setStatistics(new StatisticsImpl())
                    .setListener(new MaterialApplyListener() {
                        @Override
                        public void doApplyMaterial(Context context, MaterialInfo material,
                                                         int position, String source) {
                            // Cleared before any branch runs, so only what this call stores
                            // remains in ContentHolder.
                            ContentHolder.clear();
                            switch (position) {
                                // Positions 0, 9 and 11 open the cutout editor with the material,
                                // exactly as the default branch does. Only positions 4 and 5 take
                                // a different path.
                                case 0:
                                case 9:
                                case 11: {
                                    DownloadTask downloadTask = new DownloadTask();
                                    downloadTask.source = source;
                                    CutoutEditActivity.launchMaterial(context, downloadTask, material);
                                    break;
                                }

                                case 4:
                                case 5: {
                                    // The material is stored in ContentHolder as a StoreRequest
                                    // before SourceNavigator opens the screen for the source.
                                    StoreRequest form = new StoreRequest();
                                    form.materialInfo = material;
                                    ContentHolder.setCurrentRequest(form);
                                    SourceNavigator.open(context, source);
                                    break;
                                }

                                default: {
                                    DownloadTask downloadTask = new DownloadTask();
                                    downloadTask.source = source;
                                    CutoutEditActivity.launchMaterial(context, downloadTask, material);
                                    break;
                                }
                            }
                        }
                    }).setStatistics(new StatisticsImpl())
                    .build();
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }
}
