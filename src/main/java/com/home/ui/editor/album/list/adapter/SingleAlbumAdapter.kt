/*
 * Shows one album's image paths in a list and picks one of three row layouts from each position.
 * Each path is loaded through the image service. Tapping an image checks the file on disk: files
 * over the 5 MB limit (measured in whole megabytes) get a toast. Any other file hides the album
 * and opens the avatar editor with that path. setImages replaces the data without notifying the
 * adapter.
 */
package com.home.ui.editor.album.list.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.AvatarChooseAlbumActivity
import java.io.File

class SingleAlbumAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<SingleAlbumAdapter.ImageViewHolder>() {
    val images = mutableListOf<String>()
    /**
     * View type ids returned by getItemViewType and mapped to layouts in onCreateViewHolder.
     */
    private val TYPE_SINGLE = 101
    private val TYPE_LEFT = 102
    private val TYPE_RIGHT = 103
    fun setImages(list: List<String>) {
        images.clear()
        images.addAll(list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val holder: ImageViewHolder
        if (viewType == TYPE_SINGLE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false)
            holder = ImageViewHolder(view)
        } else if (viewType == TYPE_LEFT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_left, parent, false)
            holder = ImageViewHolder(view)
        } else if (viewType == TYPE_RIGHT) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.single_album_item_right, parent, false)
            holder = ImageViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.single_album_item, parent, false)
            holder = ImageViewHolder(view)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        if (position >= 0 && position < images.size) {
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(
                images.get(position) ?: "",
                holder.image
            )
            holder.image.setOnClickListener(View.OnClickListener {
                // position is captured at bind time and indexes images when the click happens.
                val file = File(images.get(position))
                // A missing path or a directory makes the tap do nothing.
                if (file.exists() && file.isFile) {
                    val length = file.length()
                    // Shifting right by 20 divides by 1,048,576 and truncates, so a 5.9 MB file
                    // gives 5 and passes, while a 6 MB file gives 6 and is rejected.
                    val byte2M = length ushr 20
                    val EXCEED_SIZE = 5
                    if (byte2M > EXCEED_SIZE) {
                        ToastUtils.showText("The picture exceeds the 5MB size limitation.")
                        return@OnClickListener
                    }
                    activity.hideSingleAlbum()
                    activity.showAvatarEdit(images.get(position))
                }
            })
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Positions cycle in groups of four: 0 is left, 1 and 2 are single, 3 is right; for
        // example, position 7 leaves remainder 3 and gets TYPE_RIGHT.
        val remainder = position % 4
        return when (remainder) {
            0 -> TYPE_LEFT
            3 -> TYPE_RIGHT
            else -> TYPE_SINGLE
        }
    }

    class ImageViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        /**
         * The holder is not told its view type, so each of the three layouts supplies a view with
         * the id image_item.
         */
        val image: ImageView = rootView.findViewById(R.id.image_item)
    }
}
