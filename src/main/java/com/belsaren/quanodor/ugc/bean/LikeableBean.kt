package com.belsaren.quanodor.ugc.bean

/**
 * The id of a likeable item (the save page's LikeableBean: a SquareCallback such as MaterialBean or
 * Artifact), which is what its getTimestamp reports.
 */
fun SquareCallback.getId(): Long = getTimestamp()
