package quanodor;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belsaren.quanodor.free.square.bean.Artifact;

import defPackage.MomentCardView;
import defPackage.ShortAdLargeCardView;

/**
 * A post card of the square's list, shown in the square's MomentCardView: its taps (the picture,
 * the author, the like, the report) go to the list's ItemListener.
 */
public class ArtifactViewHolder extends BaseViewHolder {
    private final MomentCardView card;

    private ArtifactViewHolder(MomentCardView card) {
        super(card);
        this.card = card;
    }

    public static ArtifactViewHolder create(Context context, SquareContract.ItemListener listener) {
        MomentCardView card = new MomentCardView(context);
        card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setProxy(listener);
        return new ArtifactViewHolder(card);
    }

    public void bind(Artifact artifact) {
        if (artifact == null) return;
        card.setPosition(position);
        card.bind(artifact);
    }

    /** The post changed (its author's follow state): the card is drawn again. */
    public void bindPayload(Artifact artifact) {
        card.refreshArtifact(artifact);
    }

    public void bindLikes(Artifact artifact) {
        card.updatePayload(artifact);
    }

    @Override
    public void setTrackInfo(String page, String source) {
        super.setTrackInfo(page, source);
        card.setContainer(page);
        card.setFromSource(source);
    }

    /** A native ad among the cards, in the large ad card; setIndex comes before setNativeAd. */
    public static class AdViewHolder extends BaseViewHolder {
        private final ShortAdLargeCardView adView;
        private int index;

        private AdViewHolder(ShortAdLargeCardView adView) {
            super(adView);
            this.adView = adView;
        }

        public static AdViewHolder create(Context context, ViewGroup parent) {
            ShortAdLargeCardView adView = new ShortAdLargeCardView(context);
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new AdViewHolder(adView);
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setNativeAd(NativeAdData nativeAd) {
            adView.bindAd(nativeAd, index);
        }
    }
}
