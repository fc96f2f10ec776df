/*
 * Writes downloaded materials and category metadata into the local store database held by
 * SolidStoreRepository. saveStore and saveSticker turn a MaterialInfo or StickerInfo into a
 * SolidMaterialBean marked unlocked, with the local file path and the current time, and save it.
 * saveClassify and the three sync methods upsert category rows under one parent id. They load that
 * parent's stored categories, update rows whose child id matches and whose fields differ, and
 * insert beans for ids not found. saveCategory receives true for rows that came from the lookup
 * and false for new beans.
 */
package quanodor

import android.content.Context
import com.belsaren.quanodor.free.store.database.SolidCategoryBean
import com.belsaren.quanodor.free.store.database.SolidMaterialBean
import com.belsaren.quanodor.free.store.database.SolidStoreRepository

object StoreDataWriter {

    /**
     * Copies the catalogue fields one to one. type and topicId are widened to Long, and updateTime
     * records when the bean was built.
     */
    private fun buildStoreItem(unlock: Boolean, filePath: String, storeBean: MaterialInfo): SolidMaterialBean {
        val bean = SolidMaterialBean()
        bean.resourceId = storeBean.id
        bean.type = storeBean.type.toLong()
        bean.name = storeBean.title
        bean.author = storeBean.author
        bean.desc = storeBean.des
        bean.bannerUrl = storeBean.banner
        bean.previewUrl = storeBean.preview
        bean.originalUrl = storeBean.origin
        bean.topicId = storeBean.topicId.toLong()
        bean.topicName = storeBean.topicName
        bean.stickerType = storeBean.stickerType
        bean.localPath = filePath
        bean.updateTime = System.currentTimeMillis()
        bean.isUnlock = unlock
        return bean
    }

    private fun buildStickerItem(unlock: Boolean, filePath: String, stickerInfo: StickerInfo): SolidMaterialBean {
        val bean = SolidMaterialBean()
        bean.resourceId = stickerInfo.id
        // The sticker's index is what gets stored as type.
        bean.type = stickerInfo.index.toLong()
        bean.name = stickerInfo.title
        bean.author = stickerInfo.author
        bean.desc = stickerInfo.des
        bean.previewUrl = stickerInfo.thumbnailUrl
        // Both the preview and original URLs take the thumbnail URL, and no banner URL is set.
        bean.originalUrl = stickerInfo.thumbnailUrl
        // Maps the sticker type to the stored integer: MUSCLE gives 1, STATUS 2, CUTOUT_FOREGROUND
        // 3, and any other type 0.
        val type = when {
            stickerInfo.stickerType == MaterialType.MUSCLE -> 1
            stickerInfo.stickerType == MaterialType.STATUS -> 2
            stickerInfo.stickerType == MaterialType.CUTOUT_FOREGROUND -> 3
            else -> 0
        }
        bean.stickerType = type
        bean.localPath = filePath
        bean.topicId = stickerInfo.categoryId.toLong()
        bean.topicName = stickerInfo.topicName
        bean.updateTime = System.currentTimeMillis()
        bean.isUnlock = unlock
        return bean
    }

    fun saveStore(context: Context, filePath: String, storeBean: MaterialInfo) {
        // Always saved as unlocked, and the caller's filePath becomes localPath.
        SolidStoreRepository.saveMaterial(context, buildStoreItem(true, filePath, storeBean))
    }

    fun saveSticker(context: Context, filePath: String, stickerInfo: StickerInfo) {
        SolidStoreRepository.saveMaterial(context, buildStickerItem(true, filePath, stickerInfo))
    }

    fun saveClassify(context: Context, classifyId: Int, classifyName: String, parentId: Int) {
        val repository = SolidStoreRepository
        val parent = parentId.toLong()
        // Only categories under this parent are searched. The same classifyId under another parent
        // counts as not found and gets a new row.
        val categories = repository.findCategoriesByParent(context, parent)
        var found = false
        for (category in categories) {
            if (category.childId == classifyId.toLong()) {
                found = true
                // A matching row is rewritten only when its name differs, so an unchanged name
                // causes no database write. The loop stops at the first match.
                if (category.childName != classifyName) {
                    category.childName = classifyName
                    category.parentId = parent
                    category.updateTime = System.currentTimeMillis()
                    repository.saveCategory(context, category, true)
                }
                break
            }
        }
        // No stored row had this id, so a fresh bean is inserted and saveCategory is told it is
        // new.
        if (!found) {
            val category = SolidCategoryBean()
            category.childId = classifyId.toLong()
            category.childName = classifyName
            category.parentId = parent
            category.updateTime = System.currentTimeMillis()
            repository.saveCategory(context, category, false)
        }
    }

    // Updates stored categories that changed; topics left in tempList are not stored yet and get inserted.
    fun syncTopics(context: Context, parentId: Int, topicList: ArrayList<StickerTopicInfo>) {
        // An empty list returns before any database read.
        if (topicList.isEmpty()) return
        val repository = SolidStoreRepository
        val parent = parentId.toLong()
        val categories = repository.findCategoriesByParent(context, parent)
        val tempList = ArrayList<StickerTopicInfo>()
        // Working on a copy leaves the caller's list untouched while matched topics are removed.
        tempList.addAll(topicList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val topic = iterator.next()
            var matched = false
            // The inner loop does not stop at a match, so every stored row with this child id is
            // compared and possibly updated.
            for (category in categories) {
                if (category.childId == topic.classifyId.toLong()) {
                    // Name, author, icon and banner are compared. If any one differs, all four are
                    // rewritten and updateTime is refreshed.
                    if (category.childName != topic.classifyName || category.topicAuthor != topic.author || category.iconUrl != topic.icon || category.bannerUrl != topic.banner) {
                        category.childName = topic.classifyName
                        category.iconUrl = topic.icon
                        category.bannerUrl = topic.banner
                        category.topicAuthor = topic.author
                        category.parentId = parent
                        category.updateTime = System.currentTimeMillis()
                        repository.saveCategory(context, category, true)
                    }
                    matched = true
                }
            }
            if (matched) iterator.remove()
        }
        // For example, topics with ids 5 and 7 against stored ids 5 and 9 may rewrite row 5,
        // insert a row for 7 and leave row 9 untouched. Stored rows are never deleted here.
        for (topic in tempList) {
            val category = SolidCategoryBean()
            category.childId = topic.classifyId.toLong()
            category.childName = topic.classifyName
            category.iconUrl = topic.icon
            category.bannerUrl = topic.banner
            category.topicAuthor = topic.author
            category.parentId = parent
            category.updateTime = System.currentTimeMillis()
            repository.saveCategory(context, category, false)
        }
    }

    fun syncList(context: Context, parentId: Int?, infoList: ArrayList<SolidCategoryInfo>?) {
        // A null parentId, a null list or an empty list ends the call with no database access.
        if (parentId == null || infoList == null || infoList.isEmpty()) return
        val repository = SolidStoreRepository
        val categories = repository.findCategoriesByParent(context, parentId.toLong())
        val tempList = ArrayList<SolidCategoryInfo>()
        tempList.addAll(infoList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val info = iterator.next()
            var matched = false
            for (category in categories) {
                if (category.childId == info.classifyId.toLong()) {
                    // Only the name is compared and written here, so the icon, banner and author
                    // of stored rows stay as they are.
                    if (category.childName != info.classifyName) {
                        category.childName = info.classifyName
                        category.parentId = parentId.toLong()
                        category.updateTime = System.currentTimeMillis()
                        repository.saveCategory(context, category, true)
                    }
                    matched = true
                }
            }
            if (matched) iterator.remove()
        }
        // Unmatched entries become new rows holding just the id, name, parent and time.
        for (info in tempList) {
            val category = SolidCategoryBean()
            category.childId = info.classifyId.toLong()
            category.childName = info.classifyName
            category.parentId = parentId.toLong()
            category.updateTime = System.currentTimeMillis()
            repository.saveCategory(context, category, false)
        }
    }

    fun syncTopicEntries(context: Context, parentId: Int, topicList: ArrayList<CategoryGroup>) {
        if (topicList.isEmpty()) return
        val repository = SolidStoreRepository
        val parent = parentId.toLong()
        val categories = repository.findCategoriesByParent(context, parent)
        val tempList = ArrayList<CategoryGroup>()
        tempList.addAll(topicList)
        val iterator = tempList.iterator()
        while (iterator.hasNext()) {
            val group = iterator.next()
            var matched = false
            for (category in categories) {
                val categoryId = category.childId
                // classifyId must be non-null, since the !! throws NullPointerException. The
                // insert loop below dereferences it the same way.
                val classifyId = group.classifyId!!
                if (categoryId == classifyId.toLong()) {
                    // Uses the same four-field comparison as syncTopics, applied to CategoryGroup
                    // entries.
                    if (category.childName != group.classifyName || category.topicAuthor != group.author || category.iconUrl != group.icon || category.bannerUrl != group.banner) {
                        category.childName = group.classifyName
                        category.iconUrl = group.icon
                        category.bannerUrl = group.banner
                        category.topicAuthor = group.author
                        category.parentId = parent
                        category.updateTime = System.currentTimeMillis()
                        repository.saveCategory(context, category, true)
                    }
                    matched = true
                }
            }
            if (matched) iterator.remove()
        }
        for (group in tempList) {
            val category = SolidCategoryBean()
            val classifyId = group.classifyId!!
            category.childId = classifyId.toLong()
            category.childName = group.classifyName
            category.iconUrl = group.icon
            category.bannerUrl = group.banner
            category.topicAuthor = group.author
            category.parentId = parent
            category.updateTime = System.currentTimeMillis()
            repository.saveCategory(context, category, false)
        }
    }
}
