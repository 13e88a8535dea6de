package golden.mediatv

// ─── Media item model ─────────────────────────────────────────────────────────

data class MediaItem(
    val title: String = "",
    val image: String = "",
    val videoUrl: String = "",
    val contentId: String = "",
    val type: String = "movie",       // "movie" or "series"
    val episodesJson: String = ""     // serialized episodes for series
)
