package com.belsaren.quanodor.free.store.database

/** The downloaded store materials (MaterialDaoImpl holds the queries). */
interface MaterialDao {

    fun insert(item: SolidMaterialBean)

    fun deleteByResId(resId: String)

    fun queryByResId(resId: String): SolidMaterialBean?
}
