/*
 * Empty open base type that MultiPassEffect extends; it holds no state.
 */
package quanodor

open class BaseEffect {

}
