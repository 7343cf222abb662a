/*
 * Turns Dialog's two button hooks into settable callbacks, while Builder packs the text keys and
 * placeholder values into the arguments that Dialog reads.
 */
package com.sellerex.id.ui

import android.os.Bundle

/**
 * Dialog with confirm and cancel buttons, made by [Builder]. On OK [okCallback], [onConfirm] and
 * [callback] (with true) run; on cancel [callback] runs with false.
 */
open class ConfirmDialog : Dialog() {

    var okCallback: ((ConfirmDialog) -> Unit)? = null

    var onConfirm: (() -> Unit)? = null

    /** Told which button closed the dialog: true for OK, false for cancel. */
    var callback: ((Boolean) -> Unit)? = null

    /**
     * The callbacks run in a fixed order: okCallback, then onConfirm, then callback(true).
     * Subclasses that call super get their own hooks afterwards.
     */
    override fun confirmed() {
        okCallback?.invoke(this)
        onConfirm?.invoke()
        callback?.invoke(true)
    }

    override fun cancelled() {
        callback?.invoke(false)
    }

    /** Text keys of the dialog, with the {name} values filled into the title and description. */
    class Builder(title: String, confirm: String, cancel: String) {

        /**
         * Empty placeholder bundles are put in up front, so addMessageArg and addTitleArg always
         * find a bundle to write into.
         */
        private val args = Bundle().apply {
            putString(ARG_TITLE, title)
            putString(ARG_OK, confirm)
            putString(ARG_CANCEL, cancel)
            putBundle(ARG_TITLE_PARAMS, Bundle())
            putBundle(ARG_DESCRIPTION_PARAMS, Bundle())
        }

        fun setDescription(description: String): Builder = apply { args.putString(ARG_DESCRIPTION, description) }

        /**
         * Values are stored as their toString text, so the pair ("count", 3) fills {count} in the
         * description with 3.
         */
        fun addMessageArg(arg: Pair<String, Any?>): Builder = apply { args.getBundle(ARG_DESCRIPTION_PARAMS)?.putString(arg.first, arg.second?.toString()) }

        fun addTitleArg(arg: Pair<String, Any?>): Builder = apply { args.getBundle(ARG_TITLE_PARAMS)?.putString(arg.first, arg.second?.toString()) }

        /**
         * Always yields a ScanCodeRationaleDialog; use into to fill other ConfirmDialog classes.
         */
        fun build(): ScanCodeRationaleDialog = into(ScanCodeRationaleDialog())

        /** Gives these texts to [dialog], for confirm dialogs of other classes. */
        fun <T : ConfirmDialog> into(dialog: T): T = dialog.also { it.arguments = Bundle(args) }
    }
}
