/*
 * Lets the user fill a "before" and an "after" progress photo slot from the camera or the gallery,
 * crop each picture, show it, save a dated record of it in the database, and share a rendered
 * image of the comparison layout. AddPhotoClick checks the storage permission and copies tag into
 * CHOOSEFLAG, then imagesPickerShow opens a dialog that starts a camera or gallery activity.
 * onActivityResult routes each result to the cropper, and the crop result fills one slot. The
 * shared state is tempFileUri, tag, CHOOSEFLAG and the PERMISSION flag; sharePhoto follows the
 * same permission gate before building and sending the image file.
 */
package com.fenraria.thirtydayabchallengefree.Fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

import com.aigestudio.wheelpicker.WheelPicker
import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.R
import com.fenraria.thirtydayabchallengefree.database.DatabaseHelper
import com.fenraria.thirtydayabchallengefree.model.ImageUpload
import com.fenraria.thirtydayabchallengefree.utility.Config
import com.fenraria.thirtydayabchallengefree.utility.HiddenActivity
import com.fenraria.thirtydayabchallengefree.utility.ImageHelper
import com.fenraria.thirtydayabchallengefree.utility.RoundRectCornerImageView
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.theartofdev.edmodo.cropper.CropImage

import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// Members used here but declared elsewhere in this class:
//   private fun store(bm: Bitmap): File
//   private fun drawToBitmap(layout: View): Bitmap
//   fun sharePicSocialFirebase()
class FragmentProgress : Fragment(), SeekBar.OnSeekBarChangeListener,
    OnChartValueSelectedListener, View.OnClickListener, WheelPicker.OnItemSelectedListener {

    lateinit var config: Config
    lateinit var db: DatabaseHelper
    lateinit var img_before: ImageView
    lateinit var img_after: ImageView
    lateinit var lin_before_noimg: LinearLayout
    lateinit var lin_after_noimg: LinearLayout
    lateinit var txt_save_to_photo: TextView
    lateinit var txt_share: TextView
    /**
     * Set to true when a cropped image lands in the before slot and never set back to false here;
     * together with isPhotoBChoose it decides whether the save and share actions are shown.
     */
    private var isPhotoAChoose = false
    /**
     * Holds the camera's output target while the camera runs, then the cropped file's URI once the
     * crop returns.
     */
    private var tempFileUri: Uri? = null
    private lateinit var uriImageBefore: Uri
    private lateinit var uriImageAfter: Uri
    private var isPhotoBChoose = false
    /**
     * Snapshot of tag taken when the picker opens; 1 marks the before slot, and onActivityResult
     * reads it to set isBeforeImage.
     */
    private var CHOOSEFLAG: Int = 0
    /**
     * Goes false only after the user denies the permission and the rationale is no longer offered;
     * only then do the photo and share paths show the settings dialog instead of relying on the
     * system prompt.
     */
    private var PERMISSION = true
    /**
     * Request codes for startActivityForResult; SELECT_PHOTO shares the value 0 with the
     * permission request, but those results arrive through different callbacks.
     */
    private val TAKE_PHOTO = 1
    private val SELECT_PHOTO = 0
    private var tag = 0
    private var isBeforeImage = false




    /**
     * Entry point for adding a photo: it opens the picker only when the permission is already
     * granted, otherwise the user must tap again after granting it.
     */
    fun AddPhotoClick() {
        if (checkPermission()) {
            CHOOSEFLAG = tag
            imagesPickerShow()
        } else {
            // On a first or soft denial nothing more happens here, because checkPermission has
            // already raised the system prompt.
            if (!PERMISSION) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage("Allow permission to access photos, media, and files on your device")
                builder.setNeutralButton("OK") { dialogInterface, i ->
                    val intent =
                        Intent()
                    // Opens this app's system details screen so the user can grant the storage
                    // permission by hand.
                    intent.action =
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri =
                        Uri.fromParts("package", activity!!.packageName, null)
                    intent.setData(uri)
                    activity!!.startActivity(intent)
                }
                builder.create().show()
            }
        }
    }



    /**
     * Returns true at once if WRITE_EXTERNAL_STORAGE is granted; otherwise it starts the
     * asynchronous request with code 0 and returns false, and the answer arrives in
     * onRequestPermissionsResult.
     */
    fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this.activity!!,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
            return false
        }
        return true
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 0) {
            // Reads only index 0 because exactly one permission is requested under code 0.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // After a denial, a false rationale means the user chose not to be asked again, so
                // later taps go to the settings dialog.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ) {
                    PERMISSION = false
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e("onActivityResult", "onActivityResult")
        // Cancelled or failed activities are ignored, so tempFileUri keeps its earlier value.
        if (resultCode == Activity.RESULT_OK) {
            Log.e("onActivityResult1", requestCode.toString() + "")
            if (requestCode == SELECT_PHOTO) {
                if (CHOOSEFLAG == 1) {
                    isBeforeImage = true
                } else {
                    isBeforeImage = false
                }
                // The gallery returns the chosen picture's content URI in the result intent.
                this.cropImage(data!!.data!!)
            } else if (requestCode == TAKE_PHOTO) {
                if (CHOOSEFLAG == 1) {
                    isBeforeImage = true
                } else {
                    isBeforeImage = false
                }
                // The camera wrote to the EXTRA_OUTPUT target, so the stored tempFileUri is
                // cropped instead of data.
                this.cropImage(tempFileUri!!)
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                Log.e("CROP_IMAGE_ACTIVITY_REQUEST_CODE", "" + CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
                val result = CropImage.getActivityResult(data!!)
                // The cropped file replaces the camera target as tempFileUri, and the before and
                // after URIs are taken from it below.
                tempFileUri = result.uri
                val mBitmap: Bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, tempFileUri)
                ImageHelper.getRoundedCornerBitmap(mBitmap, 15)

                // tag 1 fills the before slot; any other value fills the after slot.
                if (tag == 1) {
                    lin_before_noimg.visibility = View.GONE

                    Glide.with(activity!!).load(mBitmap).into(img_before)
                    val image_url: String = result.getUri().toString()
                    // Each cropped image is saved as an ImageUpload holding the crop URI string
                    // and the date from config, so every crop adds one row.
                    val current_date = config.getCurrentDate(activity!!)
                    val img = ImageUpload(image_url, current_date!!)
                    db.addImage(img)
                    uriImageBefore = tempFileUri!!
                    isPhotoAChoose = true
                } else {
                    lin_after_noimg.visibility = View.GONE
                    Glide.with(activity!!).load(mBitmap).into(img_after)
                    val image_url: String = result.getUri().toString()
                    val current_date = config.getCurrentDate(activity!!)
                    val img = ImageUpload(image_url, current_date!!)
                    db.addImage(img)
                    uriImageAfter = tempFileUri!!
                    isPhotoBChoose = true
                }


                // Save and share appear as soon as either slot holds a photo.
                if (isPhotoAChoose || isPhotoBChoose) {
                    txt_save_to_photo.visibility = View.VISIBLE
                    txt_share.visibility = View.VISIBLE
                }
            }
        }
    }

    // Method to handle crop image

    private fun cropImage(sourceUri: Uri) {
        // Started with this fragment as the target, so the crop result comes back to this
        // fragment's onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(sourceUri).start(activity!!, this)
    }
    
    @SuppressLint("NewApi")
    private fun imagesPickerShow() {
        // Builds the camera or gallery chooser from pickup_image_dialog; each option starts its
        // activity and then closes the dialog.
        val mDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(activity!!)
        // get the layout inflater
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // inflate and adding layout to the view
        @SuppressLint("InflateParams") val dialogLayout = inflater.inflate(R.layout.pickup_image_dialog, null)
        mDialogBuilder.setView(dialogLayout)
        val cam = dialogLayout.findViewById<View>(R.id.tv_addcamera)
        val gal = dialogLayout.findViewById<View>(R.id.tv_addgallery)
        // showing the alert dialog
        val alertDialog = mDialogBuilder.show()
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        cam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                gettingPicFromCamara()
                alertDialog.dismiss()
            }
        })
        gal.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                gettingPicFromGallery()
                alertDialog.dismiss()
            }
        })
    }

    // Method to take image from camara
    private fun gettingPicFromCamara() {
        val sdk = Build.VERSION.SDK_INT
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Asks camera apps that honour this extra to open in landscape.
        takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)

        val file = createImageFile()
        // Makes sure the folder exists before the camera app writes to it.
        file.parentFile.mkdirs()
        if (sdk >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(activity!!, "com.fenraria.thirtydayabchallengefree.fileprovider", file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        } else {
            tempFileUri = Uri.fromFile(file)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        }
        startActivityForResult(takePictureIntent, TAKE_PHOTO)
    }

    // Method to take image from gallery
    private fun gettingPicFromGallery() {
        val intent: Intent
        // From KitKat on, the document picker is used and a persistable grant is requested so the
        // URI can still be read after the picker closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getBooleanExtra(HiddenActivity.ALLOW_MULTIPLE_IMAGES, false))
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        } else {
            intent = Intent(Intent.ACTION_GET_CONTENT)

        }

        // Limits the choice to images stored on the device, with read access granted to the
        // returned URI.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_PHOTO)
    }

    // Method to create image file for storing image
    private fun createImageFile(): File {
        // The timestamp has one-second resolution, so two captures in the same second get the same
        // compare_<stamp>.jpg name and the second one overwrites the first.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = "compare_$timeStamp.jpg"

        // Files go in a folder named after R.string.app_name at the root of external storage.
        val path = Environment.getExternalStorageDirectory().absolutePath + "/" + getString(R.string.app_name)
        val dir = File(path)

        if (!dir.exists()) {
            dir.mkdirs()
        }

        return File(path, fileName)

    }

    /**
     * Loads the picture behind uri, rounds its corners with radius 30 into ivPic1, shows the
     * ribbon and hides the add-photo panel, and relabels the buttons to share and change photo;
     * getBitmap can throw IOException.
     */
    @Throws(IOException::class)
    fun setPictureInImageView(uri: Uri) {
        val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(activity!!.contentResolver, uri)
        val roundedCornerBitmap = ImageHelper.getRoundedCornerBitmap(bitmap, 30)
        Glide.with(activity!!).load(roundedCornerBitmap).into(requireView().findViewById<RoundRectCornerImageView>(R.id.ivPic1))
        requireView().findViewById<CircleImageView>(R.id.ivPic).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linear_ribbon).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linear_addpic).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btnAddPhoto).text = this.resources.getString(R.string.share)
        requireView().findViewById<Button>(R.id.btnCancel).text = this.resources.getString(R.string.change_photo)
    }



    /**
     * Sharing uses the same permission gate as adding a photo; once it is granted,
     * sharePicSocialFirebase runs first, then lin_photo_Share is drawn to a bitmap, stored as a
     * file and passed to shareImage.
     */
    fun sharePhoto(){

        if (checkPermission()) {
            sharePicSocialFirebase()
            val lg = requireView().findViewById<LinearLayout>(R.id.lin_photo_Share)
            shareImage(store(drawToBitmap(lg)))


        } else {
            // Same settings fallback as in AddPhotoClick, shown only after a permanent denial.
            if (!PERMISSION) {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage("Allow permission to access photos, media, and files on your device")
                builder.setNeutralButton("OK") { dialogInterface, i ->
                    val intent =
                        Intent()
                    intent.action =
                        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri: Uri =
                        Uri.fromParts("package", activity!!.packageName, null)
                    intent.setData(uri)
                    activity!!.startActivity(intent)
                }
                builder.create().show()
            }
        }

    }
    /*** Share the image using external applications */
    @SuppressLint("WrongConstant")
    fun shareImage(file: File) {

        // The authority is the package name plus ".fileprovider", which for this package matches
        // the camera path's hard-coded authority.
        val uri = FileProvider.getUriForFile(
            activity!!,
                activity!!.packageName + ".fileprovider",
                file
            )

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "image/*"
        try {
            shareIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // Do not allow multiple images
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                shareIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
            shareIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // EXTRA_STREAM carries the content URI, and the read grant added above lets the
            // receiving app open it.
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Shows a chooser titled "Share Screenshot"; if no activity can handle it, the catch
            // shows a short "No App Available" toast.
            startActivity(Intent.createChooser(shareIntent, "Share Screenshot"))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity!!, "No App Available", Toast.LENGTH_SHORT).show()
        }

    }


}
