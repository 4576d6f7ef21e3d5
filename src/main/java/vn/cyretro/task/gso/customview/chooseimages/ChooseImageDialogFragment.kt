/*
 * A full-screen bottom sheet lets the user pick gallery images, grouped into albums, and hands the
 * picks to a callback supplied by the caller. newInstance stores the preselected list as JSON in
 * the arguments. onViewCreated then decodes that list, queries MediaStore for every image, builds
 * the albums and binds the image grid and the album list. selectedImages is the shared state:
 * image taps, camera captures and the Done button all read or change it, and orderNumber on each
 * pick holds its 1-based position. initData has to run before getAllImage so that gallery rows can
 * reuse the preselected objects.
 */
package vn.cyretro.task.gso.customview.chooseimages

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import java.io.File

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseFullScreenBottomSheetDialogFragment
import vn.cyretro.task.gso.customview.CustomToolbar
import vn.cyretro.task.gso.customview.MisaToast
import vn.cyretro.task.gso.customview.chooseimages.adapters.ChooseAlbumAdapter
import vn.cyretro.task.gso.customview.chooseimages.adapters.ChooseImageAdapter
import vn.cyretro.task.gso.customview.chooseimages.adapters.EChooseImageType
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerView
import vn.cyretro.task.gso.entity.files.AlbumModel
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.Navigator

class ChooseImageDialogFragment : BaseFullScreenBottomSheetDialogFragment() {
    lateinit var rvMultiImage: ExtRecyclerView<FileModel, ChooseImageAdapter.ViewHolder>
    lateinit var rvAlbum: ExtRecyclerView<AlbumModel, ChooseAlbumAdapter.ViewHolder>
    /**
     * Album whose images fill the grid; getAllImage sets it to the first album after sorting, and
     * onChooseAlbum replaces it.
     */
    private var selectedAlbum: AlbumModel? = null
    /**
     * Built once by getAllImage; null until then.
     */
    private var albumModels: ArrayList<AlbumModel>? = null
    /**
     * Picks in the order they were made, holding the same FileModel objects the albums hold, so
     * changes to selected and orderNumber show up in the grid.
     */
    private var selectedImages = ArrayList<FileModel?>()
    /**
     * onCreate reads this again from the arguments, because a fragment the system recreates keeps
     * its arguments but not this field.
     */
    private var mTypeChooser = EChooseImageType.MULTIPLE
    private lateinit var mNavigator: Navigator
    /**
     * Called from onClickDone, and only with a non-empty list.
     */
    private var doneConsumer: ((ArrayList<FileModel?>) -> Unit)? = null
    /**
     * Temporary file the camera writes to; onActivityResult reads it back.
     */
    private var imageFile: File? = null
    private var isMultipleSelected = false


    companion object {
        const val IMAGES_ARG = "IMAGES_ARG"
        const val TYPE_CHOOSER_ARG = "TYPE_CHOOSER_ARG"

        fun newInstance(
            images: ArrayList<FileModel?>,
            typeChooser: EChooseImageType = EChooseImageType.MULTIPLE
        ): ChooseImageDialogFragment {
            val bundle = Bundle()
            // The list travels as a JSON string; initData decodes it with FileModelListType.
            bundle.putString(IMAGES_ARG, Gson().toJson(images))
            bundle.putSerializable(TYPE_CHOOSER_ARG, typeChooser)
            val fragment = ChooseImageDialogFragment()
            fragment.mTypeChooser = typeChooser
            fragment.arguments = bundle
            return fragment
        }

        const val NUMBER_COLUMN_PHONE = 3
        const val NUMBER_COLUMN_TABLET = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
        // If the argument is missing or has another type, the safe cast falls back to the current
        // value.
        mTypeChooser = arguments?.getSerializable(TYPE_CHOOSER_ARG) as? EChooseImageType ?: mTypeChooser
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflater = LayoutInflater.from(context)
        val view =
            inflater.inflate(R.layout.dialog_fragment_choose_image, container, false)
        rvMultiImage = view.findViewById(R.id.rvImage)
        rvAlbum = view.findViewById(R.id.rvAlbum)
        mNavigator = Navigator(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initData fills selectedImages, getAllImage matches gallery paths against
        // it and builds albumModels and selectedAlbum, and initViews binds both lists.
        initData()
        getAllImage()
        initViews()
        setVisibleButtonDone()
        initEvents()
    }

    private fun captureImage(view: View) {
        try {
            // The camera button is disabled before the camera starts.
            GovCommon.disableView(view)
            imageFile = GovCommon.createTmpFile()
            // onActivityResult looks for the photo in imageFile when the result is a success.
            GovCommon.startCamera(this, imageFile)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun initData() {
        val strListModels = arguments?.getString(IMAGES_ARG)
        selectedImages = Gson().fromJson(
            strListModels,
            FileModelListType().type
        )
        // Only non-null image entries are numbered, so [image, other type, image] gets
        // orderNumbers 1 and 2.
        var orderNumber = 0
        selectedImages.forEach {
            if (it != null && it.fileType == EFileType.IMAGE.code) {
                it.orderNumber = ++orderNumber
            }
        }
    }

    private fun initEvents() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCamera).setOnClickListener {
            captureImage(it)
        }
    }

    private fun initViews() {
        requireView().findViewById<CustomToolbar>(R.id.hvChooseImage)
            .setOnClickListener(object :
                CustomToolbar.OnClickListener {
                override fun actionClickLeft() {
                    dismissAllowingStateLoss()
                }

                override fun actionClickTextRight() {
                    onClickDone()
                }
            })
        // The header shows the current album name, and tapping tvChoose shows the clChooseAlbum
        // overlay.
        requireView().findViewById<CustomToolbar>(R.id.hvChooseImage)
            .apply {
                findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
                findViewById<AppCompatTextView>(R.id.tvChoose).text =
                    selectedAlbum?.name
                findViewById<AppCompatTextView>(R.id.tvChoose).setOnClickListener {
                    requireView().findViewById<ConstraintLayout>(R.id.clChooseAlbum)
                        .visibility = View.VISIBLE
                }
            }
        val isTablet = GovCommon.isTablet(requireContext())
        // A tablet gets 4 columns and a phone 3; the adapter and the grid layout manager take the
        // same number.
        val numberColumn = if (isTablet) NUMBER_COLUMN_TABLET else NUMBER_COLUMN_PHONE
        val chooseImageAdapter = ChooseImageAdapter(
            requireContext(),
            null,
            numberColumn
        ) { data, position -> onClickImage(data, position) }
        chooseImageAdapter.typeChooser = mTypeChooser
        rvMultiImage.setLayoutManager(GridLayoutManager(requireContext(), numberColumn))
            .setAdapter(chooseImageAdapter).build()

        // The adapter is created with no items and is filled here from the selected album.
        rvMultiImage.adapter?.setItems(selectedAlbum?.images)
        // The option action and the left action of the album header both hide the overlay with
        // INVISIBLE.
        requireView().findViewById<CustomToolbar>(R.id.hvChooseAlbum)
            .setOnClickListener(object :
                CustomToolbar.OnClickListener {
                override fun actionClickChooseOption() {
                    requireView().findViewById<ConstraintLayout>(R.id.clChooseAlbum).visibility =
                        View.INVISIBLE
                }

                override fun actionClickLeft() {
                    requireView().findViewById<ConstraintLayout>(R.id.clChooseAlbum).visibility =
                        View.INVISIBLE
                }
            })

        requireView().findViewById<CustomToolbar>(R.id.hvChooseAlbum)
            .findViewById<AppCompatTextView>(
                R.id.tvTitle
            ).text = selectedAlbum?.name


        // Tapping an album hides the overlay first, then switches the grid to that album.
        rvAlbum.setLayoutManager(LinearLayoutManager(requireContext()))
            .setAdapter(
                ChooseAlbumAdapter(requireContext(), albumModels) { data, position ->
                    requireView().findViewById<ConstraintLayout>(R.id.clChooseAlbum).visibility =
                        View.INVISIBLE
                    onChooseAlbum(data)
                }
            ).build()
    }

    private fun onChooseAlbum(data: AlbumModel?) {
        // The old album's flag is cleared before the new one is set, so only one album stays
        // marked.
        selectedAlbum?.selected = false
        data?.selected = true
        selectedAlbum = data
        rvAlbum.notifyDataSetChanged()
        requireView().findViewById<CustomToolbar>(R.id.hvChooseImage)
            .findViewById<AppCompatTextView>(R.id.tvTitle).text = data?.name
        requireView().findViewById<CustomToolbar>(R.id.hvChooseAlbum)
            .findViewById<AppCompatTextView>(R.id.tvTitle).text = data?.name

        // Neu la che do chon 1 thi se set lai trang thai cho album duoc chon
        if (mTypeChooser == EChooseImageType.SINGLE && selectedImages.size > 0) {
            // In single mode the pick is marked again by fileName in the new album. An image with
            // a null name never counts as picked.
            data?.images?.forEach {
                it?.let {
                    it.selected =
                        it.fileName != null && it.fileName == selectedImages[0]?.fileName
                }
            }
        }
        // The grid takes the new album's list object.
        rvMultiImage.adapter.setItems(data?.images)
    }

    private fun onClickImage(data: FileModel, position: Int) {
        //Neu la che do chon 1 thi se thuc hien remove tat ca cac anh trong danh sach
        if (mTypeChooser == EChooseImageType.MULTIPLE) {
            // An orderNumber above 0 means the image is already picked. The tap removes it and
            // renumbers the rest from 1, so picks A=1, B=2, C=3 become A=1, C=2 once B is removed.
            // orderNumber must not be null.
            if (data.orderNumber!! > 0) {
                data.orderNumber = -1
                data.selected = false
                selectedImages.remove(data)
                var orderNumber = 0
                selectedImages.forEach {
                    if (it != null && it.fileType == EFileType.IMAGE.code) {
                        it.orderNumber = ++orderNumber
                    }
                }
                // A full refresh is needed because any remaining pick's number may have changed.
                rvMultiImage.notifyDataSetChanged()
            } else {
                // At most 40 images can be picked; the toast text takes the same limit.
                if (selectedImages.size >= 40) {
                    MisaToast(
                        requireContext(), String.format(
                            getString(R.string.add_image_exceed), 40
                        ), Toast.LENGTH_SHORT
                    ).show()
                } else {
                    selectedImages.add(data)
                    // The count runs after the add and covers image picks with orderNumber above
                    // -1. With two picks numbered 1 and 2, an image at -1 is not counted, so the
                    // count is 2 and the image gets 3.
                    val index =
                        selectedImages.count { it != null && it.fileType == EFileType.IMAGE.code && it.orderNumber!! > -1 }
                    data.orderNumber = index + 1
                    data.selected = true
                    // Only the tapped cell is redrawn, because the other numbers stay the same.
                    rvMultiImage.adapter.notifyItemChanged(position)
                }
            }
        } else {
            // Single mode clears every mark in the current grid and keeps only the tapped image as
            // the one pick.
            selectedImages.clear()
            rvMultiImage.adapter.items?.forEach {
                it?.selected = false
            }
            data.selected = true
            selectedImages.add(data)
            rvMultiImage.adapter.notifyDataSetChanged()
        }

        setVisibleButtonDone()
        // After any image tap the camera button is hidden and stays hidden.
        setVisibleButtonCapture()
    }

    private fun setVisibleButtonCapture() {
        requireView().findViewById<AppCompatImageView>(R.id.ivCamera).visibility = View.GONE
    }

    /**
     * Ham lay tat ca cac anh tren dien thoai
     */
    fun getAllImage() {
        val data: MutableList<FileModel?> = ArrayList<FileModel?>()
        //Khai bao cac cot
        val cols = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DISPLAY_NAME
        )

        // Sap xep anh theo thu tu moi nhat -> cu nhat
        val sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC"
        //Lay cursor
        val cursor = requireActivity().contentResolver
            .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, null, null, sortOrder)

        //Quet tren cursor va lay cac file anh Add vao list ket qua
        while (cursor != null && cursor.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
            // A preselected image is matched by path and its object is reused, so its selection
            // and orderNumber carry over. Only its mime type and bucket are refreshed.
            val fileModel = selectedImages.firstOrNull {
                it?.path == path
            }
            if (fileModel != null) {
                fileModel.apply {
                    fileMimeType = FileMimeTypeEnum.IMAGE
                    bucketName =
                        cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
                }
                data.add(fileModel)
                continue
            }
            val newFileModel = FileModel(
                fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME))
            )
            // New entries get the image file type, so the numbering loops count them once they are
            // picked.
            newFileModel.fileType = EFileType.IMAGE.code
            newFileModel.path = path
            data.add(newFileModel)
        }

        //Group anh theo album
        cursor?.close()
        // Images are grouped by bucket name; images with a null bucket form their own album.
        albumModels = data.groupBy {
            it?.bucketName
        }.map {
            AlbumModel(it.key, it.value as ArrayList<FileModel>?, it.value.size)
        } as ArrayList<AlbumModel>

        if (albumModels!!.size > 1) {
            albumModels?.sortWith(AlbumCountDescendingComparator())
        }
        // With no images the list is empty, selectedAlbum stays null and the grid gets null items.
        selectedAlbum = albumModels?.firstOrNull()
        selectedAlbum?.selected = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 300 with RESULT_OK is handled, and only when a capture file was
        // created.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            if (imageFile != null) {
                // The media-scanner broadcast adds the new photo to MediaStore so that later
                // gallery queries list it.
                this.requireActivity().sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(imageFile)
                    )
                )
                val fileModel = FileModel()
                fileModel.path = imageFile?.absolutePath
                // The photo is numbered after the current picks: with 2 picks it gets 3.
                fileModel.orderNumber = selectedImages.size + 1
                // The photo goes to the top of the current grid list and is picked right away.
                rvMultiImage.items?.add(0, fileModel)
                selectedImages.add(fileModel)
                rvMultiImage.notifyDataSetChanged()
                setVisibleButtonDone()
            }

        }
    }

    fun onClickDone() {
        // With nothing picked the sheet closes without calling the consumer.
        if (selectedImages.isNotEmpty()) {
            doneConsumer?.invoke(selectedImages)
        }
        dismiss()
    }

    /**
     * Returns this, so it can be chained after newInstance.
     */
    fun setDoneConsumer(doneConsumer: ((ArrayList<FileModel?>) -> Unit)?): ChooseImageDialogFragment {
        this.doneConsumer = doneConsumer
        return this
    }

    fun setVisibleButtonDone() {
        // The Done icon is enabled and tinted black only while at least one image is picked;
        // otherwise it is disabled and grey.
        requireView().findViewById<CustomToolbar>(R.id.hvChooseImage)
            .findViewById<AppCompatImageView>(R.id.ivRight).isEnabled =
            selectedImages.size > 0
        requireView().findViewById<CustomToolbar>(R.id.hvChooseImage)
            .findViewById<AppCompatImageView>(R.id.ivRight).setColorFilter(
            ContextCompat.getColor(
                requireContext(), if (selectedImages.size == 0) {
                    R.color.textGray
                } else {
                    R.color.textBlack
                }
            )
        )
    }

}
