/*
 * Serializable category tree node holding an id, a name and its child categories.
 */
package quanodor

import java.io.Serializable

class SolidCategoryInfo(val classifyId: Int, val classifyName: String, val list: ArrayList<SolidCategoryInfo>) : Serializable {

    fun getId(): Int {
        return classifyId
    }

    fun getName(): String {
        return classifyName
    }


    /**
     * Equality and the hash both cover the whole child list, so two nodes match only if their
     * subtrees compare equal all the way down.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SolidCategoryInfo) return false
        return (classifyId == other.classifyId && classifyName == other.classifyName && list == other.list)
    }

    override fun hashCode(): Int {
        var result = classifyId.hashCode()
        result = 31 * result + classifyName.hashCode()
        result = 31 * result + list.hashCode()
        return result
    }

    override fun toString(): String {
        return "SolidCategoryInfo(classifyId=$classifyId, classifyName=$classifyName, list=$list)"
    }
}
