// Stand-in of the app's back end for tests and the start: a small HTTP server on 127.0.0.1 that
// answers the endpoints the app's HTTP providers call (core and rf RFHttpsProvider, the fixed URLs
// in the code) and the files the app downloads, keeping in memory what it is sent.
package stubs.backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * Every POST is dispatched on the last non-empty segment of its path (the segment the providers
 * split off a full URL), so `http://127.0.0.1:P/get_profile` and `http://127.0.0.1:P/x/get_profile`
 * both reach "get_profile". Answers are wrapped in the envelope the app reads (RFHttpResponse:
 * ResponseCode, Message, Payload ...). GETs serve the downloads (language CSVs, images, the device
 * table, the face model placeholder) and the routing call. Anything else gets 404 with a JSON error.
 */
class BackendServer {

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val pngCache = HashMap<String, ByteArray>()

    /** http://127.0.0.1:PORT/ once started. */
    var baseUrl: String = ""
        private set

    /** What the server keeps and answers from; readable by tests. */
    val state = BackendState()

    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> try { handle(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        executor = pool
        baseUrl = "http://127.0.0.1:${http.address.port}/"
        state.reset(baseUrl)
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    /**
     * Where a fixed URL of the code points on this server: `https://region-config.example/` becomes
     * `<base>region-config/`, `https://specify-config.example/android/pm_specify.json` becomes
     * `<base>specify-config/android/pm_specify.json`.
     */
    fun urlFor(fixedUrl: String): String {
        val rest = fixedUrl.substringAfter("://")
        val host = rest.substringBefore('/').substringBefore(".example").substringBefore('.')
        val path = if (rest.contains('/')) rest.substringAfter('/') else ""
        return "$baseUrl$host/$path"
    }

    private fun handle(exchange: HttpExchange) {
        val name = exchange.requestURI.path.trimEnd('/').substringAfterLast('/')
        try {
            when (exchange.requestMethod) {
                "POST" -> {
                    if (name in state.failing) return // closed unanswered, as a server out of reach
                    val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                    val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text)
                    val headers = exchange.requestHeaders.mapValues { it.value.joinToString(",") }
                    val payload = state.post(name, body, headers)
                    if (payload == null) notFound(exchange, name)
                    else send(exchange, 200, "application/json", state.envelope(payload).toByteArray())
                }
                "GET" -> get(exchange, name)
                else -> notFound(exchange, name)
            }
        } catch (e: BackendState.Refused) {
            send(exchange, 200, "application/json", state.error(404, e.message).toByteArray())
        } catch (e: Exception) {
            send(exchange, 500, "application/json",
                state.error(500, "${e.javaClass.simpleName}: ${e.message}").toByteArray())
        }
    }

    private fun get(exchange: HttpExchange, name: String) {
        val ext = name.substringAfterLast('.', "").lowercase()
        when {
            name == "route" -> send(exchange, 200, "application/json",
                state.route(query(exchange.requestURI.rawQuery).filter { it.first == "point" }.map { it.second }).toByteArray())
            ext == "png" || ext == "jpg" || ext == "jpeg" -> send(exchange, 200, "image/png", asset(name) ?: png(name))
            ext == "tflite" -> zeros(exchange, state.modelSize)
            ext == "html" -> send(exchange, 200, "text/html",
                "<html><body><h1>${name.substringBeforeLast('.')}</h1><p>Stand-in page.</p></body></html>".toByteArray())
            else -> {
                val file = state.file(name) ?: return notFound(exchange, name)
                send(exchange, 200, if (ext == "csv") "text/csv" else "application/json", file)
            }
        }
    }

    // A seed image under resources stubs/backend/files/ (the map markers), by name
    private fun asset(name: String): ByteArray? =
        BackendServer::class.java.getResourceAsStream("/stubs/backend/files/$name")?.use { it.readBytes() }

    // A plain image per name: dark variants dark, others light, 240x120 (over the 66 bytes the app
    // takes for a missing file).
    @Synchronized
    private fun png(name: String): ByteArray = pngCache.getOrPut(name) {
        val image = BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        val hue = (name.hashCode() and 0xffff) / 65535f
        g.color = Color.getHSBColor(hue, 0.45f, if (name.contains("dark", true)) 0.3f else 0.9f)
        g.fillRect(0, 0, 240, 120)
        g.color = Color.getHSBColor(hue, 0.6f, 0.6f)
        g.fillOval(80, 20, 80, 80)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun zeros(exchange: HttpExchange, size: Long) {
        exchange.responseHeaders.add("Content-Type", "application/octet-stream")
        exchange.sendResponseHeaders(200, size)
        val chunk = ByteArray(64 * 1024)
        var left = size
        exchange.responseBody.use { out ->
            while (left > 0) {
                val n = minOf(left, chunk.size.toLong()).toInt()
                out.write(chunk, 0, n)
                left -= n
            }
        }
    }

    private fun query(raw: String?): List<Pair<String, String>> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.map {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun notFound(exchange: HttpExchange, name: String) =
        send(exchange, 404, "application/json",
            state.error(404, "No route ${exchange.requestMethod} ${exchange.requestURI.path} ($name)").toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", if (type.startsWith("image/")) type else "$type; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}

/** Starts the stand-in on the port given (default 8080) and blocks; for a manual run. */
fun main(args: Array<String>) {
    val server = BackendServer()
    val url = server.start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Back-end stand-in at $url (config: POST ${url}get_region_parameters)")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    Thread.currentThread().join()
}
