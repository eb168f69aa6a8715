// Stands in for the app's backend server (newsletter contact lists, users, vehicle registrations, tracks,
// trips): a small in-memory HTTP server on this machine (the JDK's HttpServer). It stores what the app
// sends and answers from what it holds, with the status codes the app expects and 404 for what it
// doesn't hold. start() takes a free port and points NetworkManager's server address at it.
package com.sybevo.trittbrett.host

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sybevo.trittbrett.network.NetworkManager
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

class Backend {
    /** Contacts by email, users by user_id, registrations by registration_id, tracks by track_id, trips by trip_id. */
    val contacts = mutableMapOf<String, JSONObject>()
    val users = mutableMapOf<String, JSONObject>()
    val registrations = mutableMapOf<String, JSONObject>()
    val tracks = mutableMapOf<String, JSONObject>()
    val trips = mutableMapOf<String, JSONObject>()
    /** Every request as "METHOD path". */
    val requests = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    fun start(): Backend {
        server.createContext("/") { exchange -> synchronized(this) { handle(exchange) } }
        server.start()
        NetworkManager.serverUrl = "http://localhost:${server.address.port}"
        return this
    }

    fun stop() = server.stop(0)

    /** The contact confirms the opt-in mail: its ACTIVEBOOL turns true. */
    @Synchronized
    fun activate(email: String) {
        contacts.getValue(email).getJSONObject("attributes").put("ACTIVEBOOL", true)
    }

    private fun handle(exchange: HttpExchange) {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        requests.add("$method ${exchange.requestURI.path.trim('/')}")
        val (code, answer) = answer(method, path, query, body)
        val bytes = answer?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }

    private fun answer(method: String, path: List<String>, query: Map<String, String>, body: String): Pair<Int, Any?> {
        val id = path.getOrNull(1)
        return when {
            method == "POST" && path == listOf("contacts") -> {
                val contact = JSONObject(body)
                val email = contact.getString("email")
                contacts[email] = merge(contacts[email] ?: JSONObject().put("email", email), contact)
                201 to null
            }
            method == "POST" && path.size == 5 && path[1] == "lists" -> {
                val listId = path[2].toInt()
                val emails = JSONObject(body).getJSONArray("emails").let { a -> List(a.length()) { a.getString(it) } }
                val held = emails.mapNotNull { contacts[it] }
                held.forEach { it.put("listIds", JSONArray(listIds(it) - listId)) }
                (if (held.isEmpty()) 404 else 201) to null
            }
            path[0] == "contacts" && id != null -> {
                val contact = contacts[id] ?: return 404 to null
                when (method) {
                    "GET" -> 200 to contact
                    "PUT" -> { contacts[id] = merge(contact, JSONObject(body)); 204 to null }
                    else -> 204 to null // DELETE contacts/{email}/blocked: a held contact is not blocked
                }
            }
            method == "GET" && path == listOf("users") -> {
                val fin = query["fin"].orEmpty().uppercase()
                val found = users.values.filter {
                    it.optString("email").equals(query["email"], true) &&
                        registrations[fin]?.optString("user_id") == it.getString("user_id")
                }
                200 to JSONArray(found.map {
                    JSONObject().put("FIN", fin).put("UserID", it.getString("user_id"))
                        .put("Email", it.optString("email")).put("Active", it.optBoolean("activebool"))
                })
            }
            method == "GET" && path[0] == "registrations" && id != null ->
                registrations[id.uppercase()]?.let { 200 to JSONArray().put(it) } ?: (404 to null)
            method == "POST" -> {
                val key = mapOf("users" to "user_id", "registrations" to "registration_id", "tracks" to "track_id", "trips" to "trip_id")
                val store = stores[path[0]] ?: return 404 to null
                val item = JSONObject(body)
                store[item.getString(key.getValue(path[0]))] = item
                201 to null
            }
            method == "PUT" && id != null -> {
                val store = stores[path[0]] ?: return 404 to null
                val item = JSONObject(body)
                val key = if (path[0] == "registrations") id.uppercase() else id
                store.remove(key) ?: return 404 to null
                store[if (path[0] == "registrations") item.getString("registration_id") else key] = item
                200 to null
            }
            method == "DELETE" && id != null -> {
                val store = stores[path[0]] ?: return 404 to null
                (if (store.remove(id) == null) 404 else 204) to null
            }
            else -> 404 to null
        }
    }

    private val stores get() = mapOf("users" to users, "registrations" to registrations, "tracks" to tracks, "trips" to trips)

    private fun listIds(contact: JSONObject): List<Int> =
        contact.optJSONArray("listIds")?.let { a -> List(a.length()) { a.getInt(it) } } ?: emptyList()

    /** The sent attributes replace the held ones of the same name; the sent lists are added to the held ones. */
    private fun merge(held: JSONObject, sent: JSONObject): JSONObject {
        val attributes = held.optJSONObject("attributes") ?: JSONObject()
        sent.optJSONObject("attributes")?.let { a -> a.keys().forEach { attributes.put(it, a.get(it)) } }
        return held.put("attributes", attributes).put("listIds", JSONArray((listIds(held) + listIds(sent)).distinct()))
    }
}
