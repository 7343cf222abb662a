package com.sellerex.id.sharedaccountselector

import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.SdkTest
import com.sellerex.id.ui.sharedaccountselector.SharedAccountSelectorFragment
import org.junit.Test

class SasDebugTest : SdkTest() {
    @Test
    fun debug() {
        setUpSdk()
        val a = launch(SharedAccountSelectorFragment.BackStackEntry())
        repeat(50) { idleUntil(); Thread.sleep(20) }
        val l = a.findViewById<RecyclerView>(R.id.profileList)
        println("DBG count=${l.adapter?.itemCount} children=${l.childCount} vis=${l.visibility} h=${l.height} w=${l.width} frags=${a.supportFragmentManager.fragments}")
        println("DBG recv=${server.received}")
        println("DBG texts=${texts(a.window.decorView)}")
    }
}
