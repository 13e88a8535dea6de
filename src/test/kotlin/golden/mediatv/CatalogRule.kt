package golden.mediatv

import catalog.CatalogServer
import java.io.File
import java.net.URI
import java.nio.file.Files
import org.junit.rules.ExternalResource

/** Serves a fresh folder as the catalog hosts for one test; put() writes a file under its URL. */
class CatalogRule : ExternalResource() {
    private val folder = Files.createTempDirectory("catalog").toFile()
    private lateinit var server: CatalogServer

    override fun before() {
        server = CatalogServer(folder, File(System.getProperty("test.tls.keystore")))
    }

    override fun after() {
        server.close()
        folder.deleteRecursively()
    }

    fun put(url: String, body: String) = put(url, body.toByteArray())

    fun put(url: String, body: ByteArray) {
        val uri = URI(url)
        File(folder, uri.host + uri.path).apply { parentFile.mkdirs() }.writeBytes(body)
    }
}
