/*
 * Declares the category storage calls that SolidStoreRepository uses to save categories and list
 * them by parent id.
 */
package com.belsaren.quanodor.free.store.database

import androidx.room.OnConflictStrategy
import androidx.room.Update

interface CategoryDao {

    fun insert(bean: SolidCategoryBean)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(bean: SolidCategoryBean)

    fun findByParentId(parentId: Long): List<SolidCategoryBean>
}
