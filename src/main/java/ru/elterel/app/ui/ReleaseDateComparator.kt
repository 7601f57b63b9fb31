package ru.elterel.app.ui

import ru.elterel.app.data.MediaItem

// Items without a release date sort last.
internal class ReleaseDateComparator : Comparator<MediaItem> {
    override fun compare(a: MediaItem, b: MediaItem): Int {
        // Null or empty dates become "9999", sorting after any real year.
        return compareValues(a.releaseDate.orEmpty().ifEmpty { "9999" }, b.releaseDate.orEmpty().ifEmpty { "9999" })
    }
}
