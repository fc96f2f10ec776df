/*
 * Starts a full-screen picture preview and prepares the inherited preview screen. launch puts the
 * pictures in the shared PictureHolder and the other options in intent extras, then starts this
 * activity for a result with a scene transition. onCreate sets transitions and orientation before
 * super.onCreate, then loads the inherited pictures into the pager adapter at the current index.
 */
package com.belsaren.quanodor.gallery.ui;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Fade;

import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.PictureHolder;
import com.belsaren.quanodor.gallery.utils.PreviewParams;
import com.fennomex.camera.lite.statistics.StatisticsEvents;

import java.util.ArrayList;
import java.util.List;

import quanodor.MediaPreviewActivity;
import quanodor.PreviewPagerAdapter;

public class AlbumPreviewActivity extends MediaPreviewActivity {

    public static void launch(PreviewParams params) {
        if (params.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(params.getActivity(), AlbumPreviewActivity.class);

        // put picture list
        ArrayList<Picture> pictures = params.getPictures().size() <= 0 ? null : (ArrayList<Picture>) params.getPictures();
        // An empty list becomes null here, so a preview with no pictures is never started.
        if (pictures == null) {
            return;
        }
        PictureHolder.INSTANCE.setPictures((List) pictures);

        // extra params
        intent.putExtra("extra_checked_display", params.getCheckedDisplay());
        intent.putExtra("extra_album_title", params.getAlbumTitle());
        intent.putExtra("extra_default_index", params.getDefaultIndex());
        intent.putExtra("extra_select_ids", params.getSelectIds());
        // An empty selection is sent as a null extra, not an empty list.
        intent.putParcelableArrayListExtra("extra_select_data", params.getSelectData().size() > 0 ? (ArrayList<? extends Parcelable>) params.getSelectData() : null);
        intent.putExtra("extra_select_max_count", params.getSelectMaxCount());
        intent.putExtra("extra_download_action", params.getDownloadAction());
        intent.putExtra("extra_show_title", params.getShowTitle());
        intent.putExtra("extra_operation", params.getOperation());
        intent.putExtra("extra_from_source", params.getFromSource());
        intent.putExtra("extra_resource_id", params.getResourceId());
        intent.putExtra("extra_has_next", params.getHasNext());
        // Request code 1000 marks this preview's result for the calling activity.
        params.getActivity().startActivityForResult(intent, 1000, ActivityOptions.makeSceneTransitionAnimation(params.getActivity()).toBundle());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setEnterTransition(new Fade().setDuration(300));
        getWindow().setExitTransition(new Fade().setDuration(300));

        // Portrait is forced on every API level except 26 and 27.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);

        PreviewPagerAdapter adapter = (PreviewPagerAdapter) viewPager.getAdapter();
        if (adapter != null) {
            adapter.setPictures(pictures);
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentIndex, false);

            // The select icon is set only when downloadAction is 2 and currentIndex lies inside
            // the list, which also keeps get in range.
            if (pictures != null && pictures.size() > currentIndex && downloadAction == 2) {
                applyButton.setImageResource(getSelectIcon(pictures.get(currentIndex)));
            }
            onPageSelected(currentIndex);
        } else {
            // With no adapter no pages can show, so the screen closes itself.
            onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen logs the event again.
        StatisticsEvents.trackTriggeredEvent("fullscreen_content_show", fromSource, "photo", resourceId);
    }

}
