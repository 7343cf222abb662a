/*
 * Holds one game's name, its system and an optional connected system, and copies their fields into
 * read-only properties once at construction; only linkability is worked out again on each read.
 */
package com.sellerex.id.model

import com.sellerex.id.SupercellId

internal class IdGame(
    val name: String,
    val system: IdSystem,
    private val connectedSystem: IdConnectedSystem?,
) {
    /**
     * Every connected* property is null when no connected system is given.
     */
    val isConnected: Boolean = connectedSystem != null
    val connectedName = connectedSystem?.name
    val connectedTags = connectedSystem?.tags
    val connectedLevel = connectedSystem?.level
    val season = system.season
    val connectedFlag = connectedSystem?.flag
    val systemName = system.name
    val systemDisplayName = system.displayName
    val systemCode = system.code

    // Linkable when the system supports it, nothing is connected yet and the profile doesn't list this game
    val isLinkable: Boolean
        get() {
            // This is read on every access, so the result follows the current profile; a missing
            // profile or connectedGames list counts as the game not being listed.
            val profile = SupercellId.sharedServices.profile().value
            return system.linkable && connectedSystem == null &&
                    (profile?.connectedGames?.contains(name) != true)
        }

    /**
     * Compares only name, system and connectedSystem, the same fields hashCode uses; the copied
     * properties come from these, so they add nothing to equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdGame) return false

        if (name != other.name) return false
        if (system != other.system) return false
        if (connectedSystem != other.connectedSystem) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + system.hashCode()
        result = 31 * result + (connectedSystem?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "IdGame(name=$name, system=$system, connectedSystem=$connectedSystem)"
    }
}
