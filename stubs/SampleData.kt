// Sample data for the backend stand-in (StubServer): the remote configuration and the accounts
// that the tests and the start example put on it. Not the real service's data.
package stubs

import com.sellerex.id.IdAccount
import org.json.JSONArray
import org.json.JSONObject

object SampleData {
    /** The game the SDK is set up for; its icon is assets/AppIcon_laser.png. */
    const val GAME = "laser"

    /** An account holding a token, and one that has none. */
    val accounts = listOf(
        IdAccount("scid-ann", "token-ann", "ann@example.com", null, "LA-100"),
        IdAccount("scid-bob", "", null, "15551234567", null),
    )

    fun config(): JSONObject = JSONObject()
        .put("names", JSONArray(listOf("knight", "wizard", "archer")))
        .put("sort_order", JSONArray(listOf(2, 0, 1)))
        .put("gradients", JSONArray(listOf(JSONArray(listOf("#FF8800", "#0044AA")), JSONArray(listOf("#22AA22", "#FFFF00")))))
        .put("name_length_limits", JSONArray(listOf(2, 12)))
        .put("profiles_list_limit", 2)
        .put("friends_respond_request_limit", 2)
        .put("register_terms_url", "https://example.com/terms")
        .put("register_privacy_url", "https://example.com/privacy")

    /** Puts the configuration and a profile for each account on [server]. */
    fun seed(server: StubServer) {
        server.config = config()
        server.addProfile("scid-ann", "token-ann", "Ann").put("avatarImage", "wizard:#FFFF8800:#FF0044AA")
        server.addProfile("scid-bob", null, null)
    }
}
