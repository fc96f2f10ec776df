/*
 * Picks a random store sticker, makes sure its file is on the device, and reports the outcome
 * through one static listener. All state is static, so every caller shares one load. loadRandom
 * chooses the source: the current bundle (a category list or a single topic), or the category list
 * when there is no bundle. loadRandomFromCategory or loadRandomByGroup then draws one sticker and
 * draws again when the sticker is priced and locked. downloadSticker resolves the file path from
 * local storage or by downloading it.
 */
package quanodor;

import android.content.Context;
import android.os.Build;

import com.fennomex.camera.lite.business.ContentHolder;
import com.fennomex.camera.lite.business.SquareBundle;
import com.okdownload.DownloadInfo;
import com.ptu.photoeditor.R;
import com.belsaren.quanodor.free.store.database.SolidMaterialBean;
import com.belsaren.quanodor.free.store.database.SolidStoreRepository;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;
import com.fennomex.camera.lite.utils.ToastUtils2;

import java.util.List;
import java.util.Random;
import java.util.SplittableRandom;

public class RandomStickerLoader {

    /**
     * Load state passed to the listener. It is 0 after reset, 1 while a load is in flight, 2 when
     * a load ends with a sticker or with empty data, and 3 on failure.
     */
    private static int downloadState = 0;

    /**
     * Counts the re-draws caused by priced, locked stickers. Both pickers give up at 5, and
     * downloadSticker resets the count to 0.
     */
    private static int retryCount;
    /**
     * Id of the category or topic the sticker was drawn from. The listener receives it as its
     * index argument.
     */
    private static int selectedId;
    public static int getSelectedId(){
        return selectedId;
    }

    /**
     * Last sticker whose file path is known. It is kept across calls so loadRandom can hand it out
     * without loading again.
     */
    private static StickerInfo downloadedSticker;
    private static OnRandomDownloadListener listener;
    /**
     * Only loadRandom sets this flag, when it hands out a stored sticker. The download callbacks
     * never set it, so a later call with no bundle gives out the same sticker again.
     */
    private static boolean resultDelivered = false;

    public static void setListener(OnRandomDownloadListener l) {
        listener = l;
    }

    /**
     * Returns to the idle state and drops the listener and the result. retryCount and selectedId
     * keep their values.
     */
    public static void reset() {
        downloadState = 0;
        listener = null;
        downloadedSticker = null;
        resultDelivered = false;
    }

    static void reportFailure() {
        deliverFailure();
    }

    public static StickerInfo getResult() {
        return downloadedSticker;
    }

    /**
     * Marks the load as failed and reports whatever sticker is still stored, which may be null.
     */
    private static void deliverFailure() {
        downloadState = 3;
        if (listener != null) {
            listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
        }
    }

    public static void loadRandom(final Context context) {
        // A current bundle forces a fresh pick, because the stored result is dropped first.
        SquareBundle item = ContentHolder.getCurrentBundle();

        if (item != null) {
            downloadedSticker = null;
            resultDelivered = false;
        }

        // With no bundle, a stored result is handed out instead of starting a load. If no listener
        // is set, the method still returns and the result stays undelivered, so a later call can
        // deliver it.
        if (!resultDelivered && downloadedSticker != null) {
            if (listener != null) {
                listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                resultDelivered = true;
            }
            return;
        }
        // Calls made while a load is in flight are ignored, so repeated triggers start only one
        // request.
        if (downloadState == 1) {
            return;
        }
        downloadState = 1;

        if (item != null) {
            // For categoryType 7, the subcategories of the bundle's classes are listed, and one is
            // drawn at random to become selectedId.
            if (7 == item.categoryType) {
                StoreContentLoader.INSTANCE.loadCategories(context, item.oneClassId,
                        item.twoClassId, true, new ResultCallback<List<SolidCategoryInfo>>() {
                    @Override
                    public void onResult(List<SolidCategoryInfo> data, boolean fromCache) {
                        if (data != null && data.size() > 0) {
                            // SplittableRandom is used from API 24 (N), where it exists; older
                            // devices use Random. nextInt(n) yields a value from 0 to n-1.
                            final int randomIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SplittableRandom().nextInt(data.size()) : new Random().nextInt(data.size());
                            selectedId = data.get(randomIndex).getClassifyId();
                            loadRandomFromCategory(context, item.oneClassId, item.twoClassId, selectedId);
                        } else {
                            reportFailure();
                        }
                    }

                    @Override
                    public void onError(ResultCode errorCode) {
                        reportFailure();
                    }
                });
            } else if (8 == item.categoryType) {
                // For categoryType 8, the bundle already names one topic, which is used directly.
                selectedId = item.topicId;
                loadRandomFromCategory(context, item.oneClassId, item.twoClassId, item.topicId);
            }
        } else {
            // With no bundle, loadCategoryList is called with 0, and one of the first entries it
            // returns supplies the category.
            StoreContentLoader.INSTANCE.loadCategoryList(context, 0, new ResultCallback<List<SolidCategoryInfo>>() {
                @Override
                public void onResult(List<SolidCategoryInfo> data, boolean fromCache) {
                    if (data == null || data.isEmpty()) {
                        // An empty list ends the load with state 2 and no new sticker, not with
                        // the failure state.
                        downloadState = 2;
                        if (listener != null) {
                            listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                        }
                    } else {
                        // Draws only among the first three entries. With 5 entries, number is 3
                        // and nextInt(3) gives 0 to 2. With 2 entries, number is 2.
                        int number = 3;
                        if (data.size() > 3) {
                            number = 3;
                        } else {
                            number = data.size();
                        }
                        int randomIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SplittableRandom().nextInt(number) : new Random().nextInt(number);
                        int classifyId = data.get(randomIndex).getClassifyId();
                        loadRandomByGroup(context, classifyId);
                    }
                }

                @Override
                public void onError(ResultCode errorCode) {
                    reportFailure();
                }
            });
        }
    }

    /**
     * Requests the stickers of topic clsId from loadTopicMore, passing 0 and 80 as given, and
     * draws one of them at random.
     */
    private static void loadRandomFromCategory(final Context context, final int groupId, final int subId, final int clsId) {
        // Gives up after five re-picks with a toast and reports failure to the listener.
        if(retryCount>=5){
            retryCount = 0;
            ToastUtils2.showToast(context, R.string.shuffle_failure);
            deliverFailure();
            return;
        }
        StoreContentLoader.INSTANCE.loadTopicMore(context, groupId, subId, clsId,
                0, 80, false, true, new ResultCallback<List<StickerInfo>>() {
            @Override
            public void onResult(List<StickerInfo> data, boolean fromCache) {
                if (data != null && !data.isEmpty()) {
                    int size = data.size();
                    int random = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SplittableRandom().nextInt(size) : new Random().nextInt(size);
                    StickerInfo dt = data.get(random);
                    // A priced sticker that is still locked is not used. The same topic is queried
                    // again and the re-draw is counted, so repeated locked draws end at the retry
                    // check above.
                    if (dt.getPrice() > 0 && com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt.isResourceLocked(dt.getId())) {
                        loadRandomFromCategory(context, groupId, subId, clsId);
                        retryCount++;
                    } else {
                        downloadSticker(context, dt);
                    }
                } else {
                    // An empty topic ends with state 2 and the previously stored sticker. The
                    // error path reports state 3 instead.
                    downloadState = 2;
                    if (listener != null) {
                        listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                    }
                }
            }

            @Override
            public void onError(ResultCode errorCode) {
                reportFailure();
            }
        });
    }

    /**
     * Loads the sticker topics of category clsId, draws a topic, then draws a sticker inside it.
     * Unlike loadRandomFromCategory, it gives up after five re-draws without showing a toast.
     */
    private static void loadRandomByGroup(final Context context, final int clsId) {
        if(retryCount>=5){
            retryCount=0;
            deliverFailure();
            return;
        }

        ResultCallback callback = new ResultCallback<List<StickerTopicInfo>>() {
            @Override
            public void onResult(List<StickerTopicInfo> data, boolean fromCache) {
                if (data != null && !data.isEmpty()) {
                    int size = data.size();
                    int index = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SplittableRandom().nextInt(size) : new Random().nextInt(size);
                    List<StickerInfo> items = data.get(index).getMaterials();
                    // When the drawn topic has no materials, the topics are scanned from the first
                    // one for any that has some. If none has, items ends as the last topic's list,
                    // and the empty branch below reports state 2.
                    if(items==null||items.isEmpty()){
                        for (int i = 0; i < size; i++){
                            items = data.get(i).getMaterials();
                            if(items!=null&&items.size()>0){
                                break;
                            }
                        }
                    }
                    if (items==null||items.isEmpty()) {
                        downloadState = 2;
                        if (listener != null) {
                            listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                        }
                    } else {
                        int itemSize = items.size();
                        int itemIndex = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? new SplittableRandom().nextInt(itemSize) : new Random().nextInt(itemSize);
                        final StickerInfo curItem = items.get(itemIndex);
                        if (curItem.getPrice() > 0 && com.belsaren.quanodor.free.resource.database.ResourceLockHelperKt.isResourceLocked(curItem.getId())) {
                            loadRandomByGroup(context, clsId);
                            retryCount++;
                        } else {
                            // selectedId changes only once a usable sticker is found, so earlier
                            // failure reports carry the previous id.
                            selectedId=clsId;
                            downloadSticker(context, curItem);
                        }
                    }
                } else {
                    downloadState = 2;
                    if (listener != null) {
                        listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                    }
                }
            }

            @Override
            public void onError(ResultCode errorCode) {
                reportFailure();
            }
        };
        StoreContentLoader.INSTANCE.loadStickerTopics(context, 0,
                clsId, 7, 0, callback);
    }

    /**
     * Resets the re-draw counter, then checks for an already downloaded copy of the sticker. When
     * a local copy exists, no download is started.
     */
    private static void downloadSticker(Context context, StickerInfo dt) {
        retryCount = 0;
        final StickerInfo sticker = dt;
        SolidMaterialBean material = SolidStoreRepository.INSTANCE.findMaterial(context, dt.getId());
        // A stored material means the file is already on the device. The sticker is marked
        // checked, given the local path, stored as the result and set in SelectedStickerHolder
        // before the listener hears state 2.
        if (material != null) {
            downloadState = 2;
            sticker.setChecked(true);
            sticker.setFilePath(material.getLocalPath());
            downloadedSticker = sticker;
            SelectedStickerHolder.INSTANCE.setSelectedSticker(downloadedSticker);
            if (listener != null) {
                listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
            }
        } else {
            StoreDownloader manager = new StoreDownloader();
            // Otherwise the sticker is downloaded with the tag pre_download. Progress and start
            // events are ignored.
            manager.startStickerDownload(context, dt, "pre_download", new DownloadCallback() {
                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onSuccess(String path) {
                    // Same order as the local case: the result and the holder are set before the
                    // listener is called.
                    sticker.setChecked(true);
                    sticker.setFilePath(path);
                    downloadedSticker = sticker;

                    downloadState = 2;
                    SelectedStickerHolder.INSTANCE.setSelectedSticker(downloadedSticker);
                    if (listener != null) {
                        listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                    }
                }

                @Override
                public void onFailure(DownloadInfo downloadInfo) {
                    // A failed download reports state 3. downloadedSticker is not replaced, so the
                    // listener receives the earlier value.
                    downloadState = 3;
                    if (listener != null) {
                        listener.onRandomDownloadResult(downloadState, selectedId, downloadedSticker);
                    }
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    /**
     * Receives every reported outcome: state is downloadState, index is selectedId, and result is
     * downloadedSticker, which may be null.
     */
    public interface OnRandomDownloadListener {

        void onRandomDownloadResult(int state, int index, final StickerInfo result);
    }
}
