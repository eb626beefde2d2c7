/*
 * Lists image albums in a RecyclerView, and each row shows the bucket name, its image count and
 * the first image as a cover. setAlbums replaces the backing list without a notify call, so the
 * caller must trigger the refresh. Tapping a row hides the album list and asks the activity to
 * show that bucket's images.
 */
package com.home.ui.editor.album.list.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.AvatarChooseAlbumActivity
import tv.lorvenor.homeui.editor.imagebucket.ImageBucket

class AlbumAdapter(val activity: AvatarChooseAlbumActivity) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {
    private val albums = mutableListOf<ImageBucket>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.all_album_item, parent, false)
        return AlbumViewHolder(view)
    }

    override fun getItemCount(): Int {
        return albums.size
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        // Skips binding for positions outside the current list.
        if (position >= 0 && position < albums.size) {
            val bucket = albums[position]
            holder.albumName.text = bucket.bucketName
            holder.albumImageNumber.text = "" + bucket.imageList.size.toString()
            if (bucket.imageList.size > 0) {//有图片可以加载
                // The cover is the first image path, and a null entry becomes an empty string; if
                // no IImageService is registered, nothing loads.
                ServiceLocator.getService(IImageService::class.java)?.loadUrl(bucket.imageList.get(0) ?: "", holder.albumCover)
            }
            // The listener captures this bind's bucket, so a recycled holder always opens the
            // album it currently shows.
            holder.rootView.setOnClickListener({
                activity.hideAllAlbums()
                activity.showSingleAlbum(bucket)
            })

            // For example, with 3 albums only position 2 hides its divider; VISIBLE is set again
            // otherwise because holders are reused.
            if (position == albums.size - 1) {//最后一个相册不需要下划线分割
                holder.albumdivider.visibility = View.INVISIBLE
            } else {
                holder.albumdivider.visibility = View.VISIBLE
            }
        }
    }

    fun setAlbums(list: List<ImageBucket>) {
        albums.clear()
        albums.addAll(list)
    }

    /**
     * Looks up the four row views once per inflated row, not on every bind.
     */
    class AlbumViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView) {
        lateinit var albumName: TextView
        lateinit var albumImageNumber: TextView
        lateinit var albumCover: ImageView
        lateinit var albumdivider: View

        init {
            albumName = rootView.findViewById(R.id.album_name)
            albumImageNumber = rootView.findViewById(R.id.album_image_number)
            albumCover = rootView.findViewById(R.id.album_cover)
            albumdivider = rootView.findViewById<View>(R.id.album_divider)
        }
    }
}
