/*
 * Describes browsable media categories and the catalog endpoints they load from. Each category
 * carries a language code, a display title, a content type and two JSON feed URLs, one for free
 * and one for premium access. A caller picks the right feed by passing the user's premium flag to
 * url(), so the same category list serves both tiers. The list is fixed at compile time and
 * nothing here changes it.
 */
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
     * The flag is the only input that chooses the feed, so url(true) on the "es"/"Películas" entry
     * returns its Premium path and url(false) returns its New Categories path. Neither URL is
     * checked or fetched here.
     */
    fun url(isPremium: Boolean) = if (isPremium) premiumUrl else freeUrl
}

/**
 * Eight read-only entries: three "es", three "fr" and two "en", listed in that order with the
 * languages kept together. Filtering by language keeps this order. For example, filtering "fr"
 * yields Films, Series and Feuilleton, with Films being the only one whose contentType is "movie".
 */
val mediaCategories = listOf(
    // Español
    MediaCategory(
        language     = "es",
        title        = "Películas",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/peliculas-es.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/peliculas-es.json",
        contentType  = "movie"
    ),
    MediaCategory(
        language     = "es",
        title        = "Series",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/Series-en-Espa%C3%B1ol.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Series-en-Espa%C3%B1ol.json",
        contentType  = "series"
    ),
    MediaCategory(
        language     = "es",
        title        = "Novelas",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/Novelas-en-espanol.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Novelas-en-espanol.json",
        contentType  = "series"
    ),
    // Français
    MediaCategory(
        language     = "fr",
        title        = "Films",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/Film-en-francais.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Film-en-francais.json",
        contentType  = "movie"
    ),
    MediaCategory(
        language     = "fr",
        title        = "Series",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/Series-en-Francais.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Series-en-Francais.json",
        contentType  = "series"
    ),
    MediaCategory(
        language     = "fr",
        title        = "Feuilleton",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/Novelas-en-Francais.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Novelas-en-Francais.json",
        contentType  = "series"
    ),
    // English
    MediaCategory(
        language     = "en",
        title        = "Movies",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/movie-in-english.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/movie-in-english.json",
        contentType  = "movie"
    ),
    MediaCategory(
        language     = "en",
        title        = "Series",
        freeUrl      = "https://streamhub.example/app/data/New%20Categories/series-in-english.json",
        premiumUrl   = "https://streamhub.example/app/data/Premium/Series-in-english.json",
        contentType  = "series"
    )
)
