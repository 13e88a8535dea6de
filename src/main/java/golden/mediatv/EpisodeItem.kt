/*
 * Holds one episode's title and video address, both defaulting to empty strings.
 */
package golden.mediatv

data class EpisodeItem(
    val title: String = "",
    val videoUrl: String = ""
)
