package quanodor

import android.content.Context
import com.belsaren.quanodor.free.store.database.SolidCategoryBean
import com.belsaren.quanodor.free.store.database.SolidMaterialBean
import com.belsaren.quanodor.free.store.database.SolidStoreRepository

/**
 * Maps store and sticker models onto persisted beans. It also keeps the categories stored under a
 * parent in step with the lists it is given.
 */
object StoreDataWriter {

    /**
     * updateTime is the save time, not a server time.
     */
    private fun buildStoreItem(unlock: Boolean, filePath: String, storeBean: MaterialInfo): SolidMaterialBean {
        val bean = SolidMaterialBean()
        bean.setResourceId(storeBean.getId())
        bean.setType(storeBean.getMaterialType().toLong())
        bean.setName(storeBean.getTitle())
        bean.setAuthor(storeBean.getAuthor())
        bean.setDesc(storeBean.getDescription())
        bean.setBannerUrl(storeBean.getBannerUrl())
        bean.setPreviewUrl(storeBean.getPreviewUrl())
        bean.setOriginalUrl(storeBean.getOriginUrl())
        bean.setTopicId(storeBean.getTopicId().toLong())
        bean.setTopicName(storeBean.getTopicName())
        bean.setStickerType(storeBean.getStickerType())
        bean.setLocalPath(filePath)
        bean.setUpdateTime(System.currentTimeMillis())
        bean.setUnlock(unlock)
        return bean
    }

    /**
     * Stickers have no banner. Both preview and original take the thumbnail URL.
     */
    private fun buildStickerItem(unlock: Boolean, filePath: String, stickerInfo: StickerInfo): SolidMaterialBean {
        val bean = SolidMaterialBean()
        bean.setResourceId(stickerInfo.getId())
        bean.setType(stickerInfo.getIndex().toLong())
        bean.setName(stickerInfo.getTitle())
        bean.setAuthor(stickerInfo.getAuthor())
        bean.setDesc(stickerInfo.getDescription())
        bean.setPreviewUrl(stickerInfo.getThumbnailUrl())
        bean.setOriginalUrl(stickerInfo.getThumbnailUrl())
        // Sticker type codes: MUSCLE 1, STATUS 2, CUTOUT_FOREGROUND 3, and any other type 0.
        val type = when {
            stickerInfo.getType() == MaterialType.MUSCLE -> 1
            stickerInfo.getType() == MaterialType.STATUS -> 2
            stickerInfo.getType() == MaterialType.CUTOUT_FOREGROUND -> 3
            else -> 0
        }
        bean.setStickerType(type)
        bean.setLocalPath(filePath)
        bean.setTopicId(stickerInfo.getCategoryId())
        bean.setTopicName(stickerInfo.getCategoryName())
        bean.setUpdateTime(System.currentTimeMillis())
        bean.setUnlock(unlock)
        return bean
    }

    /**
     * Items are always saved as unlocked.
     */
    fun saveStore(context: Context, filePath: String, storeBean: MaterialInfo) {
        SolidStoreRepository.instance.saveMaterial(context, buildStoreItem(true, filePath, storeBean))
    }

    fun saveSticker(context: Context, filePath: String, stickerInfo: StickerInfo) {
        SolidStoreRepository.instance.saveMaterial(context, buildStickerItem(true, filePath, stickerInfo))
    }

    /**
     * Matches by childId within the parent. A renamed match is saved with true, and an unchanged
     * name writes nothing. A missing id is inserted with false.
     */
    fun saveClassify(context: Context, classifyId: Int, classifyName: String, parentId: Int) {
        val repository = SolidStoreRepository.instance
        val parent = parentId.toLong()
        val categories = repository.findCategoriesByParent(context, parent)
        var found = false
        for (category in categories) {
            if (category.getChildId() == classifyId.toLong()) {
                found = true
                if (category.getChildName() != classifyName) {
                    category.setChildName(classifyName)
                    category.setParentId(parent)
                    category.setUpdateTime(System.currentTimeMillis())
                    repository.saveCategory(context, category, true)
                }
                // Only the first category with this id is considered.
                break
            }
        }
        if (!found) {
            val category = SolidCategoryBean()
            category.setChildId(classifyId.toLong())
            category.setChildName(classifyName)
            category.setParentId(parent)
            category.setUpdateTime(System.currentTimeMillis())
            repository.saveCategory(context, category, false)
        }
    }

    // Updates stored categories that changed; topics left in tempList are not stored yet and get inserted.
    fun syncTopics(context: Context, parentId: Int, topicList: ArrayList<StickerTopicInfo>) {
        // An empty list returns early. Stored categories absent from the list are kept, not
        // deleted.
        if (topicList.isEmpty()) return
        val repository = SolidStoreRepository.instance
        val parent = parentId.toLong()
        val categories = repository.findCategoriesByParent(context, parent)
        // Works on a copy so removing matched topics leaves the caller's list unchanged.
        val tempList = ArrayList<StickerTopicInfo>()
        tempList.addAll(topicList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val topic = iterator.next()
            for (category in categories) {
                if (category.getChildId() == topic.getClassifyId().toLong()) {
                    // Only name, author, icon and banner are compared. A change in any one
                    // rewrites all four.
                    if (category.getChildName() != topic.getClassifyName() || category.getTopicAuthor() != topic.getAuthor() || category.getIconUrl() != topic.getIcon() || category.getBannerUrl() != topic.getBanner()) {
                        category.setChildName(topic.getClassifyName())
                        category.setIconUrl(topic.getIcon())
                        category.setBannerUrl(topic.getBanner())
                        category.setTopicAuthor(topic.getAuthor())
                        category.setParentId(parent)
                        category.setUpdateTime(System.currentTimeMillis())
                        repository.saveCategory(context, category, true)
                    }
                    // Matched topics leave tempList, so the loop below inserts only ids with no
                    // stored category.
                    iterator.remove()
                }
            }
        }
        for (topic in tempList) {
            val category = SolidCategoryBean()
            category.setChildId(topic.getClassifyId().toLong())
            category.setChildName(topic.getClassifyName())
            category.setIconUrl(topic.getIcon())
            category.setBannerUrl(topic.getBanner())
            category.setTopicAuthor(topic.getAuthor())
            category.setParentId(parent)
            category.setUpdateTime(System.currentTimeMillis())
            repository.saveCategory(context, category, false)
        }
    }

    /**
     * Null parentId, a null list or an empty list does nothing. Only the name is compared here.
     */
    fun syncList(context: Context, parentId: Int?, infoList: ArrayList<SolidCategoryInfo>?) {
        if (parentId == null || infoList == null || infoList.isEmpty()) return
        val repository = SolidStoreRepository.instance
        val categories = repository.findCategoriesByParent(context, parentId.toLong())
        val tempList = ArrayList<SolidCategoryInfo>()
        tempList.addAll(infoList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            for (category in categories) {
                if (category.getChildId() == info.getClassifyId().toLong()) {
                    if (category.getChildName() != info.getClassifyName()) {
                        category.setChildName(info.getClassifyName())
                        category.setParentId(parentId.toLong())
                        category.setUpdateTime(System.currentTimeMillis())
                        repository.saveCategory(context, category, true)
                    }
                    iterator.remove()
                }
            }
        }
        for (info in tempList) {
            val category = SolidCategoryBean()
            category.setChildId(info.getClassifyId().toLong())
            category.setChildName(info.getClassifyName())
            category.setParentId(parentId.toLong())
            category.setUpdateTime(System.currentTimeMillis())
            repository.saveCategory(context, category, false)
        }
    }

    /**
     * Every group's classifyId must be non-null. The !! below throws NullPointerException
     * otherwise.
     */
    fun syncTopicEntries(context: Context, parentId: Int, topicList: ArrayList<CategoryGroup>) {
        if (topicList.isEmpty()) return
        val repository = SolidStoreRepository.instance
        val parent = parentId.toLong()
        val categories = repository.findCategoriesByParent(context, parent)
        val tempList = ArrayList<CategoryGroup>()
        tempList.addAll(topicList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val group = iterator.next()
            for (category in categories) {
                val categoryId = category.getChildId()
                val classifyId = group.getClassifyId()!!
                if (categoryId == classifyId.toLong()) {
                    if (category.getChildName() != group.getClassifyName() || category.getTopicAuthor() != group.getAuthor() || category.getIconUrl() != group.getIcon() || category.getBannerUrl() != group.getBanner()) {
                        category.setChildName(group.getClassifyName())
                        category.setIconUrl(group.getIcon())
                        category.setBannerUrl(group.getBanner())
                        category.setTopicAuthor(group.getAuthor())
                        category.setParentId(parent)
                        category.setUpdateTime(System.currentTimeMillis())
                        repository.saveCategory(context, category, true)
                    }
                    iterator.remove()
                }
            }
        }
        for (group in tempList) {
            val category = SolidCategoryBean()
            val classifyId = group.getClassifyId()!!
            category.setChildId(classifyId.toLong())
            category.setChildName(group.getClassifyName())
            category.setIconUrl(group.getIcon())
            category.setBannerUrl(group.getBanner())
            category.setTopicAuthor(group.getAuthor())
            category.setParentId(parent)
            category.setUpdateTime(System.currentTimeMillis())
            repository.saveCategory(context, category, false)
        }
    }
}
