/*
 * Shows another player's name and avatar in two steps. First it uses what the back-stack entry
 * that opened the screen already holds, then it shows the profile fetched by the entry's id. The
 * entry is also the screen's saved state and is written to and read from a Parcel field by field.
 */
package com.sellerex.id.ui.publicprofile

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.IdFriend
import com.sellerex.id.R
import com.sellerex.id.SupercellId
import com.sellerex.id.model.IdImage
import com.sellerex.id.model.readIdImage
import com.sellerex.id.model.writeIdImage
import com.sellerex.id.ui.BackStack
import com.sellerex.id.ui.BaseFragment
import com.sellerex.id.ui.bindings.ViewBindings
import com.sellerex.id.ui.currentBackStackEntry
import com.sellerex.id.util.ApiRequestHelper
import com.sellerex.id.util.KParcelable

/** Another player's public profile: shows what the entry knows, then the profile loaded by its id. */
class PublicProfileFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_public_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without an entry of this type the screen stays blank and nothing is fetched.
        val entry = currentBackStackEntry() as? BackStackEntry ?: return
        show(entry.name, entry.image)
        val profiles = SupercellId.sharedServices.socialApi.fetchFriendProfiles(listOf(IdFriend(entry.scid)))
        // The fragment is held weakly. When it is gone, the request fails, or the list comes back
        // empty, the entry's name and image stay on screen.
        ApiRequestHelper.run(profiles, this) { fragment, list -> list.firstOrNull()?.let { fragment.show(it.name, it.image) } }
    }

    private fun show(name: String?, image: IdImage) {
        // The fetched profile may arrive after the view is destroyed; then nothing is drawn.
        val view = view ?: return
        view.findViewById<TextView>(R.id.public_profile_name).text = name
        ViewBindings.bindImage(view.findViewById<ImageView>(R.id.public_profile_avatar), image)
    }

    /** The profile [scid], with what the opener already knows of it. */
    class BackStackEntry(
        val scid: String,
        val name: String?,
        val realName: String?,
        val image: IdImage,
        val playerId: String?,
        val game: String?,
        val isFriend: Boolean,
        val url: String?,
        val scanned: Boolean,
    ) : BackStack.Entry(), KParcelable {

        override val fragmentClass: Class<out BaseFragment>
            get() = PublicProfileFragment::class.java

        /**
         * Reads the fields in exactly the order writeToParcel writes them. The two booleans come
         * back from bytes, and any non-zero byte means true. scid is always written, so it is read
         * as non-null.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!, parcel.readString(), parcel.readString(), parcel.readIdImage(), parcel.readString(),
            parcel.readString(), parcel.readByte() != 0.toByte(), parcel.readString(), parcel.readByte() != 0.toByte())

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(scid)
            dest.writeString(name)
            dest.writeString(realName)
            dest.writeIdImage(image)
            dest.writeString(playerId)
            dest.writeString(game)
            dest.writeByte((if (isFriend) 1 else 0).toByte())
            dest.writeString(url)
            dest.writeByte((if (scanned) 1 else 0).toByte())
        }

        companion object {
            /**
             * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
             * machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<BackStackEntry> = object : Parcelable.Creator<BackStackEntry> {
                override fun createFromParcel(parcel: Parcel): BackStackEntry = BackStackEntry(parcel)

                override fun newArray(size: Int): Array<BackStackEntry?> = arrayOfNulls(size)
            }
        }
    }
}
