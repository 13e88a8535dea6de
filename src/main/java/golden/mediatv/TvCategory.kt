/*
 * Declares the channel-category record and a fixed, in-memory catalogue of nineteen categories
 * grouped by language code: seven Spanish, seven French and five English. Each entry pairs a
 * display title with the address of a JSON channel feed, a poster image and a tint color. Entries
 * for the same kind of content reuse one poster and one color across languages, so a given slot
 * looks alike in every language.
 */
package golden.mediatv

import androidx.compose.ui.graphics.Color

/**
 * language holds a short code such as "es", "fr" or "en" that groups entries. jsonUrl is an
 * absolute address with its spaces already written as %20, the form java.net.URL accepts
 * unchanged. overlayColor is a full ARGB color.
 */
data class TvCategory(
    val language: String,
    val title: String,
    val jsonUrl: String,
    val imageUrl: String,
    val overlayColor: Color
)

/**
 * listOf gives a read-only list, so the catalogue cannot change at run time, and entries keep the
 * order written here. Colors are 0xAARRGGBB literals with full alpha. For example, 0xFFE91E63 is
 * used for every movie slot and 0xFF2196F3 for every news slot.
 */
val tvCategories = listOf(

    // ================= SPANISH =================
    TvCategory("es","Películas","https://channels.example/app/data/TV%20Categories/Espanol/es_peliculas.json","https://cdn.example/posters/movie.jpg",Color(0xFFE91E63)),
    TvCategory("es","Noticias","https://channels.example/app/data/TV%20Categories/Espanol/es_noticias.json","https://cdn.example/posters/news.webp",Color(0xFF2196F3)),
    TvCategory("es","Deportes","https://channels.example/app/data/TV%20Categories/Espanol/es_deportes.json","https://cdn.example/posters/sport.jpg",Color(0xFF4CAF50)),
    TvCategory("es","Niños","https://channels.example/app/data/TV%20Categories/Espanol/es_ninos.json","https://cdn.example/posters/kids.webp",Color(0xFFFF9800)),
    TvCategory("es","Música","https://channels.example/app/data/TV%20Categories/Espanol/es_musica.json","https://cdn.example/posters/music.jpg",Color(0xFF9C27B0)),
    TvCategory("es","Novelas","https://channels.example/app/data/TV%20Categories/Espanol/es_novelas.json","https://cdn.example/posters/novelas.jpg",Color(0xFFFF4081)),
    TvCategory("es","Variedades","https://channels.example/app/data/TV%20Categories/Espanol/es_variedades.json","https://cdn.example/posters/variety.jpg",Color(0xFF00BCD4)),

    // ================= FRENCH =================
    TvCategory("fr","Films","https://channels.example/app/data/TV%20Categories/Francais/fr_films.json","https://cdn.example/posters/movie.jpg",Color(0xFFE91E63)),
    TvCategory("fr","Nouvelles","https://channels.example/app/data/TV%20Categories/Francais/fr_nouvelles.json","https://cdn.example/posters/news.webp",Color(0xFF2196F3)),
    TvCategory("fr","Sport","https://channels.example/app/data/TV%20Categories/Francais/fr_sport.json","https://cdn.example/posters/sport.jpg",Color(0xFF4CAF50)),
    TvCategory("fr","Enfant","https://channels.example/app/data/TV%20Categories/Francais/fr_enfant.json","https://cdn.example/posters/kids.webp",Color(0xFFFF9800)),
    TvCategory("fr","Musique","https://channels.example/app/data/TV%20Categories/Francais/fr_musique.json","https://cdn.example/posters/music.jpg",Color(0xFF9C27B0)),
    TvCategory("fr","Feuilleton","https://channels.example/app/data/TV%20Categories/Francais/fr_feuilleton.json","https://cdn.example/posters/novelas.jpg",Color(0xFFFF4081)),
    TvCategory("fr","Variétés","https://channels.example/app/data/TV%20Categories/Francais/fr_varietes.json","https://cdn.example/posters/variety.jpg",Color(0xFF00BCD4)),

    // ================= ENGLISH =================
    TvCategory("en","Movies","https://channels.example/app/data/TV%20Categories/English/en_movies.json","https://cdn.example/posters/movie.jpg",Color(0xFFE91E63)),
    TvCategory("en","News","https://channels.example/app/data/TV%20Categories/English/en_news.json","https://cdn.example/posters/news.webp",Color(0xFF2196F3)),
    TvCategory("en","Sports","https://channels.example/app/data/TV%20Categories/English/en_sports.json","https://cdn.example/posters/sport.jpg",Color(0xFF4CAF50)),
    TvCategory("en","Kids","https://channels.example/app/data/TV%20Categories/English/en_kids.json","https://cdn.example/posters/kids.webp",Color(0xFFFF9800)),
    TvCategory("en","Music","https://channels.example/app/data/TV%20Categories/English/en_music.json","https://cdn.example/posters/music.jpg",Color(0xFF9C27B0))
)
