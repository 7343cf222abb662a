package com.sellerex.id.view

import android.content.Context
import android.util.AttributeSet

/** The settings switch. */
class Switch(context: Context, attrs: AttributeSet? = null) : android.widget.Switch(context, attrs)
