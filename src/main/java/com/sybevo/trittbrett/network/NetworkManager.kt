/*
 * Maps each server operation to an HTTP method and a path under serverUrl, and passes both to
 * request with an optional JSON body. Email addresses, user IDs, vehicle numbers and track IDs are
 * URL-encoded before they enter the path or query. request sets up an HttpURLConnection, writes
 * the body if there is one, and reads the reply from the input or error stream depending on the
 * status. isConnected only reports whether the active network offers internet capability, and
 * request does not check it.
 */
package com.sybevo.trittbrett.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Server exchanges for contacts, users, vehicle registrations, tracks and trips. Each request runs
 * on its own thread; its callback gets the response body and HTTP status code on the main thread
 * (a failed request gives an empty body and no code). The deletions hand on the code alone.
 */
object NetworkManager {
    /**
     * The backend's address.
     */
    var serverUrl: String = "http://localhost:8080"

    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Returns false when there is no active network or its capabilities cannot be read.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // This only means the network claims internet access. It does not mean serverUrl is
        // reachable.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    fun getContact(email: String, callback: (ByteArray, Int?) -> Unit) =
        request("GET", "contacts/${encode(email)}", null, callback)

    fun createContact(bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "contacts", bytes, callback)

    fun updateContact(email: String, bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("PUT", "contacts/${encode(email)}", bytes, callback)

    fun removeContact(listId: Int, bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "contacts/lists/$listId/contacts/remove", bytes, callback)

    fun unblockContact(email: String, callback: (Int?) -> Unit) =
        request("DELETE", "contacts/${encode(email)}/blocked", null) { _, code -> callback(code) }

    /**
     * A null email or vehicle number is sent as an empty parameter. For example, email null and
     * vehicleNumber "W0L1" give "users?email=&fin=W0L1".
     */
    fun getUserId(email: String?, vehicleNumber: String?, callback: (ByteArray, Int?) -> Unit) =
        request("GET", "users?email=${encode(email ?: "")}&fin=${encode(vehicleNumber ?: "")}", null, callback)

    fun postUser(bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "users", bytes, callback)

    fun putUser(userId: String, bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("PUT", "users/${encode(userId)}", bytes, callback)

    fun deleteUser(userId: String, callback: (Int?) -> Unit) =
        request("DELETE", "users/${encode(userId)}", null) { _, code -> callback(code) }

    fun getRegistration(vehicleNumber: String, callback: (ByteArray, Int?) -> Unit) =
        request("GET", "registrations/${encode(vehicleNumber)}", null, callback)

    fun postRegistration(bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "registrations", bytes, callback)

    fun putRegistration(vehicleNumber: String, bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("PUT", "registrations/${encode(vehicleNumber)}", bytes, callback)

    fun postTrack(bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "tracks", bytes, callback)

    fun deleteTrack(trackId: String, callback: (Int?) -> Unit) =
        request("DELETE", "tracks/${encode(trackId)}", null) { _, code -> callback(code) }

    fun postTrip(bytes: ByteArray, callback: (ByteArray, Int?) -> Unit) =
        request("POST", "trips", bytes, callback)

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private fun request(method: String, path: String, body: ByteArray?, callback: (ByteArray, Int?) -> Unit) {
        thread {
            // These defaults reach the callback when an IOException stops the exchange.
            var data = ByteArray(0)
            var code: Int? = null
            try {
                val connection = URL("$serverUrl/$path").openConnection() as HttpURLConnection
                connection.requestMethod = method
                // Connecting and reading may each take up to 15 s before an IOException ends the
                // request.
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                // Only requests with a body turn on output and send a JSON content type. GET and
                // DELETE send nothing.
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body) }
                }
                // Reading the status sends the request and blocks this worker thread until the
                // reply headers arrive.
                val status = connection.responseCode
                // A status of 400 or more is read from the error stream. When that stream is null
                // because there is no body, data stays empty.
                data = (if (status < 400) connection.inputStream else connection.errorStream)?.use { it.readBytes() } ?: data
                // Set only after the body is read. An IOException while reading leaves code null
                // even though the status was received.
                code = status
                connection.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Runs after both success and a caught IOException, so the callback always arrives on
            // the main thread.
            Handler(Looper.getMainLooper()).post { callback(data, code) }
        }
    }
}
