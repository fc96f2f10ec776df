/*
 * Pairs a nullable list of recommended artifacts with a nullable list of materials, compared and
 * hashed by both lists.
 */
package com.belsaren.quanodor.materialugc.bean

class RelatedMaterial constructor(val recommendArtifacts: ArrayList<RecommendArtifact>?,
                                  val recommendMaterials: ArrayList<MaterialBean>?) {

    /**
     * List equality compares elements in order. Neither element class overrides equals, so
     * elements match only by reference, and two null lists count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return (this === other
                || (other is RelatedMaterial
                && this.recommendArtifacts == other.recommendArtifacts
                && this.recommendMaterials == other.recommendMaterials))
    }

    override fun hashCode(): Int {
        var result = recommendArtifacts?.hashCode() ?: 0
        result = 31 * result + (recommendMaterials?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "RelatedMaterial(recommendArtifacts=$recommendArtifacts, recommendMaterials=$recommendMaterials)"
    }

}
