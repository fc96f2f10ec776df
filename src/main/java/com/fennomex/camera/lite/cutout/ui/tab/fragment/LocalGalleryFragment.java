/*
 * Lazily loaded tab page that lists local images in a StoreView as categories and their pictures
 * as items. For local gallery styles it shows the device's albums, with the album of the first
 * image first; for own stickers it shows one category built from the sticker pictures. When
 * StoreView reports a category, its pictures are loaded, or reused from the last load, and turned
 * into item groups. Loading runs once on first visibility and again on each reload click. Picks go
 * to the selection listener together with the page's style value.
 */
package com.fennomex.camera.lite.cutout.ui.tab.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bolts.Continuation;
import bolts.Task;

import com.belsaren.quanodor.free.CameraApp;
import com.belsaren.quanodor.gallery.model.AlbumItem;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.MediaUtils;
import com.fennomex.camera.lite.R;
import com.fennomex.camera.lite.cutout.ui.tab.MaterialSelectListener;
import com.fennomex.camera.lite.statistics.EventReporter2;
import com.fennomex.camera.lite.store.fragment.LazyLoadFragment;
import com.fennomex.camera.lite.store.kotlin.constant.ResultCode;

import defPackage.StoreView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import quanodor.GalleryDataManager;
import quanodor.MaterialType;
import quanodor.SolidCategoryInfo;
import quanodor.StickerActionListener;
import quanodor.StickerInfo;
import quanodor.StickerTopicInfo;

public class LocalGalleryFragment extends LazyLoadFragment implements StoreFragmentCallback {
    /**
     * Set in onCreate and passed to StoreView and to the click events.
     */
    private String pageName;
    private StoreView storeView;
    //resource select listener
    private MaterialSelectListener selectionListener;
    /**
     * Derived from tabStyle in setStyle: 1 for local background gallery, 3 for local foreground
     * gallery, 10 for own stickers. It stays 1 if setStyle is never called or receives another
     * value.
     */
    private int sourceType = 1;

    //resource style
    private int tabStyle;

    /**
     * Must be called before the page first becomes visible, since loadByType reads sourceType.
     */
    public void setStyle(int style) {
        tabStyle = style;
        switch (tabStyle) {
            case FragmentTabStyle.TAB_LOCAL_BACKGROUND_GALLERY:
                sourceType = 1;
                break;
            case FragmentTabStyle.TAB_LOCAL_FOREGROUND_GALLERY:
                sourceType = 3;
                break;
            case FragmentTabStyle.TAB_MINE_STICKER:
                sourceType = 10;
                break;
        }
    }

    public void setListener(MaterialSelectListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "cutout_edit_page";
    }

    private View rootView;
    /**
     * Last list loaded in the background: the sticker pictures for source 10, or all image
     * pictures for sources 1 and 3. onItemChanged reuses it for the category of its first picture.
     */
    private ArrayList<Picture> pictures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so StoreView and its loaded state
        // survive.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_online_v2, container, false);
            storeView = rootView.findViewById(R.id.edit_store_view);
            storeView.setReloadOnclickListener(this::onReloadClick);
        } else {
            // A cached view still attached to its old parent is detached first, since Android
            // refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void onReloadClick(View v) {
        loadByType();
    }

    @Override
    public void onBecomeVisible() {
        // The loaded flag makes loading happen only once. Later visibility changes do not reload,
        // and only the reload button does.
        if (!isContentLoaded()) {
            loadByType();
            setContentLoaded(true);
        }
    }

    private void loadByType() {
        // Sources 1 and 3 show albums as categories, 10 shows a single category of sticker
        // pictures, and any other value loads nothing.
        switch (sourceType) {
            case 1:
            case 3:
                loadAlbumsInBackground();
                break;
            case 10:
                loadPicturesInBackground();
                break;
        }
    }

    private void loadPicturesInBackground() {
        // The field is assigned off the UI thread and read by showPictures in the UI-thread
        // continuation. A failed query leaves the view unchanged instead of showing the error
        // state.
        Task.callInBackground((Callable<Object>) () -> {
            pictures = MediaUtils.getStickerPictures(CameraApp.getGlobalContext());
            return pictures;
        }).continueWith((Continuation<Object, Object>) task -> {
            if (task.isFaulted()) {
                return null;
            }
            showPictures();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void showPictures() {
        // Only the first picture's bucket becomes a category, with its id narrowed to int and an
        // empty item list; the items are filled when StoreView reports that category through
        // onItemChanged.
        if (pictures != null && !pictures.isEmpty()) {
            ArrayList<SolidCategoryInfo> categoryList = new ArrayList<>();
            Picture cover = pictures.get(0);
            SolidCategoryInfo categoryInfo = new SolidCategoryInfo((int) cover.getBucketId(), cover.getBucketName(), new ArrayList<>());
            categoryList.add(categoryInfo);
            if (categoryList.isEmpty()) {
                storeView.showError(ResultCode.CODE_DATA_NULL);
            } else {
                storeView.showCategories(categoryList, false, new PictureSelectListener(), null, pageName, sourceType, getChildFragmentManager());
            }
        } else {
            storeView.showError(ResultCode.CODE_DATA_NULL);
        }
    }

    private void loadAlbumsInBackground() {
        Task.callInBackground((Callable<Object>) () -> {
            pictures = MediaUtils.getImagePictures(CameraApp.getGlobalContext());
            List<AlbumItem> albums = GalleryDataManager.getInstance().getAlbums();
            // Reorders the album list returned by GalleryDataManager in place, moving the album
            // holding the first image to the front. For example, albums A, B, C with the first
            // image in C become C, A, B; with no match the order is kept.
            if (pictures != null && pictures.size() > 0) {
                //move the album of the first picture to the front
                Picture firstPic = pictures.get(0);
                AlbumItem firstAlbum = null;
                for (AlbumItem pic : albums) {
                    if (pic.getBucketId() == firstPic.getBucketId()) {
                        // The loop breaks right after removing, so iteration never continues over
                        // the list it has just changed.
                        albums.remove(pic);
                        firstAlbum = pic;
                        break;
                    }
                }
                if (firstAlbum != null) {
                    albums.add(0, firstAlbum);
                }
            }
            return albums;
        }).continueWith((Continuation<Object, Object>) task -> {
            // Unlike the sticker path, a failure here shows the empty-data error through
            // showAlbums(null).
            if (task.isFaulted()) {
                showAlbums(null);
                return null;
            }
            List<AlbumItem> list = (List<AlbumItem>) task.getResult();
            showAlbums(list);
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void refresh() {
        // storeView is null until onCreateView has run.
        if (storeView == null) {
            return;
        }
        storeView.refresh();
    }

    //select resource by terms
    @Override
    public void selectCategory(int pos, String categoryId) {
        if (storeView != null) {
            storeView.selectCategory(pos, categoryId);
        }
    }

    @Override
    public void execute() {
    }

    private void showAlbums(List<AlbumItem> albums) {
        if (albums != null && !albums.isEmpty()) {
            ArrayList<SolidCategoryInfo> categoryList = new ArrayList<>();
            // Albums sharing a bucket id become one category, keeping the first; bucket ids 5, 7,
            // 5 give categories 5 and 7, in that order.
            Set<Long> albumIds = new HashSet<>();
            for (AlbumItem item : albums) {
                if (albumIds.contains(item.getBucketId())) {
                    continue;
                }
                // The bucket id is narrowed to int here, the same narrowing onItemChanged applies
                // when it compares ids.
                SolidCategoryInfo categoryInfo = new SolidCategoryInfo((int) item.getBucketId(), item.getBucketName(), new ArrayList<>());
                categoryList.add(categoryInfo);
                albumIds.add(item.getBucketId());
            }
            if (categoryList.isEmpty()) {
                storeView.showError(ResultCode.CODE_DATA_NULL);
            } else {
                storeView.showCategories(categoryList, false, new PictureSelectListener(), null, pageName, sourceType, getChildFragmentManager());
            }
        } else {
            storeView.showError(ResultCode.CODE_DATA_NULL);
        }
    }

    /**
     * Bridges StoreView actions. In onItemChanged, categoryId is the bucket id
     * narrowed to int.
     */
    class PictureSelectListener implements StickerActionListener {

        @Override
        public void onItemChanged(int categoryId, int id) {
            // The category of the cached list's first picture reuses that cached list and groups
            // it by date; any other category loads its bucket in the background and shows a flat
            // list.
            if (pictures != null && pictures.size() > 0) {
                Picture cover = pictures.get(0);
                if ((int) cover.getBucketId() == categoryId) {
                    showPictureGroups(pictures, categoryId, true);
                    return;
                }
            }

            Task.callInBackground((Callable<Object>) () -> MediaUtils.getBucketPictures(CameraApp.getGlobalContext(), categoryId))
                    .continueWith((Continuation<Object, Object>) task -> {
                        // A failed bucket query leaves the category without items.
                        if (task.isFaulted()) {
                            return null;
                        }
                        List<Picture> picList = (List<Picture>) task.getResult();
                        showPictureGroups(picList, categoryId, false);
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }

        @Override
        public void onStickerSelected(int pos, String categoryId, StickerInfo sticker) {
            if (selectionListener != null) {
                selectionListener.onMaterialSelected(sticker, tabStyle);
            }
            // Only source 1 also marks the chosen item in StoreView, passing the sticker's id as
            // the category id.
            if (1 == sourceType) {
                storeView.selectCategory(pos, sticker.getId());
            }
        }

        @Override
        public void onStickerChanged(int pos, String categoryId, StickerInfo sticker) {
        }

        @Override
        public void onActionClicked(String buttonId, String sceneId) {
            if (2 == sourceType) {
                EventReporter2.reportCategoryStyleEvent("store_asset_click", pageName, "foreground", "", "local_gallery", "local");
            } else if (sourceType == 0) {
                EventReporter2.reportCategoryStyleEvent("store_asset_click", pageName, "background", "", "local_gallery", "local");
            } else if (10 == sourceType) {
                EventReporter2.reportCategoryStyleEvent("store_asset_click", pageName, "sticker", "", "local_gallery", "local");
            }
        }
    }

    /**
     * Each picture becomes a StickerInfo whose id is the picture id as text and whose two path
     * fields both hold its file path. With merge the pictures are grouped into one topic per date
     * string; without it they form one unnamed topic with id 0.
     */
    private void showPictureGroups(List<Picture> pictures, int categoryId, boolean merge) {
        List<StickerTopicInfo> list = new ArrayList<>();
        if (merge) {
            Map<CharSequence, List<Picture>> map = Collections.synchronizedMap(new LinkedHashMap<>());
            List<Picture> childList = null;
            for (int i = 0; i < pictures.size(); i++) {
                Picture pic = pictures.get(i);
                // Pictures sharing a date string are expected to be adjacent, as in a date-sorted
                // list; a date already in the map appends to the list created most recently.
                if (map.containsKey(pic.getDateStr())) {
                    childList.add(pictures.get(i));
                } else {
                    childList = new ArrayList<>();
                    childList.add(pic);
                    map.put(pic.getDateStr(), childList);
                }
            }
            // Topic ids follow first appearance: dates D1, D1, D2 give topic 0 named D1 with two
            // items and topic 1 named D2 with one.
            int groupId = 0;
            for (Map.Entry<CharSequence, List<Picture>> entry : map.entrySet()) {
                CharSequence name = entry.getKey();
                List<Picture> pictureList = entry.getValue();
                List<StickerInfo> informationList = new ArrayList<>();
                for (Picture pic : pictureList) {
                    informationList.add(new StickerInfo(String.valueOf(pic.getId()), 0, "", 0, "",
                            "", "", "", pic.path, true, pic.path, MaterialType.NORMAL, 0));
                }
                StickerTopicInfo topic = new StickerTopicInfo(groupId, name.toString(), "", "", "", informationList);
                list.add(topic);
                groupId++;
            }
            storeView.showAssets(categoryId, list,false);
        } else {
            List<StickerInfo> resList = new ArrayList<>();
            for (Picture info : pictures) {
                resList.add(new StickerInfo(String.valueOf(info.getId()), 0, "", 0, "",
                        "", "", "", info.path, true, info.path, MaterialType.NORMAL, 0));
            }
            StickerTopicInfo topic = new StickerTopicInfo(0, "", "", "", "", resList);
            list.add(topic);
            storeView.showAssets(categoryId, list,false);
        }
    }
}
