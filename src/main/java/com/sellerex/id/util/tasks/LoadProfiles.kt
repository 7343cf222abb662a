/*
 * Builds placeholder profiles for the saved accounts locally. Calling the instance returns them in
 * account order, one per account.
 */
package com.sellerex.id.util.tasks

import android.content.Context
import com.sellerex.id.IdAccount
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.Profile

/**
 * The saved [accounts] as this device knows them, without asking the server: one profile per
 * account, with no name, image or connected system.
 */
internal class LoadProfiles(context: Context, private val accounts: List<IdAccount>) : () -> List<Profile> {
    override fun invoke(): List<Profile> = accounts.map { Profile(it, null, IdImage.empty, null) }
}
