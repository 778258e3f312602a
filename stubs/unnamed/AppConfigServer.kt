package unnamed

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app-config server: serves the config JSON file it is given on this machine, at
 * the address of the app_config_url setting. A missing file answers 500.
 */
class AppConfigServer(private val configFile: File, configUrl: String) {

    private val url = URL(configUrl)
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", url.port), 0)

    /** The query of each request, e.g. "oaid=". */
    val queries = CopyOnWriteArrayList<String>()

    init {
        server.createContext(url.path) { exchange ->
            queries += exchange.requestURI.rawQuery
            val found = configFile.isFile
            val body = if (found) configFile.readBytes() else "config file not found".toByteArray()
            exchange.sendResponseHeaders(if (found) 200 else 500, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
