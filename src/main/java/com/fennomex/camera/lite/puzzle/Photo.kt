package com.fennomex.camera.lite.puzzle

/**
 * A picture of the collage entry's photo pages; tabPosition is the page it was picked on, so a
 * later unselect refreshes that page.
 */
class Photo(val path: String) {
    var selected = false
    var tabPosition = 0
}
