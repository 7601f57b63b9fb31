package ru.elterel.app.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Участник актёрского состава. */
@Serializable
data class CastMember(
    val name: String = "",
    val character: String? = null,
    @SerialName("profile_path") val profilePath: String? = null,
)
