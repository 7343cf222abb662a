/*
 * Reads typed values out of the backend's configuration JSON. Each getter looks up a
 * RemoteConfigKey's field and gives null instead of throwing when the field is absent or has the
 * wrong type. Lists are all-or-nothing.
 */
package com.sellerex.id.util

import org.json.JSONArray
import org.json.JSONObject

/**
 * The configuration the backend serves, read by [RemoteConfigKey]. With no [json] (before the load
 * completes, or when it failed) every getter gives null.
 */
class RemoteConfiguration(val json: JSONObject?) {

    /** The whole number under [key], or null when it is missing or not a whole number. */
    fun getLong(key: RemoteConfigKey): Long? = json?.opt(key.key)?.let(::wholeNumber)

    /** The list under [key], or null when it is missing or any item is not a whole number. */
    fun getIntList(key: RemoteConfigKey): List<Int>? =
        json?.optJSONArray(key.key)?.let { array -> listOrNull(array) { wholeNumber(it)?.toInt() } }

    /** The list under [key], or null when it is missing or any item is not a string. */
    fun getStringList(key: RemoteConfigKey): List<String>? =
        json?.optJSONArray(key.key)?.let { array -> listOrNull(array) { it as? String } }

    /**
     * Only Int and Long pass, so 3.0 or "3" gives null.
     */
    private fun wholeNumber(value: Any): Long? = if (value is Int || value is Long) (value as Number).toLong() else null

    private fun <T> listOrNull(array: JSONArray, item: (Any) -> T?): List<T>? {
        val list = ArrayList<T>(array.length())
        for (i in 0 until array.length()) {
            // The first item the mapper rejects aborts the whole list, so [1, "x"] gives null, not
            // [1].
            list.add(item(array.get(i)) ?: return null)
        }
        return list
    }
}
