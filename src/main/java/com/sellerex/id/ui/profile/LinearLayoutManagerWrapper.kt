package com.sellerex.id.ui.profile

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * The vertical layout of the screens' lists.
 */
internal class LinearLayoutManagerWrapper(context: Context?) : LinearLayoutManager(context)
