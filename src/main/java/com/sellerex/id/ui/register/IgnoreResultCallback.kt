/*
 * One shared instance. Every call drops the exception without logging or showing it.
 */
package com.sellerex.id.ui.register

/** Failure of the register request: ignored, the page stays as it was. */
internal object IgnoreResultCallback : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // no-op
    }
}
