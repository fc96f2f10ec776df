package com.fennomex.camera.lite.utils

/** The places a recommended play may show: the first page, or on leaving cutout, grow-old or the app. */
enum class GamelyPlayType {
    TYPE_FIRST_PAGE,
    TYPE_EXIT_CUTOUT,
    TYPE_EXIT_GROW_OLD,
    TYPE_EXIT_APP
}
