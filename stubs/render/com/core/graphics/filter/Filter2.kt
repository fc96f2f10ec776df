// STAND-IN (stubs/render): the GL kit's filter interface, in the package the adjust filters use it
// from (see quanodor/GlKit.kt: without GL a draw draws nothing).
package com.core.graphics.filter

import quanodor.Canvas2

interface Filter2 {
    fun draw(textureId: Int, canvas: Canvas2, setClipRect: Boolean)
}
