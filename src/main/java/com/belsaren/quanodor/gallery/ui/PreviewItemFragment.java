/*
 * Shows one Picture full-screen inside a preview pager, with gestures wired back to the host.
 * newInstance stores the picture in the fragment arguments, and onViewCreated reads it back, hooks
 * the image view's alpha, tap and transform-out callbacks, and loads the image with Glide. Remote
 * images show a progress bar and the thumbnail while the full image loads, and local files load
 * directly at a size scaled from the file. Taps reach the host through the listener captured in
 * onAttach and cleared in onDetach.
 */
package com.belsaren.quanodor.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.belsaren.quanodor.gallery.R;
import com.belsaren.quanodor.gallery.listener.OnPreviewListener;
import com.belsaren.quanodor.gallery.model.Picture;
import com.belsaren.quanodor.gallery.utils.ImageSizeUtils;
import com.belsaren.quanodor.gallery.widget.SmoothImageView;

import quanodor.ImageDisplayHelper;
import quanodor.ScrollInterceptView;

public class PreviewItemFragment extends Fragment {

    /**
     * Host activity, set in onAttach and null after onDetach; taps are dropped while it is null.
     */
    private OnPreviewListener fragmentListener;
    private ProgressBar progressBar;

    public PreviewItemFragment() {

    }

    public static PreviewItemFragment newInstance(Picture picture) {
        PreviewItemFragment fragment = new PreviewItemFragment();
        Bundle args = new Bundle();
        // Stored as Serializable in the arguments so the picture is restored with the fragment
        // when it is re-created.
        args.putSerializable("args_item", picture);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_preview_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing arguments or a missing picture leave the inflated layout empty, with nothing
        // loaded and no listeners set.
        if (getArguments() == null) {
            return;
        }
        // Load item argument
        final Picture picture = (Picture) getArguments().getSerializable("args_item");
        if (picture == null) {
            return;
        }
        SmoothImageView imageView = view.findViewById(R.id.image_view);
        progressBar = view.findViewById(R.id.pb_loading);
        imageView.setDisplayType(ImageDisplayHelper.DisplayType.FIT_TO_SCREEN);
        // The image view reports alpha on a 0 to 255 scale, and the fragment's root view
        // background follows it.
        imageView.setAlphaChangeListener(alpha -> setBackgroundAlpha(view, alpha));
        imageView.setSingleTapListener(this::onImageTapped);

        // Once the image view finishes its transform-out, the host activity is closed.
        imageView.setTransformOutListener(this::exitWithTransition);
        String imagePath = picture.path;
        if (imagePath == null) {
            return;
        }
        RequestOptions options;
        // Remote images are decoded at the picture's own width and height and the decoded result
        // is disk-cached. Local files are scaled by ImageSizeUtils from the file's own size.
        if (imagePath.startsWith("http")) {
            options = new RequestOptions()
                    .override(picture.getWidth(), picture.getHeight())
                    .priority(Priority.HIGH)
                    .fitCenter().diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        } else {
            Point size = ImageSizeUtils.getScaledSize(imagePath, getActivity());
            options = new RequestOptions()
                    .override(size.x, size.y)
                    .priority(Priority.HIGH)
                    .fitCenter();
        }

        if (imagePath.startsWith("http")) {
            Glide.with(view.getContext())
                    .load(imagePath)
                    .apply(options)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@androidx.annotation.NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            showResource(resource, transition);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            // While the full image loads, the spinner shows and the thumbnail is
                            // loaded straight into the image view so something is visible.
                            super.onLoadStarted(placeholder);
                            progressBar.setVisibility(View.VISIBLE);
                            Glide.with(view.getContext())
                                    .load(picture.getThumbnail())
                                    .into(imageView);
                        }

                        // The ready drawable is loaded into the image view again with the same
                        // options, replacing the thumbnail, and the spinner is hidden.
                        void showResource(Drawable resource, Transition<? super Drawable> transition) {
                            progressBar.setVisibility(View.GONE);
                            Glide.with(view.getContext())
                                    .load(resource)
                                    .apply(options)
                                    .into(imageView);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

        } else {
            // Local files skip the progress bar and thumbnail and load directly.
            Glide.with(view.getContext())
                    .load(picture.path)
                    .apply(options)
                    .into(imageView);
        }
    }

    private void setBackgroundAlpha(View backgroundView, int alpha) {
        // Example: alpha 128 gives 128/255, about 0.502, which alphaToColor turns back into 128, a
        // black background at about half opacity.
        float alphaPercent = alpha / 255f;
        backgroundView.setBackgroundColor(alphaToColor(alphaPercent));
    }

    private void onImageTapped() {
        if (fragmentListener != null) {
            fragmentListener.onPreviewTapped();
        }
    }

    /**
     * The zero resources in overridePendingTransition turn off the default window animation, so
     * none plays after the image's own transform-out.
     */
    private void exitWithTransition() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
            activity.overridePendingTransition(0, 0);
        }
    }

    private int alphaToColor(float alphaPercent) {
        int baseColor = 0x00000000;
        // The value is clamped to 0 to 255 and shifted into the top byte over black, so 1.0 gives
        // 0xFF000000, which is negative as an int but a valid ARGB color. Out-of-range input such
        // as 1.2 (306) is clamped to 255.
        int alpha = (int) (255f * alphaPercent);
        return baseColor + (Math.min(255, Math.max(0, alpha)) << 24);
    }

    public void resetZoom() {
        // Does nothing before the view exists or after it is destroyed.
        if (getView() != null) {
            ScrollInterceptView imageView = getView().findViewById(R.id.image_view);
            imageView.reset();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnPreviewListener; any other context fails fast with a
        // RuntimeException at attach time.
        if (context instanceof OnPreviewListener) {
            fragmentListener = (OnPreviewListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        fragmentListener = null;
    }

}
