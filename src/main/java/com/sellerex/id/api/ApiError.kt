package com.sellerex.id.api

/**
 * A failure the server reported; [error] is its error key, e.g. "social_feature_disabled".
 */
class ApiError(val error: String) : Exception(error)
