package com.sellerex.id.util

import androidx.fragment.app.Fragment

/**
 * One tab of a tab pager: the text key of its title and the fragment class of its page.
 */
internal class TabDescriptor(val titleKey: String, val fragmentClass: Class<out Fragment>)
