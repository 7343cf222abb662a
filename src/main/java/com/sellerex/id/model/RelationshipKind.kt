/*
 * Lists the relationship states one account can have with another.
 */
package com.sellerex.id.model

enum class RelationshipKind {
    STRANGER,
    REQUEST_SENT,
    REQUEST_RECEIVED,
    FRIEND
}
