/*
 * Gives every SDK dialog a title-less window by setting the style in onCreate, before the window
 * is built.
 */
package com.sellerex.id.ui

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Base of the SDK's dialogs, shown by MainActivity.showDialog: plain windows without a title bar. */
abstract class BaseDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }
}
