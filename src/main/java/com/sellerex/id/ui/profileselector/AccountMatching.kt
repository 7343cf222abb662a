package com.sellerex.id.ui.profileselector

import com.sellerex.id.IdAccount

/** True when [a] and [b] are logins of the same ID account. */
internal fun isSameAccount(a: IdAccount, b: IdAccount): Boolean = a.supercellId == b.supercellId
