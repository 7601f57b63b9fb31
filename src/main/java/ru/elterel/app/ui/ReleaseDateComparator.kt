package ru.elterel.app.ui

import ru.elterel.app.data.MediaItem

// Items without a release date sort last.
internal class ReleaseDateComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val ra = (a as MediaItem).releaseDate
        val rb = (b as MediaItem).releaseDate
        // Null or empty dates become "9999", sorting after any real year.
        return compareValues(ra.orEmpty().ifEmpty { "9999" }, rb.orEmpty().ifEmpty { "9999" })
    }
}
