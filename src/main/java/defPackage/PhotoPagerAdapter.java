/*
 * Feeds a ViewPager with pages built from a list of image file paths, where the entry "ad_index"
 * marks a native ad page drawn from the stored ad data. The adapter keeps the caller's list and
 * edits it in place when inserting, removing or moving that marker, and every change ends with
 * notifyDataSetChanged. Because getItemPosition always reports POSITION_NONE, each notification
 * rebuilds all live pages, so any reordering shows at once. Photo pages load their bitmap through
 * Glide, keyed on the file's modification time.
 */
package defPackage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.ObjectKey;
import com.fennomex.camera.lite.ad.NativeAdView;

import java.io.File;
import java.util.List;

import quanodor.NativeAdData;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context = null;
    private List<String> pageItems;
    private PhotoPageView.PageListener pageListener = null;
    private NativeAdData adData;

    public PhotoPagerAdapter(Context context) {
        super();
        this.context = context;
        // The listener is set only when the context implements PhotoPageView.PageListener;
        // otherwise photo pages get a null listener.
        if (context instanceof PhotoPageView.PageListener) {
            pageListener = (PhotoPageView.PageListener) context;
        }
    }

    @Override
    public int getCount() {
        return pageItems == null ? 0 : pageItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager destroy and recreate pages on each
        // notifyDataSetChanged, which the marker moves rely on.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same instance.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String path = pageItems.get(position);
        if ("ad_index".equals(path)) {
            NativeAdView adView = new NativeAdView(context);
            adView.bindAd(adData);
            container.addView(adView);
            return adView;
        }
        View root = LayoutInflater.from(context).inflate(com.ptu.photoeditor.R.layout.layout_loadimage_view, container, false);
        container.addView(root);
        PhotoPageView photoView = (PhotoPageView) root.findViewById(com.ptu.photoeditor.R.id.photoview);
        View loadLayout = root.findViewById(com.ptu.photoeditor.R.id.load_image_layout);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setZoomEnabled(true);
        photoView.setListener(pageListener);
        // The image load starts before the view is made visible. The loading layout stays shown
        // until the bitmap arrives.
        loadPageImage(photoView, position, loadLayout);
        photoView.setVisibility(View.VISIBLE);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only a page holding a PhotoPageView gets it released; other views are just
        // removed.
        View found = ((View) object).findViewById(com.ptu.photoeditor.R.id.photoview);
        if (found instanceof PhotoPageView) {
            PhotoPageView photoView = (PhotoPageView) found;
            photoView.release();
            photoView.setListener(null);
            container.removeView((View) object);
        } else {
            container.removeView((View) object);
        }
    }

    public int findAdIndex() {
        if (pageItems == null) {
            return -1;
        }
        for (int i = 0; i < pageItems.size(); i++) {
            String entry = pageItems.get(i);
            if ("ad_index".equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    public void insertAdItem(NativeAdData adData, int obtainPageIndex) {
        // A null ad is ignored. Otherwise the ad is kept for later replaceItems calls and the
        // marker goes right after obtainPageIndex, which must be at most size - 1 for List.add.
        // With an empty or null list, only the ad is stored.
        if (adData == null) {
            return;
        }
        this.adData = adData;
        if (pageItems != null && pageItems.size() > 0) {
            pageItems.add(obtainPageIndex + 1, "ad_index");
        }
        notifyDataSetChanged();
    }

    public void replaceItems(List<String> imageItems, int obtainPageIndex) {
        this.pageItems = imageItems;
        if (adData == null || pageItems == null) {
            notifyDataSetChanged();
            return;
        }
        // remove(Object) drops only the first marker, so a list that held one marker holds none
        // before the new one is added.
        if (pageItems.contains("ad_index")) {
            //some ad item here already
            pageItems.remove("ad_index");
        }
        // The ad is never placed last: it goes in only when obtainPageIndex is below size - 1.
        // Example: with five images and index 2, the list becomes [i0, i1, i2, ad, i3, i4]; with
        // index 4, no marker is added.
        if (pageItems.size() == 0 || obtainPageIndex >= pageItems.size() - 1) {
            notifyDataSetChanged();
            return;
        }
        pageItems.add(obtainPageIndex + 1, "ad_index");
        notifyDataSetChanged();
    }

    public void relocateAdItem(List<String> imageItems, int obtainPageIndex) {
        this.pageItems = imageItems;
        // imageItems must not be null. Each of the three cases moves a marker found at or just
        // before obtainPageIndex by one slot.
        if (pageItems.size() == obtainPageIndex + 1) {
            String entry = pageItems.get(obtainPageIndex);
            if ("ad_index".equals(entry) && pageItems.size() > 1) {
                //re-locate the ad item to position index-1
                pageItems.remove(obtainPageIndex);
                pageItems.add(obtainPageIndex - 1, "ad_index");
            }
        } else if (pageItems.size() > obtainPageIndex + 1) {
            String s = pageItems.get(obtainPageIndex);
            if ("ad_index".equals(s)) {
                // Example: [a, ad, b, c] with index 1 becomes [a, b, ad, c], so the ad swaps with
                // the page after it.
                pageItems.remove(obtainPageIndex);
                pageItems.add(obtainPageIndex + 1, "ad_index");
            }
        } else if (pageItems.size() == obtainPageIndex) {
            if (pageItems.size() >= 2) {
                String s = pageItems.get(obtainPageIndex - 1);
                if ("ad_index".equals(s)) {
                    // Example: [a, b, ad] with index 3, one past the end, becomes [a, ad, b].
                    pageItems.remove(obtainPageIndex - 1);
                    pageItems.add(obtainPageIndex - 2, "ad_index");
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearPageItems() {
        if (pageItems != null) {
            // The list is shared with the caller, so clearing it empties the caller's list too.
            // Nothing is notified when there was no list.
            pageItems.clear();
            pageItems = null;
            notifyDataSetChanged();
        }
    }

    private void loadPageImage(final PhotoPageView photoView, final int position, final View loadLayout) {
        String imagePath = pageItems.get(position);
        final File imageFile = new File(imagePath);
        // File.lastModified returns 0 for a missing file. Using the timestamp as the Glide
        // signature, with disk caching off, makes a rewritten file miss the cached entry and load
        // again.
        String lastModifiedAt = String.valueOf(imageFile.lastModified());

        loadLayout.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions()
                .signature(new ObjectKey(lastModifiedAt))
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        // Glide is bound to the application context, so the request follows the application
        // lifecycle rather than the activity's.
        Glide.with(context.getApplicationContext()).asBitmap().load(imageFile).priority(Priority.IMMEDIATE)
                .apply(options).fitCenter().into(new BitmapImageViewTarget(photoView) {
            @Override
            protected void setResource(Bitmap resource) {
                photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                photoView.showBitmap(resource);
                // The position is stored both as the plain tag and under the photoview id. Only a
                // successful load hides the loading layout.
                photoView.setTag(position);
                photoView.setTag(com.ptu.photoeditor.R.id.photoview, position);
                loadLayout.setVisibility(View.GONE);
            }
        });
    }
}
