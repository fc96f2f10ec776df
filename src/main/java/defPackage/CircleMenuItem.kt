/*
 * Value holding an optional label and an icon resource id.
 */
package defPackage

data class CircleMenuItem(
    val text: String?,
    val iconRes: Int
)
