/*
 * Five loading indicator states, from normal through big or small loading to hidden.
 */
package com.belsaren.quanodor.gallery.model

enum class LoadingState {
    NORMAL,
    BIG_LOADING,
    SMALL_LOADING,
    LOADING_COMPLETE,
    HIDE_LOADING
}
