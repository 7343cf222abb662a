// A stand-in for the backend server, which this project cannot have: a plain in-process HTTP
// server with in-memory data, for tests and the start example. It is not the real service.
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** One request the stand-in received: its path, form fields, bearer token and game id header. */
data class ReceivedRequest(val path: String, val fields: Map<String, String>, val token: String?, val gameId: String?)

/**
 * Answers every path the SDK calls, from the request's own fields, in the envelope BaseApiClient
 * reads: `{"ok": true, "data": {...}, "warnings": [...]}` or `{"ok": false, "error": "key"}`.
 * Bound to 127.0.0.1 on a free port; requests are handled one at a time.
 */
class StubServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL to configure the SDK with. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Every request, in arrival order. */
    val received = CopyOnWriteArrayList<ReceivedRequest>()

    /** The data object served at /api/config/v1/get. */
    @Volatile
    var config = JSONObject()

    /** scid -> profile JSON (profile.get format; profiles.list serves it too). */
    val profiles = ConcurrentHashMap<String, JSONObject>()

    /** token -> scid. */
    val tokens = ConcurrentHashMap<String, String>()

    /** (sender scid, receiver scid or player id) of each open friend request. */
    val friendRequests: MutableSet<Pair<String?, String>> = ConcurrentHashMap.newKeySet()

    /** (scid, friend's scid) of each accepted request. */
    val friends: MutableSet<Pair<String?, String>> = ConcurrentHashMap.newKeySet()

    /** item id -> shop item JSON (IdShopItem format). */
    val shopItems = ConcurrentHashMap<String, JSONObject>()

    /** email -> the register.email form fields. */
    val registrations = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * A value (name, scid, player id, item id, email) -> the error key it is refused with: that
     * entry alone in friends.createRequest and friends.acceptRequest, the whole request elsewhere.
     */
    val refused = ConcurrentHashMap<String, String>()

    private val failures = CopyOnWriteArrayList<Triple<String, String, String?>>()

    init {
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    /** Fails the next request to [path] (whose fields hold [containing], when given) with [error]. */
    fun failNext(path: String, error: String, containing: String? = null) {
        failures += Triple(path, error, containing)
    }

    /** Stores a profile for [scid], reachable through [token] when given; returns it for more fields. */
    fun addProfile(scid: String, token: String? = null, name: String? = null): JSONObject {
        token?.let { tokens[it] = scid }
        return JSONObject()
            .put("scid", scid)
            .put("name", name)
            .put("onlineStatusHidden", false)
            .put("friendRequestsDisabled", false)
            .put("availableSystems", JSONArray())
            .put("connectedSystems", JSONArray())
            .also { profiles[scid] = it }
    }

    /** Stores an AVAILABLE shop item [id] of [type] for [application]. */
    fun addShopItem(id: String, application: String, type: String = "SEASON_PASS"): JSONObject {
        return JSONObject()
            .put("id", id)
            .put("productId", "product_$id")
            .put("type", type)
            .put("applications", JSONArray(listOf(application)))
            .put("status", JSONObject().put("status", "AVAILABLE"))
            .also { shopItems[id] = it }
    }

    fun received(path: String): List<ReceivedRequest> = received.filter { it.path == path }

    override fun close() = server.stop(0)

    private class Refused(val error: String) : Exception(error)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val fields = body.split("&").filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split("=", limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val request = ReceivedRequest(exchange.requestURI.path, fields, token, exchange.requestHeaders.getFirst("X-Game-Id"))
        received += request

        val reply = try {
            respond(request)
        } catch (e: Refused) {
            failure(e.error)
        }
        val bytes = reply?.toString()?.toByteArray() ?: ByteArray(0)
        exchange.sendResponseHeaders(if (reply != null) 200 else 404, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The envelope for [request], or null for a path the backend does not have. */
    private fun respond(request: ReceivedRequest): JSONObject? {
        val fields = request.fields
        val values = fields.values.flatMap { list(it) ?: listOf(it) }
        failures.firstOrNull { it.first == request.path && (it.third == null || it.third in values) }?.let {
            failures.remove(it)
            throw Refused(it.second)
        }
        if (request.path !in PER_ENTRY) values.firstNotNullOfOrNull { refused[it] }?.let { throw Refused(it) }
        val me = request.token?.let { tokens[it] }

        return when (request.path) {
            "/api/config/v1/get" -> ok(config)
            "/api/social/v1/profile.get" -> ok(own(me))
            "/api/social/v1/profile.validate" -> ok(JSONObject().put("name", checkName(fields["name"].orEmpty())))
            "/api/social/v1/profile.set" -> {
                val profile = own(me)
                fields["name"]?.let(::checkName)
                val warnings = SETTABLE.filter { it in fields && fields[it] == profile.opt(it)?.toString() }.map { "${it}_unchanged" }
                SETTABLE.forEach { key ->
                    val value = fields[key] ?: return@forEach
                    profile.put(key, if (key in listOf("name", "avatarImage")) value else value.toBoolean())
                }
                ok(profile, warnings)
            }
            "/api/social/v1/profiles.list" ->
                ok(JSONObject().put("profiles", JSONArray(list(fields["scids"]).orEmpty().mapNotNull { profiles[it]?.let(::publicView) }.onEach { p ->
                    // SYSTEM_PROGRESS: "system" is the profile's connected system for the requesting game.
                    val systems = p.optJSONArray("connectedSystems") ?: JSONArray()
                    if (fields["format"] == "SYSTEM_PROGRESS") p.put("system", (0 until systems.length()).map(systems::getJSONObject).firstOrNull { it.optString("game") == request.gameId })
                })))
            "/api/social/v2/friends.createRequest" -> {
                fun results(key: String) = JSONObject().also { results ->
                    list(fields[key]).orEmpty().forEach { id ->
                        results.put(id, refused[id]?.let(::failure) ?: ok(null).also { friendRequests += me to id })
                    }
                }
                ok(JSONObject().put("scids", results("scids")).put("appAccounts", results("appAccounts")))
            }
            "/api/social/v1/friends.acceptRequest" -> ok(JSONObject().also { results ->
                list(fields["scids"]).orEmpty().forEach { scid ->
                    val profile = profiles[scid]
                    results.put(scid, refused[scid]?.let(::failure) ?: if (profile == null) failure("profile_not_found") else {
                        friendRequests -= scid to (me ?: "")
                        friends += me to scid
                        ok(publicView(profile))
                    })
                }
            })
            "/api/social/v1/friends.rejectRequest" -> {
                friendRequests -= fields["scid"] to (me ?: "")
                ok(JSONObject())
            }
            "/api/social/v1/ingame.invitetoplay" -> ok(JSONObject().put("invited", JSONArray(list(fields["scids"]).orEmpty())))
            "/api/inventory/v1/items.donate" -> {
                val item = shopItems.values.firstOrNull {
                    it.getString("type") == fields["itemType"] &&
                        fields["application"] in list(it.getJSONArray("applications").toString()).orEmpty() &&
                        it.getJSONObject("status").getString("status") == "AVAILABLE"
                } ?: throw Refused("item_not_found")
                ok(JSONObject().put("item", item.put("status", JSONObject().put("status", "DONATE_PENDING").put("receiverAccountId", fields["scid"]))))
            }
            "/api/inventory/v1/items.accept" -> ok(JSONObject().put("item", setStatus(fields["itemId"], "RECEIVE_COMPLETE")))
            "/api/inventory/v1/items.reject" -> ok(JSONObject().put("item", setStatus(fields["itemId"], "AVAILABLE")))
            "/api/account/v1/register.email" -> {
                val email = fields["email"].orEmpty()
                registrations[email] = fields
                ok(JSONObject().put("email", email))
            }
            else -> null
        }
    }

    private fun own(scid: String?) = scid?.let { profiles[it] } ?: throw Refused("unauthorized")

    private fun checkName(name: String) = name.also { if (it.isBlank()) throw Refused("profile_name_too_short") }

    private fun setStatus(itemId: String?, status: String) =
        (shopItems[itemId] ?: throw Refused("item_not_found")).put("status", JSONObject().put("status", status))

    /** The profile as others see it. */
    private fun publicView(profile: JSONObject) =
        JSONObject(profile.toString()).put("blockIncomingFriendRequests", profile.optBoolean("friendRequestsDisabled"))

    /** The strings of a JSON array text, or null when [text] is not one. */
    private fun list(text: String?): List<String>? =
        if (text?.startsWith("[") == true) JSONArray(text).let { array -> List(array.length()) { array.getString(it) } } else null

    private fun ok(data: JSONObject?, warnings: List<String> = emptyList()) =
        JSONObject().put("ok", true).put("data", data ?: JSONObject()).put("warnings", JSONArray(warnings))

    private fun failure(key: String) = JSONObject().put("ok", false).put("error", key)

    private companion object {
        val PER_ENTRY = setOf("/api/social/v2/friends.createRequest", "/api/social/v1/friends.acceptRequest")
        val SETTABLE = listOf("name", "avatarImage", "onlineStatusHidden", "friendRequestsDisabled")
    }
}
