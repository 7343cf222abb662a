/*
 * Hosts every SDK screen as a stack of BackStack.Entry objects. pushEntry and goBack change the
 * list, and show rebuilds the head, body and navigation fragments from the top entry. The stack is
 * saved to and restored from the instance state, and a stack still empty after onCreate finishes
 * the activity. Dialogs open through showDialog, and Dialog.onDismiss reports back through
 * onDialogClosed to the registered listeners.
 */
package com.sellerex.id.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.sellerex.id.IdAccount
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.api.ApiError
import com.sellerex.id.model.IdConnectedSystem
import com.sellerex.id.ui.authentication.AuthenticationFragment
import com.sellerex.id.ui.bindings.Texts

/**
 * The SDK's screen. Started with a BackStack.Entry in [EXTRA_ENTRY]; shows the entry on top of its back
 * stack in the head, body and navigation containers, and the dialogs.
 */
class MainActivity : FragmentActivity() {

    /**
     * Kept as an ArrayList because putParcelableArrayList in onSaveInstanceState takes that type.
     */
    private val backStack = ArrayList<BackStack.Entry>()
    private val dialogListeners = mutableListOf<DialogListener>()

    /** True while the shown entry came from going back; the navigation transition runs reversed. */
    internal var reverseTransition: Boolean = false
        private set

    internal val currentEntry: BackStack.Entry?
        get() = backStack.lastOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState != null) {
            // The entries are SDK Parcelable classes, so the bundle needs this class loader to
            // unmarshal them.
            savedInstanceState.classLoader = classLoader
            backStack.addAll(savedInstanceState.getParcelableArrayList<BackStack.Entry>(STATE_BACK_STACK).orEmpty())
            currentEntry?.let { show(it) }
        } else {
            intent.getParcelableExtra<BackStack.Entry>(EXTRA_ENTRY)?.let { pushEntry(it) }
        }
        // Covers a missing extra, an entry refused by isAllowedOnPhone and an empty saved stack.
        if (backStack.isEmpty()) dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(STATE_BACK_STACK, backStack)
    }

    /** Shows [entry] on top of the others; does nothing when the entry refuses this device. */
    fun pushEntry(entry: BackStack.Entry) {
        if (!entry.isAllowedOnPhone(this)) return
        backStack.add(entry)
        // Set before show, so the navigation fragment that show creates reads the forward
        // direction.
        reverseTransition = false
        show(entry)
    }

    /** Shows the entry below the current one; dismisses when there is none. */
    fun goBack() {
        // With [A] only, Back finishes the activity. With [A, B], B is removed and A is shown with
        // the reverse transition.
        if (backStack.size <= 1) {
            dismiss()
            return
        }
        backStack.removeAt(backStack.lastIndex)
        reverseTransition = true
        show(backStack.last())
    }

    fun dismiss() {
        finish()
    }

    /** Back goes to the body fragment's onBackPressed(view); without a shown body, back one entry. */
    override fun onBackPressed() {
        // The body fragment decides. Its default onBackPressed calls goBack, so overriding it lets
        // a screen intercept Back.
        val body = supportFragmentManager.findFragmentById(R.id.body) as? BaseFragment
        val view = body?.view
        if (body != null && view != null) body.onBackPressed(view) else goBack()
    }

    fun showLogin() {
        pushEntry(AuthenticationFragment.BackStackEntry())
    }

    /** Logs in with the chosen account and closes. */
    fun selectSharedAccount(account: IdAccount, system: IdConnectedSystem?) {
        SupercellId.loginWithAccount(account)
        dismiss()
    }

    /**
     * An ApiError whose key the texts table holds shows the dialog of its key; anything else, the
     * generic one.
     */
    fun showError(e: Throwable) {
        // An ApiError with error "x" shows dialog x only when the texts hold x_heading. Other
        // throwables and unknown keys show the generic dialog.
        showDialog((e as? ApiError)?.error?.takeIf { Texts.has("${it}_heading") } ?: "generic")
    }

    fun showDialog(key: String) {
        showDialog(Dialog.newInstance(key))
    }

    /** The dialog of [key]; [action] runs when it closes. */
    fun showDialog(key: String, action: (Dialog) -> Unit) {
        showDialog(Dialog.newInstance(key).also { it.action = action })
    }

    fun showDialog(dialog: BaseDialog) {
        dialog.show(supportFragmentManager, null)
    }

    fun addDialogListener(listener: DialogListener) {
        dialogListeners.add(listener)
    }

    fun removeDialogListener(listener: DialogListener) {
        dialogListeners.remove(listener)
    }

    internal fun onDialogClosed(dialog: Dialog) {
        // Iterates over a copy, so a listener may remove itself while it is being told.
        dialogListeners.toList().forEach { it.enableButtons(dialog) }
    }

    /** Back button: the entry shows it, and there is an entry to go back to or the entry allows Back. */
    internal fun showsBackButton(): Boolean {
        val entry = currentEntry ?: return false
        // A single entry with canNavigateBack false hides the button, though hardware Back still
        // finishes the activity through goBack.
        return entry.showsBackButton(this) && (backStack.size > 1 || entry.canNavigateBack(this))
    }

    internal fun showsCloseButton(): Boolean {
        val entry = currentEntry ?: return false
        return entry.allowsClose()
    }

    private fun show(entry: BackStack.Entry) {
        val headClass = entry.headFragmentClass(this)?.takeIf { entry.showsHead(this) }
        findViewById<View>(R.id.head).let {
            it.visibility = if (headClass != null) View.VISIBLE else View.GONE
            // The height comes from the entry, given the full display size in pixels and a top
            // inset of 0.
            val metrics = resources.displayMetrics
            it.layoutParams = it.layoutParams.also { params ->
                params.height = entry.headHeight(this, metrics.widthPixels, metrics.heightPixels, 0)
            }
        }
        supportFragmentManager.beginTransaction().apply {
            place(R.id.head, headClass)
            // Fresh fragments replace the old ones on every show, so the navigation bar rereads
            // the back and close button state.
            replace(R.id.body, entry.fragmentClass, null, entry.getTag())
            place(R.id.navigation, entry.getNavigationClass(this@MainActivity))
        }.commit()
    }

    private fun FragmentTransaction.place(containerId: Int, fragmentClass: Class<out Fragment>?) {
        // A null class empties the container by removing whatever fragment is in it.
        if (fragmentClass != null) replace(containerId, fragmentClass, null)
        else supportFragmentManager.findFragmentById(containerId)?.let { remove(it) }
    }

    companion object {
        const val EXTRA_ENTRY = "entry"
        private const val STATE_BACK_STACK = "backStack"

        @JvmStatic
        fun isV1(): Boolean = false
    }
}
