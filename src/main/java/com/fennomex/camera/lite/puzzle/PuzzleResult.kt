package com.fennomex.camera.lite.puzzle

/** A photo picked for an editor from the album menu: its file path. */
class PuzzleResult(val path: String)
