// STAND-IN for the hosts that serve the app's catalogs (streamhub.example, channels.example,
// media.example, content-host.example) and posters (cdn.example, assets.example), none of which can be
// had here: a static HTTPS file server on 127.0.0.1 that answers https://HOST/PATH with FOLDER/HOST/PATH,
// and 404 for what isn't there. The app's URLs stay as written: the test JVM maps those host names to
// 127.0.0.1 (-Djdk.net.hosts.file) and trusts the certificate in keyStore (-Djavax.net.ssl.trustStore),
// both set in pom.xml.
package catalog

import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class CatalogServer(folder: File, keyStore: File, password: String = "changeit", port: Int = 443) : AutoCloseable {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12")
        keyStore.inputStream().use { keys.load(it, password.toCharArray()) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keys, password.toCharArray())
        val ssl = SSLContext.getInstance("TLS")
        ssl.init(keyManagers.keyManagers, null, null)
        server.httpsConfigurator = HttpsConfigurator(ssl)
        server.createContext("/") { exchange ->
            val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
            val file = File(folder, host + exchange.requestURI.path)
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
