package com.belsaren.quanodor.free.store.database

/** A store material already on disk: the file it was downloaded to. */
class MaterialRecord(private val filePath: String) {
    fun getFilePath(): String = filePath
}
