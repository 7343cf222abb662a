/*
 * Typed view lookups for the enter-email tab page, as Fragment extension properties. Nothing is
 * cached, so every read runs findViewById again. Reading one before the fragment has a view, or
 * after its view is gone, throws from requireView.
 */
package kotlinx.android.synthetic.main.fragment_register_enter_email_tab_page

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sellerex.id.R
import com.sellerex.id.view.CheckBox
import com.sellerex.id.view.WidthAdjustingMultilineButton

/**
 * The view accessors the Kotlin Android Extensions plugin generated for this layout: each looks
 * its view up in the fragment's view.
 */
private fun <T : View> Fragment.find(id: Int): T = requireView().findViewById(id)

/**
 * The declared type is cast, not checked, so a layout view of another class fails where the value
 * is used.
 */
val Fragment.emailEditText: EditText get() = find(R.id.emailEditText)
val Fragment.confirmEditText: EditText get() = find(R.id.confirmEditText)
val Fragment.validImageView: ImageView get() = find(R.id.validImageView)
val Fragment.confirmValidImageView: ImageView get() = find(R.id.confirmValidImageView)
val Fragment.emailEditOuterLayout: FrameLayout get() = find(R.id.emailEditOuterLayout)
val Fragment.confirmEditOuterLayout: FrameLayout get() = find(R.id.confirmEditOuterLayout)
/**
 * This CheckBox is the SDK's own wrapper, whose toggle returns the new state.
 */
val Fragment.acceptMarketingCheckBox: CheckBox get() = find(R.id.acceptMarketingCheckBox)
val Fragment.acceptMarketingCheckBoxRow: LinearLayout get() = find(R.id.acceptMarketingCheckBoxRow)
/**
 * Both buttons are the width-adjusting kind, which narrow when their labels wrap.
 */
val Fragment.cancelButton: WidthAdjustingMultilineButton get() = find(R.id.cancelButton)
val Fragment.okButton: WidthAdjustingMultilineButton get() = find(R.id.okButton)
val Fragment.termsTextView: TextView get() = find(R.id.termsTextView)
val Fragment.privacyTextView: TextView get() = find(R.id.privacyTextView)
