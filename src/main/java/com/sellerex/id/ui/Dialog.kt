/*
 * Builds a one- or two-button dialog from text keys stored in its arguments. onViewCreated looks
 * each key up in Texts, fills placeholders from the matching parameter bundle, and hides the
 * description and cancel views when their key is absent. Each button dismisses the dialog and then
 * calls the confirmed or cancelled hook that subclasses override. Every dismissal, by button or
 * otherwise, passes through onDismiss.
 */
package com.sellerex.id.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.bindings.Texts

/**
 * Dialog of text keys: heading, description, OK and (when given) cancel texts from the texts table.
 * [action] runs when it closes, however it closes; then MainActivity's dialog listeners are told.
 */
open class Dialog : BaseDialog() {

    /**
     * Runs on every dismissal, not only on OK; when it is null, nothing runs.
     */
    var action: ((Dialog) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments every key is null, giving an empty title, a hidden description and
        // cancel button, and an OK button with no text.
        val args = arguments ?: Bundle()
        view.findViewById<TextView>(R.id.dialog_title).text = text(args.getString(ARG_TITLE), args.getBundle(ARG_TITLE_PARAMS))
        view.findViewById<TextView>(R.id.dialog_description).let {
            it.text = text(args.getString(ARG_DESCRIPTION), args.getBundle(ARG_DESCRIPTION_PARAMS))
            it.visibility = if (args.getString(ARG_DESCRIPTION) == null) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.dialog_ok).let {
            it.text = text(args.getString(ARG_OK), null)
            it.setOnClickListener {
                dismiss()
                confirmed()
            }
        }
        view.findViewById<TextView>(R.id.dialog_cancel).let {
            it.text = text(args.getString(ARG_CANCEL), null)
            // newInstance sets no cancel key, so the dialogs it makes show OK alone.
            it.visibility = if (args.getString(ARG_CANCEL) == null) View.GONE else View.VISIBLE
            it.setOnClickListener {
                dismiss()
                cancelled()
            }
        }
    }

    /** After OK closed the dialog. */
    protected open fun confirmed() {}

    /** After cancel closed the dialog. */
    protected open fun cancelled() {}

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs for back presses and outside taps, so action cannot tell OK from cancel.
        action?.invoke(this)
        (activity as? MainActivity)?.onDialogClosed(this)
    }

    /**
     * Converts the parameter bundle to a map for Texts.get. A null key gives null text, and a
     * missing bundle means no placeholders are filled.
     */
    private fun text(key: String?, params: Bundle?): String? {
        key ?: return null
        return Texts.get(key, params?.keySet()?.associateWith { params.getString(it) } ?: emptyMap())
    }

    companion object {
        internal const val ARG_TITLE = "title"
        internal const val ARG_TITLE_PARAMS = "titleParams"
        internal const val ARG_DESCRIPTION = "description"
        internal const val ARG_DESCRIPTION_PARAMS = "descriptionParams"
        internal const val ARG_OK = "ok"
        internal const val ARG_CANCEL = "cancel"

        /** The dialog of `key`: texts `<key>_heading`, `<key>_description`, `<key>_btn_ok`. */
        fun newInstance(key: String): Dialog = Dialog().apply {
            arguments = Bundle().apply {
                putString(ARG_TITLE, "${key}_heading")
                putString(ARG_DESCRIPTION, "${key}_description")
                putString(ARG_OK, "${key}_btn_ok")
            }
        }
    }
}
