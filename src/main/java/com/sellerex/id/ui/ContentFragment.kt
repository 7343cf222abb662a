package com.sellerex.id.ui

/** Empty head: a head container with nothing in it. */
class ContentFragment : BaseFragment()
