/*
 * An immutable value record for one watched item, compared and copied by value.
 */
package golden.mediatv

data class WatchHistory(
    val title: String,
    val image: String,
    val type: String,
    val videoUrl: String
)
