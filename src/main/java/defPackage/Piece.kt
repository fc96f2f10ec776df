package defPackage

/** A photo in a collage cell, as the collage editor names it (PuzzleView's pieces). */
typealias Piece = StickerTransformer
