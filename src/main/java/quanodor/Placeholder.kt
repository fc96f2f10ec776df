/*
 * Declares an empty class with no members or behaviour.
 */
package quanodor

class Placeholder
