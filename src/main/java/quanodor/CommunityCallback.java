/*
 * Callback for community content clicks and loading, where close and save default to doing
 * nothing.
 */
package quanodor;

import com.belsaren.quanodor.free.community.bean.CommunityContent;

import defPackage.CutoutItem;

public interface CommunityCallback extends BaseCallback {
    void onItemClick(StickerItem content, CutoutItem item, boolean isRecommend);

    void onContentLoaded(CommunityContent content);

    @Override
    default void close() {
    }

    default void onShow() {
    }

    @Override
    default void save() {
    }
}
