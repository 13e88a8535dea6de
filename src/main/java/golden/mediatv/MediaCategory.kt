package golden.mediatv

// ─── Category model ───────────────────────────────────────────────────────────

data class MediaCategory(
    val language: String,   // "es", "fr", "en"
    val title: String,
    val freeUrl: String,
    val premiumUrl: String,
    val contentType: String // "movie" or "series"
) {
    /**
     * Only true selects premiumUrl; false always yields freeUrl, with no third tier.
     */
    fun url(isPremium: Boolean) = if (isPremium) premiumUrl else freeUrl
}
