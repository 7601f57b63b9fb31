/*
 * Draws a poster as a rounded, bordered 2:3 card: a cropped TMDB image fills it and a rating badge
 * sits in its top-right corner.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import ru.elterel.app.data.Detail
import ru.elterel.app.data.Tmdb

internal class DetailPoster(
    private val tmdb: Tmdb,
    private val d: Detail,
) {
    @Composable
    fun Content(m: Modifier) {
        // Clipping keeps the cropped image inside the rounded corners; the panel background shows
        // wherever no image is drawn.
        Box(
            modifier = m
                .aspectRatio(2f / 3f)
                .clip(RoundedCornerShape(8.dp))
                .background(Z.panel2)
                .border(1.dp, Z.border, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.TopStart,
        ) {
            // Asks tmdb for the w500 size of posterPath; displayTitle serves as the content
            // description.
            AsyncImage(
                tmdb.img(d.posterPath, "w500"),
                d.displayTitle,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
            // Drawn after the image so it sits on top; TopEnd overrides the box's TopStart
            // alignment.
            RatingBadge(d.voteAverage, Modifier.align(Alignment.TopEnd).padding(6.dp))
        }
    }
}
