package com.fennomex.camera.lite.puzzle

/**
 * A tab of the collage entry's photo pages (PhotoAdapter): an album of the device's pictures, or
 * all of them, as StatisticsHelper.loadPhotos reads a categoryId.
 */
class Tab(val title: String, val categoryId: Long)
