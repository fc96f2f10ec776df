/*
 * An exception type with a fixed message about missing storage permission.
 */
package quanodor

class NoStoragePermissionException : Exception("no Storage Permission")
