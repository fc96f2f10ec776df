/*
 * Groups a source artifact with its recommended artifacts; either may be null.
 */
package com.belsaren.quanodor.free.square.bean

import java.util.ArrayList

data class RelatedArtifact(
    var source: Artifact?,
    var recommendArtifacts: ArrayList<Artifact>?
)
