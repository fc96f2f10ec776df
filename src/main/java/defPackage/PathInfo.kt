/*
 * Holds two optional paths; toString prints only the first.
 */
package defPackage

class PathInfo {
    var path: String? = null
    var secondaryPath: String? = null

    override fun toString(): String {
        return "path :$path"
    }
}
