/*
 * Shows a list of albums to pick from, one row per AlbumModel, and reports each tap through the
 * consumer callback with the album and its adapter position. The base adapter inflates
 * item_choose_album for each content row and hands the view to ViewHolder, whose bindData fills in
 * the cover, name, image count and selection mark.
 */
package vn.cyretro.task.gso.customview.chooseimages.adapters

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.files.AlbumModel

class ChooseAlbumAdapter(context : Context, items: ArrayList<AlbumModel> ?, val consumer : (AlbumModel, Int) -> Unit)
    : ExtRecyclerViewAdapter<AlbumModel, ChooseAlbumAdapter.ViewHolder>(context, items) {
    override fun onBindContentViewHolder(holder: ViewHolder, data: AlbumModel?, position: Int) {
        holder.bindData(context, data, context.resources.getDimensionPixelSize(R.dimen.album_image_size))
        // The listener is set again on every bind, so a recycled row never reports its previous
        // album. A null item makes the tap do nothing, and the position passed is the one held
        // when the row was bound.
        holder.itemView.setOnClickListener { data?.run { consumer.invoke(this, position) } }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int) = ViewHolder(view)

    override fun getLayoutContentId() = R.layout.item_choose_album

    class ViewHolder(itemView : View) : ExtRecyclerViewHolder(itemView){
        fun bindData(context: Context, data: AlbumModel?, sizeImage : Int){
            with(itemView){
                // The cover is the album's first image, drawn whole inside the view with rounded
                // corners; an album with no images passes null to Glide.
                Glide.with(context)
                    .load(data?.images?.firstOrNull()?.file)
                    .transform(
                        CenterInside(),
                        RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.radius_medium))
                    )
                    .into(findViewById<AppCompatImageView>(R.id.ivImage))
                findViewById<TextView>(R.id.tvAlbumName).text = data?.name
                findViewById<TextView>(R.id.tvQuantity).text = data?.images?.size.toString()
                // INVISIBLE keeps the mark's space, so the row layout does not shift when the
                // selection changes.
                findViewById<AppCompatImageView>(R.id.ivSelected).visibility = if (data?.selected == true) View.VISIBLE else View.INVISIBLE
            }
        }
    }


}
