package quanodor

/** A list row that drops what it holds when the list lets it go (UgcItemViewHolder). */
interface Recyclable {
    fun recycle()
}
