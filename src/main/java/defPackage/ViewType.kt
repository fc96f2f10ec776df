/*
 * Selects the layout, holder and material type for a resource list.
 */
package defPackage

enum class ViewType {
    SPIRAL,
    EFFECTS,
    MASK
}
