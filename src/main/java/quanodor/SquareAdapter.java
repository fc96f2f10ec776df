/*
 * Backs the square feed list: an optional mission row, then, when artifacts exist, a header row
 * and a mixed list of artifacts and native ads. Adapter positions map to indexes in items through
 * toDataPosition. The other updaters map back as index + (missions present ? 1 : 0) + 1. setData
 * replaces the content, stamps page numbers on artifacts, counts headers and asks the
 * NativeFlowAdManager where to insert one ad; appendArtifacts adds later pages. Like, follow and
 * removal updates edit entries in place and pass the artifact as payload, so onBindViewHolder can
 * redraw only the affected parts.
 */
package quanodor;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.belsaren.quanodor.free.square.bean.Artifact;
import com.belsaren.quanodor.free.square.bean.Mission;
import com.fennomex.camera.account.UserInfo;
import com.fennomex.camera.lite.ad.NativeFlowAdManager;

import java.util.ArrayList;
import java.util.List;

public class SquareAdapter extends BaseAdapter {

    private SquareContract.ItemListener listener;
    /**
     * Holds Artifact and NativeAdBean entries together, so every index lookup checks the type
     * before casting.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Stored by reference from setData, so clearItems empties the caller's list too.
     */
    private List<Mission> missions;
    /**
     * Page counter: setData resets it to 0, then each assignPageIndex call increments it and
     * stamps the new value on its batch, so the first page is 1.
     */
    private int pageIndex = 0;
    private String containerName;
    /**
     * May be null; every ad step is skipped then.
     */
    private NativeFlowAdManager adHelper;
    private Context context;

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * save The length of the item header
     */
    private int headerCount = 0;

    public SquareAdapter(SquareContract.ItemListener listener, String containerName, NativeFlowAdManager adHelper, Context context) {
        this.listener = listener;
        this.containerName = containerName;
        this.adHelper = adHelper;
        this.context = context;
    }

    private String fromSource;

    public void setFromSource(String from) {
        this.fromSource = from;
    }

    /**
     * Unlike setData, this leaves pageIndex, headerCount and the ad manager untouched.
     */
    public void clearItems() {
        if (missions != null) {
            missions.clear();
        }

        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * headerCount must be settled before refreshAdItem, because the ad slot is derived from it;
     * with both missions and artifacts present it is 2. After the full refresh, the ad manager is
     * started and re-anchored with offset 1.
     */
    public void setData(List<Mission> missions, List<Artifact> artifacts) {
        this.missions = missions;
        this.items.clear();
        pageIndex = 0;
        if (artifacts != null) {
            assignPageIndex(artifacts);
            this.items.addAll(artifacts);
        }
        headerCount = 0;
        if (this.missions != null && this.missions.size() > 0) {
            headerCount++;
        }

        if (this.items != null && this.items.size() > 0) {
            headerCount++;
        }

        refreshAdItem();
        notifyDataSetChanged();

        if (null != adHelper) {
            adHelper.start();
            adHelper.setAnchorPosition(headerCount);
            adHelper.setAdOffset(1);
        }
    }

    /**
     * Drops the manager's current ad and inserts at most one NativeAdBean. The adapter position
     * from getAdPosition is converted to an items index. The ad is placed only before an existing
     * entry, never after the last one, and with no items the index is -1, so nothing is added. If
     * no ad is loaded, a PlaceholderAd fills the slot.
     */
    private void refreshAdItem() {
        if (null != adHelper) {
            adHelper.clearCurrentAd();
            adHelper.setAnchorPosition(headerCount);
            int adPosition = adHelper.getAdPosition();

            if (adHelper.canShowAd() && null != items && toDataPosition(adPosition) >= 0 && items.size() > toDataPosition(adPosition) && context != null) {
                NativeAdData mNativeAdData = adHelper.getCurrentAd();
                if (mNativeAdData == null) {
                    mNativeAdData = new PlaceholderAd(null);
                }
                NativeAdBean adBean = new NativeAdBean(34, mNativeAdData);
                items.add(toDataPosition(adPosition), adBean);
            }
        }
    }

    /**
     * Empty or null batches are ignored, so they do not use up a page number.
     */
    public void appendArtifacts(List<Artifact> artifacts) {
        if (CollectionUtils.isEmpty(artifacts)) {
            return;
        }
        assignPageIndex(artifacts);
        this.items.addAll(artifacts);
        notifyItemInserted(this.items.size());
    }

    private void assignPageIndex(List<Artifact> artifacts) {
        pageIndex++;
        for (Artifact artifact : artifacts) {
            artifact.setIndex(pageIndex);
        }
    }

    /**
     * Updates every artifact with the given id, since the loop does not stop at the first match.
     * With uiHandled, the count and liker list change locally. Liking puts the current account at
     * the front of the list once and adds 1 to the count; unliking removes it and subtracts 1. The
     * count changes even without an account. Without uiHandled, only the liked flag changes.
     */
    public void updateLikeState(long artifactId, boolean liked, boolean uiHandled) {
        for (int i = 0; i < items.size(); i ++) {
            Object obj = items.get(i);
            if (obj instanceof Artifact) {
                Artifact artifact = (Artifact) obj;
                if (artifact.getId() == artifactId) {
                    if (uiHandled) {
                        String userSupa = null;
                        AccountInfo info = AccountUtils.getAccountInfo(AppContext.getCurrentContext());
                        if (info != null) {
                            userSupa = info.supaNo;
                        }
                        if (liked) {
                            if (!TextUtils.isEmpty(userSupa)) {
                                if (artifact.getLikeUsers() == null) artifact.setLikeUsers(new ArrayList<>());
                                if (!artifact.getLikeUsers().contains(userSupa)) {
                                    artifact.getLikeUsers().add(0, userSupa);
                                }
                            }
                            artifact.setLikeCount(artifact.getLikeCount() + 1);
                        } else {
                            if (!TextUtils.isEmpty(userSupa) && !ListUtils.isEmpty(artifact.getLikeUsers()))
                                artifact.getLikeUsers().remove(userSupa);
                            artifact.setLikeCount(artifact.getLikeCount() - 1);
                        }
                    }

                    int missionCount = CollectionUtils.isEmpty(missions) ? 0 : 1;
                    // Inverse of toDataPosition: with missions present, index 0 is adapter
                    // position 2, after the mission row and the header row.
                    int position = i + missionCount + 1;
                    artifact.liked = liked;
                    // Passing the artifact as payload routes the rebind through the partial path
                    // in onBindViewHolder.
                    notifyItemRangeChanged(position, 1, artifact);
                }
            }
        }
    }

    /**
     * Removes only the first entry with the id; an id that is not found leaves the list and the
     * view untouched.
     */
    public void removeArtifact(long artifactId) {
        int index = -1;
        for (int i = 0; i < items.size(); i ++) {
            Object object = this.items.get(i);
            if (object instanceof Artifact) {
                Artifact artifact = (Artifact) object;
                if (artifact.getId() == artifactId) {
                    index = i;
                    break;
                }
            }
        }

        if (index != -1) {
            int missionCount = CollectionUtils.isEmpty(missions) ? 0 : 1;
            int position = index + missionCount + 1;
            this.items.remove(index);
            notifyItemRemoved(position);
        }
    }

    /**
     * True when either list has entries, even if only the mission row would show.
     */
    public boolean hasData() {
        return !CollectionUtils.isEmpty(items) || !CollectionUtils.isEmpty(missions);
    }

    /**
     * Takes an adapter position, not an items index. Returns null for an empty list or when the
     * mapped slot holds an ad.
     */
    public Artifact getArtifact(int position) {
        if (CollectionUtils.isEmpty(items)) {
            return null;
        }
        Object obj = items.get(toDataPosition(position));
        if (obj instanceof Artifact) {
            return (Artifact) obj;
        }
        return null;
    }

    /**
     * Subtracts one row for the mission row when missions exist and one for the artifact header,
     * then clamps into 0..size-1. Example: with missions, position 2 maps to 0, and position 0
     * also clamps to 0. With an empty items list the upper bound is -1, so the result is -1.
     */
    public int toDataPosition(int position) {
        if (!CollectionUtils.isEmpty(missions)) {
            position -= 1;
        }
        position -= 1;
        int nPosition = Math.max(0, position);
        return Math.min(nPosition, items.size() - 1);
    }

    public void updateAuthorInfo(UserInfo info) {
        for (int i = 0; i < items.size(); i ++) {
            Object obj = items.get(i);
            if (obj instanceof Artifact) {
                Artifact artifact = (Artifact) obj;
                // info.getUserSupa() is dereferenced first, so a null id throws. Every matching
                // artifact gets the new follow state and its own notification.
                if (artifact.getAuthor() != null && info.getUserSupa().equals(artifact.getAuthor().getUserId())) {
                    artifact.getAuthor().setFollowState(info.getFollowState());
                    int missionCount = CollectionUtils.isEmpty(missions) ? 0 : 1;
                    notifyItemRangeChanged(i + missionCount + 1, 1, artifact);
                }
            }
        }
    }

    /**
     * Type codes match getContentItemViewType: 1 is the mission row, 3 the artifact header and 4
     * an ad; anything else gets an artifact card.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
        if (type == 1) {
            return MissionViewHolder.create(parent.getContext(), listener);
        } else if (type == 3) {
            return ArtifactHeaderViewHolder.create(parent.getContext(), parent);
        } else if (type == 4) {
            return ArtifactViewHolder.AdViewHolder.create(parent.getContext(), parent);
        }
        return ArtifactViewHolder.create(parent.getContext(), listener);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Stores the adapter position first; the ad and artifact branches overwrite it with the
        // items index.
        holder.position = position;
        if (holder instanceof MissionViewHolder) {
            ((MissionViewHolder) holder).bind(missions);
        } else if (holder instanceof ArtifactHeaderViewHolder) {
            ((ArtifactHeaderViewHolder) holder).bind(containerName);
        } else if (holder instanceof ArtifactViewHolder.AdViewHolder) {
            //position 转换 [artifact1, artifact2, ...artifacN)
            holder.position = toDataPosition(position);
            // If the slot does not hold an ad, the holder keeps whatever ad content it had.
            if (!CollectionUtils.isEmpty(items) && items.get(holder.position) instanceof NativeAdBean) {
                ArtifactViewHolder.AdViewHolder vh = (ArtifactViewHolder.AdViewHolder) holder;
                NativeAdBean adBean = (NativeAdBean) items.get(holder.position);
                vh.setIndex(adBean.getIndex());
                vh.setNativeAd(adBean.getNativeAd());
            }
        }
        else {
            //position 转换 [artifact1, artifact2, ...artifacN)
            holder.position = toDataPosition(position);
            ((ArtifactViewHolder) holder).bind(getArtifact(position));
        }
        // Every holder type gets the same tracking tags.
        holder.setTrackInfo("challenge_page", "challenge_page");
    }

    /**
     * 实现局部刷新
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Only the first payload is read. A non-empty payload list that is not an artifact for an
        // artifact holder leaves the row unchanged, with no full bind.
        if (!payloads.isEmpty()) {
            Object payload = payloads.get(0);
            if (payload instanceof Artifact && holder instanceof ArtifactViewHolder) {
                    ArtifactViewHolder viewHolder = (ArtifactViewHolder) holder;
                    Artifact artifact = (Artifact) payload;
                    viewHolder.bindPayload(artifact);
                    viewHolder.bindLikes(artifact);
                }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }



    @Override
    public int getContentItemCount() {
        // Example: missions plus 5 items (artifacts and ad) give 5 + 1 header + 1 mission row = 7
        // rows. With no items, the header row is dropped too.
        int count = 0;
        if (hasArtifacts()) {
            count += items.size() + 1;
        }
        if (!CollectionUtils.isEmpty(missions)) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getContentItemViewType(int position) {
        boolean hasHeader = !CollectionUtils.isEmpty(missions);
        if (position == 0 && hasHeader) {
            return 1;
        } else {
            // The artifact header sits right after the mission row, or first when there are no
            // missions.
            if ((hasHeader ? position == 1 : position == 0) && hasArtifacts()) {
                return 3;
            } else {

                // Reached only when items exist, because otherwise the row count never goes past
                // the header rows.
                Object object = items.get(toDataPosition(position));

                if(object instanceof NativeAdBean){
                    return 4;
                }
                return 2;
        }
    }
}


    /**
     * Inserts at the mapped index only if an entry already sits there. When isNotifyDataSet is
     * false, notifying is left to the caller.
     */
    public void insertAdItem(int adPosition, NativeAdBean adBean, boolean isNotifyDataSet) {
        if (null != this.items && items.size() > toDataPosition(adPosition)) {
            items.add(toDataPosition(adPosition), adBean);
            if (isNotifyDataSet) {
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Swaps the entry at the mapped slot for the ad and redraws the whole list.
     */
    public void replaceAdItem(int adPosition, NativeAdBean adBean) {
        if (null != this.items && items.size() > toDataPosition(adPosition)) {
            items.remove(toDataPosition(adPosition));
            items.add(toDataPosition(adPosition), adBean);
            notifyDataSetChanged();
        }
    }

    private boolean hasArtifacts() {
        return items != null && items.size() > 0;
    }
}
