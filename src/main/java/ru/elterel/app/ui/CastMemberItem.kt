/*
 * Renders one cast member as a centred column: a round, cropped profile photo loaded
 * asynchronously from the URL that tmdb.img builds for the "w185" size, then the name and the
 * character. The class keeps the Tmdb instance, so callers invoke it like a function for each
 * CastMember.
 */
package ru.elterel.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import ru.elterel.app.data.CastMember
import ru.elterel.app.data.Tmdb

private class CastMemberItem(val tmdb: Tmdb) {
    @Composable
    operator fun invoke(c: CastMember) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The background comes after clip, so it fills only the 84dp circle and shows there
            // while no image is drawn.
            AsyncImage(
                model = tmdb.img(c.profilePath, "w185"), contentDescription = c.name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(84.dp).clip(CircleShape).background(Z.panel2)
            )
            // Name and character are each capped at two lines with an ellipsis, so long text keeps
            // every item the same height.
            Text(c.name, color = Z.text, fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
                maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 6.dp))
            // A null character becomes empty text rather than skipping this Text.
            Text(c.character.orEmpty(), color = Z.muted, fontSize = 12.sp,
                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}
