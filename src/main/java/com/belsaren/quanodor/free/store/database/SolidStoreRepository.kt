/*
 * Wraps the store database so callers pass only a Context: each call fetches the shared
 * SolidStoreDatabase and its DAO, then forwards the bean or id unchanged.
 */
package com.belsaren.quanodor.free.store.database

import android.content.Context

object SolidStoreRepository {

    /**
     * isUpdate picks the DAO call: true updates the existing row, replacing on conflict; false
     * inserts a new one.
     */
    fun saveCategory(context: Context, bean: SolidCategoryBean, isUpdate: Boolean) {
        if (isUpdate) {
            getCategoryDao(context).update(bean)
        } else {
            getCategoryDao(context).insert(bean)
        }
    }

    /**
     * Materials have no update path here; saving always goes through insert.
     */
    fun saveMaterial(context: Context, bean: SolidMaterialBean) {
        getMaterialDao(context).insert(bean)
    }

    fun findMaterial(context: Context, id: String): SolidMaterialBean? {
        return getMaterialDao(context).queryByResId(id)
    }

    fun deleteMaterial(context: Context, id: String) {
        getMaterialDao(context).deleteByResId(id)
    }

    fun findCategoriesByParent(context: Context, parentId: Long): List<SolidCategoryBean> {
        return getCategoryDao(context).findByParentId(parentId)
    }

    private fun getCategoryDao(context: Context): CategoryDao {
        return SolidStoreDatabase.getDatabase(context).categoryDao()
    }

    private fun getMaterialDao(context: Context): MaterialDao {
        return SolidStoreDatabase.getDatabase(context).materialDao()
    }
}
