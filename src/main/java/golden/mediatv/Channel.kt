/*
 * Holds one channel whose stream address and logo can arrive under alternative field names.
 * realUrl and realLogo return the first non-blank one.
 */
package golden.mediatv

data class Channel(
    val id: String = "",
    val name: String = "",
    val stream: String = "",
    val streamUrl: String = "",
    val url: String = "",
    val logo: String = "",
    val image: String = "",
    val isPremium: Boolean = false
) {
    /**
     * Order is streamUrl, stream, url. With stream "a" and url "b", this returns "a"; if all are
     * blank, it returns "".
     */
    fun realUrl(): String = when {
        streamUrl.isNotBlank() -> streamUrl
        stream.isNotBlank() -> stream
        url.isNotBlank() -> url
        else -> ""
    }

    fun realLogo(): String = when {
        logo.isNotBlank() -> logo
        image.isNotBlank() -> image
        else -> ""
    }
}
