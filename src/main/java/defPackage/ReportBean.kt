/*
 * One report reason; isSelected can change without replacing the item.
 */
package defPackage

data class ReportBean(val type: Int, val typeName: String, var isSelected: Boolean)
