/*
 * Shows a grid of image files to pick from and reports each tap through the consumer callback with
 * the file and its adapter position. How a cell looks depends on typeChooser: in SINGLE mode a
 * check icon marks the chosen file, and in any other mode the file's orderNumber is shown as a
 * badge. The base adapter inflates item_choose_multi_image, and ViewHolder.bindData redraws every
 * part of a cell on each bind.
 */
package vn.cyretro.task.gso.customview.chooseimages.adapters

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import java.util.ArrayList

import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.files.FileModel

class ChooseImageAdapter(context : Context, items: ArrayList<FileModel> ?, spanCount : Int, val consumer : (FileModel, Int) -> Unit)
    : ExtRecyclerViewAdapter<FileModel, ChooseImageAdapter.ViewHolder>(context, items) {

    /**
     * Cell width in pixels is the screen width split evenly by the span count, e.g. 1080 px over 3
     * spans gives 360. A spanCount of 0 throws ArithmeticException when the adapter is built.
     */
    val sizeImage = context.resources.displayMetrics.widthPixels.div(spanCount)
    /**
     * Read on each bind, so after it changes, cells already on screen keep their old look until
     * they are bound again.
     */
    var typeChooser = EChooseImageType.MULTIPLE

    override fun onBindContentViewHolder(holder: ViewHolder, data: FileModel?, position: Int) {
        holder.bindData(context, data, sizeImage, typeChooser)
        holder.itemView.setOnClickListener { data?.run { consumer.invoke(this, position)  } }
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int) = ViewHolder(view)

    override fun getLayoutContentId() = R.layout.item_choose_multi_image

    class ViewHolder(itemView : View) : ExtRecyclerViewHolder(itemView){
        fun bindData(context: Context, data: FileModel?, sizeImage : Int, typeChooser: EChooseImageType){
            with(itemView){
                Glide.with(context)
                    .load(data?.file)
                    .transform(CenterCrop())
                    .into(findViewById<AppCompatImageView>(R.id.ivContent))

                // Both branches set every selection view, because a recycled cell may still show
                // another file's state.
                if (typeChooser == EChooseImageType.SINGLE){
                    findViewById<TextView>(R.id.tvSelect).visibility = View.GONE
                    if (data?.selected == true){
                        findViewById<AppCompatImageView>(R.id.ivSelect).setImageResource(R.drawable.ic_check_b_16_white)
                        findViewById<View>(R.id.vSelected).visibility = View.VISIBLE
                        findViewById<AppCompatImageView>(R.id.ivSelect).setBackgroundResource(R.drawable.bg_square_radius)
                    } else {
                        findViewById<AppCompatImageView>(R.id.ivSelect).setImageResource(0)
                        findViewById<View>(R.id.vSelected).visibility = View.INVISIBLE
                        findViewById<AppCompatImageView>(R.id.ivSelect).setBackgroundResource(R.drawable.ic_unselect_image)
                    }

                } else {
                    // A missing item or a null orderNumber counts as -1, so only an orderNumber of
                    // 0 or more shows the overlay and badge; e.g. 2 shows "2".
                    if ((data?.orderNumber ?: -1) > -1) {
                        findViewById<TextView>(R.id.tvSelect).visibility = View.VISIBLE
                        findViewById<View>(R.id.vSelected).visibility = View.VISIBLE
                    } else{
                        findViewById<TextView>(R.id.tvSelect).visibility = View.INVISIBLE
                        findViewById<View>(R.id.vSelected).visibility = View.INVISIBLE
                    }
                    findViewById<TextView>(R.id.tvSelect).text = data?.orderNumber.toString()
                }
            }
        }
    }

}
