/*
 * Names the remote configuration fields; RemoteConfiguration looks each one up by its key string.
 */
package com.sellerex.id.util

/**
 * The remote configuration values the SDK reads; [key] is the field name in the configuration JSON.
 */
enum class RemoteConfigKey(val key: String) {
    FRIENDS_RESPOND_REQUEST_LIMIT("friends_respond_request_limit"),
    PROFILES_LIST_LIMIT("profiles_list_limit"),
    NAME_LENGTH_LIMITS("name_length_limits"),
    NAMES("names"),
    SORT_ORDER("sort_order"),
    GRADIENTS("gradients"),
}
