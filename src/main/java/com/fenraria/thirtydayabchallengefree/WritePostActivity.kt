/*
 * Screen where a signed-in user writes a community post with a description, one category, optional
 * hashtags and one cropped photo, then publishes it to Firebase. Photo selection runs from a
 * permission check through a camera-or-gallery chooser into the crop screen. The crop screen's
 * result URI is kept in selectedImage and previewed. Publishing validates the form, uploads the
 * photo bytes to Firebase Storage and fetches the download URL, and only then writes a Firestore
 * document in the Post collection. Fields such as selected_cate, selectedImage, urlImageAfter and
 * tempFileUri carry state between these callbacks, and a successful write returns RESULT_OK with a
 * refresh flag and closes the screen.
 */
package com.fenraria.thirtydayabchallengefree

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.fenraria.thirtydayabchallengefree.adapter.CategoryAdapter1
import com.fenraria.thirtydayabchallengefree.adapter.HashTagAdapter1
import com.fenraria.thirtydayabchallengefree.model.community.Category
import com.fenraria.thirtydayabchallengefree.model.community.HashTag
import com.fenraria.thirtydayabchallengefree.model.community.WritePost
import com.fenraria.thirtydayabchallengefree.utility.HiddenActivity
import com.fenraria.thirtydayabchallengefree.utility.Prefs
import com.fenraria.thirtydayabchallengefree.utility.ProgressDialogHelper
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.r0adkll.slidr.Slidr
import com.r0adkll.slidr.model.SlidrConfig
import com.r0adkll.slidr.model.SlidrListener
import com.obnedor.flattummy.community.listener.WritePostListener
import com.theartofdev.edmodo.cropper.CropImage

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements WritePostListener, whose getWritePostResponse is only forwarded to its default here;
 * the screen's real work runs through the listeners and activity results set up in init().
 */
class WritePostActivity : AppCompatActivity(), WritePostListener {


    lateinit var pref: Prefs
    lateinit var txt_publish: TextView
    lateinit var edt_postDes: EditText
    lateinit var imbtnBack_Write: ImageButton
    lateinit var img_postsend: ImageView
    lateinit var ll_Write_category: LinearLayout
    lateinit var img_post: ImageView
    lateinit var rv_hashtag: RecyclerView
    lateinit var txt_categoryName: TextView
    lateinit var lin_postImage: LinearLayout
    /**
     * The location the camera is asked to write its photo to. It is set in gettingPicFromCamara
     * before the camera starts and read back in onActivityResult.
     */
    var tempFileUri: Uri? = null
    lateinit var progressDialogHelper: ProgressDialogHelper
    /**
     * Holds the chosen category's name, not its id. It stays empty until a row in the category
     * sheet is tapped, and isValid refuses to publish while it is blank.
     */
    var selected_cate = ""
    /**
     * String form of the cropped image URI from the crop screen. uploadImage parses it back into a
     * Uri to decode the bitmap, and isValid treats empty as no photo.
     */
    var selectedImage = ""
    /**
     * Firebase Storage download URL of the uploaded photo. It is set just before writePostData
     * runs, which dereferences it with !!.
     */
    var urlImageAfter: String? = null
    var hashAdapter: HashTagAdapter1? = null
    var categoryListAdapter: CategoryAdapter1? = null
    lateinit var lin_Hash: LinearLayout
    lateinit var lin_Category: LinearLayout
    lateinit var img_hashtag: ImageView
    lateinit var txt_SetHashtag: TextView
    lateinit var img_openHash: ImageView
    lateinit var img_CategoryClose: ImageView
    lateinit var rv_Category: RecyclerView
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<LinearLayout>
    private lateinit var bottomSheetBehaviorCate: BottomSheetBehavior<LinearLayout>
    var mFirebaseAnalytics: FirebaseAnalytics? = null


    /**
     * Stays true until the user denies storage access with no rationale left to show. Once false,
     * AddPhotoClick also offers a way to this app's settings page.
     */
    var PERMISSION = true
    /**
     * Request codes for the gallery and camera intents. onActivityResult tells results apart by
     * these and by CropImage's own request code, so they must differ from it.
     */
    val SELECT_PHOTO = 100
    val TAKE_PHOTO = 101
    /**
     * Replaced with a fresh list by showHashtagList each time the hashtag sheet expands.
     */
    var hashTagList = ArrayList<HashTag>()
    /**
     * Filled once by addCategory during init; every category adapter is built over this same list.
     */
    var arrPostCategory = ArrayList<Category>()
    override fun getWritePostResponse(arrayWritePost: ArrayList<WritePost>) {
        super.getWritePostResponse(arrayWritePost)
    }


    /**
     * Recreates the fixed list of fourteen tags and a fresh adapter, and runs on every expansion
     * of the hashtag sheet. A tap appends the tag plus a space to txt_SetHashtag, so tapping #fit
     * then #squat gives "#fit #squat ". Tags are not de-duplicated, so tapping one twice adds it
     * twice. That text is what writePostData stores as Hashtag.
     */
    fun showHashtagList() {
        hashTagList = ArrayList()

        val hashTag1 = HashTag()
        hashTag1.hashtag_data = "#fitness"
        hashTagList.add(hashTag1)
        val hashTag2 = HashTag()
        hashTag2.hashtag_data = "#workout"
        hashTagList.add(hashTag2)
        val hashTag3 = HashTag()
        hashTag3.hashtag_data = "#fit"
        hashTagList.add(hashTag3)

        val hashTag4 = HashTag()
        hashTag4.hashtag_data = "#fitnessmotivation"
        hashTagList.add(hashTag4)

        val hashTag5 = HashTag()
        hashTag5.hashtag_data = "#personaltrainer"
        hashTagList.add(hashTag5)

        val hashTag6 = HashTag()
        hashTag6.hashtag_data = "#exercise"
        hashTagList.add(hashTag6)

        val hashTag7 = HashTag()
        hashTag7.hashtag_data = "#weightloss"
        hashTagList.add(hashTag7)

        val hashTag8 = HashTag()
        hashTag8.hashtag_data = "#fitnessgirl"
        hashTagList.add(hashTag8)
        val hashTag9 = HashTag()
        hashTag9.hashtag_data = "#workoutmotivation"
        hashTagList.add(hashTag9)
        val hashTag10 = HashTag()
        hashTag10.hashtag_data = "#nutrition"
        hashTagList.add(hashTag10)
        val hashTag11 = HashTag()
        hashTag11.hashtag_data = "#homeworkout"
        hashTagList.add(hashTag11)
        val hashTag12 = HashTag()
        hashTag12.hashtag_data = "#homeworkouts"
        hashTagList.add(hashTag12)
        val hashTag13 = HashTag()
        hashTag13.hashtag_data = "#fitnessjourney"
        hashTagList.add(hashTag13)
        val hashTag14 = HashTag()
        hashTag14.hashtag_data = "#squat"
        hashTagList.add(hashTag14)
        hashAdapter = HashTagAdapter1(hashTagList, this,
                object : HashTagAdapter1.OnItemClickListener {
                    override fun onItemClick(hashTag: HashTag, position: Int) {
                        txt_SetHashtag.visibility = View.VISIBLE
                        if (txt_SetHashtag.text.toString().isNotEmpty()) {
                            txt_SetHashtag.text = txt_SetHashtag.text.toString() +(hashTag.hashtag_data + " ")
                        } else {
                            txt_SetHashtag.text = hashTag.hashtag_data + " "
                        }
                    }
                })
        rv_hashtag.adapter = hashAdapter

    }

    /**
     * Appends six categories with ids "1" to "6". A second call would append a second copy, so it
     * runs once, from init.
     */
    fun addCategory() {
        var category = Category("1", "All", false)
        arrPostCategory.add(category)

        category = Category("2", "Information", false)
        arrPostCategory.add(category)

        category = Category("3", "Technical", false)
        arrPostCategory.add(category)

        category = Category("4", "Medical", false)
        arrPostCategory.add(category)

        category = Category("5", "Business", false)
        arrPostCategory.add(category)

        category = Category("6", "Fitness", false)
        arrPostCategory.add(category)
    }


    /**
     * Builds a new category adapter, given the current selected_cate, each time the category sheet
     * expands. A tap stores the category's name, for example "Fitness" rather than "6", and shows
     * it in txt_categoryName. Any exception while building the adapter is caught and dropped,
     * leaving the list as it was.
     */
    fun setCategoryList() {
        try {
            categoryListAdapter = CategoryAdapter1(arrPostCategory, this, selected_cate, object :
                    CategoryAdapter1.OnItemClickListener {
                override fun onItemClick(category: Category, position: Int) {
                    selected_cate = category.name
                    Log.e("selected_cate", selected_cate)
                    txt_categoryName.text = selected_cate
                }
            })
            rv_Category.adapter = categoryListAdapter
        } catch (e: Exception) {

        }

    }


    @SuppressLint("SwitchIntDef")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_write_post1)
        // Runs right after setContentView, so the swipe gesture is attached to the screen's own
        // layout.
        SwipeBackGestureNavigation()

        // init() assigns every lateinit view field, so it must run before anything touches the
        // views.
        init()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        progressDialogHelper = ProgressDialogHelper(this)
        // The safe call gives null on a fresh start, when there is no saved bundle. Restoring
        // here, in onCreate, makes the URI available before a pending camera result is delivered.
        tempFileUri = savedInstanceState?.getParcelable("tempFileUri")

    }

    // The camera app may be in front while this screen is destroyed and recreated; its photo is
    // read back through tempFileUri.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("tempFileUri", tempFileUri)
    }

    /**
     * Binds the views, fills the category list, sets the two RecyclerView layouts and wires the
     * bottom sheets and buttons. Both sheets fill their lists lazily: the hashtag and category
     * adapters are only created when a sheet reaches STATE_EXPANDED.
     */
    @SuppressLint("SimpleDateFormat")
    fun init() {
        ll_Write_category = findViewById(R.id.ll_Write_category)
        img_post = findViewById(R.id.img_post)
        lin_postImage = findViewById(R.id.lin_postImage)
        edt_postDes = findViewById(R.id.edt_postDes)
        txt_publish = findViewById(R.id.txt_publish)
        imbtnBack_Write = findViewById(R.id.imbtnBack_Write)
        rv_hashtag = findViewById(R.id.rv_hashtag)
        lin_Hash = findViewById(R.id.lin_Hash)
        lin_Category = findViewById(R.id.lin_Category)
        txt_SetHashtag = findViewById(R.id.txt_SetHashtag)
        img_openHash = findViewById(R.id.img_openHash)
        rv_Category = findViewById(R.id.rv_Category)
        img_CategoryClose = findViewById(R.id.img_CategoryClose)
        img_hashtag = findViewById(R.id.img_hashtag)
        img_postsend = findViewById(R.id.img_postsend)
        txt_categoryName = findViewById(R.id.txt_categoryName)
        pref = Prefs(this)
        addCategory()
        initHashTagReplyRecyclerview()
        initCategoryRecyclerview()

        // BottomSheetBehavior.from throws IllegalArgumentException unless lin_Hash sits in a
        // CoordinatorLayout with a BottomSheetBehavior attached. The same holds for lin_Category
        // below.
        bottomSheetBehavior = BottomSheetBehavior.from(lin_Hash)
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only the expanded state rebuilds the list; collapsing or dragging leaves the
                // adapter alone.
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        showHashtagList()

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        bottomSheetBehaviorCate = BottomSheetBehavior.from(lin_Category)
        bottomSheetBehaviorCate.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            @SuppressLint("SwitchIntDef")
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        setCategoryList()

                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        // img_hashtag and img_CategoryClose only collapse their sheet. img_openHash and
        // ll_Write_category below toggle between expanded and collapsed.
        img_hashtag.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

            }
        })
        img_CategoryClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bottomSheetBehaviorCate.state = BottomSheetBehavior.STATE_COLLAPSED

            }
        })
        img_openHash.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Any state other than expanded, whether collapsed, hidden or mid-drag, counts as
                // closed and expands the sheet.
                if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                } else {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                }
            }
        })
        ll_Write_category.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (bottomSheetBehaviorCate.state != BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehaviorCate.state = BottomSheetBehavior.STATE_EXPANDED

                } else {
                    bottomSheetBehaviorCate.state = BottomSheetBehavior.STATE_COLLAPSED

                }
            }
        })

        lin_postImage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AddPhotoClick()
            }
        })

        // Nothing is uploaded unless isValid passes. uploadImage then chains the Storage upload,
        // the URL request and the Firestore write.
        txt_publish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isValid()) {
                    uploadImage()

                }
            }
        })
        imbtnBack_Write.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

    }


    /**
     * Lays the hashtag chips out two per row.
     */
    private fun initHashTagReplyRecyclerview() {

        rv_hashtag.setHasFixedSize(true)
        val layoutManager = GridLayoutManager(this, 2)
        rv_hashtag.layoutManager = layoutManager

    }

    /**
     * Vertical category list. Nested scrolling is turned off, so its scrolls are not dispatched to
     * the enclosing bottom sheet as nested scroll events.
     */
    private fun initCategoryRecyclerview() {

        rv_Category.setHasFixedSize(true)
        rv_Category.isNestedScrollingEnabled = false
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_Category.layoutManager = layoutManager

    }


    /**
     * Passing 0, 0 removes the transition animation when the screen is paused, whether it is being
     * covered or closed.
     */
    override fun onPause() {
        super.onPause()
        overridePendingTransition(0, 0)
    }

    /**
     * Takes a View so it has the shape of a click handler; it goes through the normal back path.
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }


    private fun showPopup(view: View) {
        val popup = PopupMenu(this@WritePostActivity, view)
        popup.inflate(R.menu.header_menu)
        popup.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item ->
            selected_cate = item!!.title.toString()
            when (item.itemId) {
                R.id.txt_All -> {
                    selected_cate = item.title.toString()
                    Toast.makeText(this@WritePostActivity, item.title, Toast.LENGTH_SHORT).show()
                }
                R.id.txt_Business -> {
                    Toast.makeText(this@WritePostActivity, item.title, Toast.LENGTH_SHORT).show()
                }
            }
            true
        })
        popup.show()
    }


    /**
     * Checks fields in a fixed order and reports only the first gap. A description of only spaces
     * trims to empty and shows "Add description", even if category and photo are missing too.
     */
    private fun isValid(): Boolean {
        val description = edt_postDes.text.toString()
        if (description.trim().isEmpty()) {
            validationError("Add description")
            return false
        } else if (selected_cate.trim().isEmpty()) {
            validationError("Select category")
            return false
        } else if (selectedImage.isEmpty()) {
            // uploadImage() reads the picked image, so publishing needs one.
            validationError("Add a photo")
            return false
        }
        return true
    }

    /**
     * Shows the message in a plain dialog whose OK button only dismisses it; the form keeps what
     * was entered.
     */
    fun validationError(message: String) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    @SuppressLint("SimpleDateFormat")
    private fun writePostData() {

        Log.e("urlImageAfter!!", urlImageAfter!!)
        Log.e("pref.username!!", pref.username)

        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val uid = user!!.uid
        val data = HashMap<String, String>()
        data["Category"] = selected_cate
        // An empty selection is stored as an empty string, so every post gets a Hashtag field.
        if (txt_SetHashtag.text.toString().isNotEmpty()) {
            data["Hashtag"] = txt_SetHashtag.text.toString()
        } else {
            data["Hashtag"] = ""
        }
        data["CommentsCount"] = "0"
        // Gives an ISO-style stamp with milliseconds and an RFC 822 offset, such as
        // "...T14:05:09.123+0000", taken when the post is written, not when the screen opened.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        data["Created Date"] = dateFormat.format(Calendar.getInstance().time)
        // UserName, ProfilePic and Gender are read from the saved Prefs values at the moment of
        // writing.
        data["UserName"] = pref.username
        data["authorId"] = uid
        data["description"] = edt_postDes.text.toString()
        data["imageTitle"] = urlImageAfter!!
        data["likesCount"] = "0"
        data["ProfilePic"] = pref.profileImageUrl
        Log.e("WritePost", pref.gender)
        data["Gender"] = pref.gender

        // Add a new document with a generated ID
        val db = FirebaseFirestore.getInstance()
        db.collection("Post").document()
                .set(data).addOnCompleteListener(object : OnCompleteListener<Void> {
                    override fun onComplete(task: Task<Void>) {
                        if (task.isSuccessful) {
                            val returnIntent = Intent()
                            returnIntent.putExtra("result", "refresh")
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        }
                    }
                })
    }


    /**
     * Decodes the cropped image, re-encodes it as JPEG at quality 100 and uploads the bytes under
     * images/, named from the user id and a timestamp. The upload task is chained to a
     * download-URL request. Only when both steps succeed does it store the URL and call
     * writePostData. The progress dialog is shown first and dismissed on either outcome; a failure
     * is only logged.
     */
    @SuppressLint("SimpleDateFormat")
    private fun uploadImage() {
        if (!progressDialogHelper.isShowing) {
            progressDialogHelper.show()
        }
        val dateFormat = SimpleDateFormat("dd-MMMM-yyyy-hh:mm:ss", Locale.US)
        val strDate = dateFormat.format(Date())
        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val uid = user!!.uid
        val storage = FirebaseStorage.getInstance()
        // The object name joins the user id and the formatted time with '&'.
        val storageRef = storage.reference.child("images").child(uid + "&" + strDate + ".png")
        // getBitmap decodes the whole image into memory on the calling thread, which here is the
        // main thread.
        val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(selectedImage))
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        val task = storageRef.putBytes(data)
        // If the upload failed, rethrowing its exception makes the chained task fail. onComplete
        // below then takes the failure branch instead of receiving a URL.
        task.continueWithTask(object : Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
            override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
                if (!task.isSuccessful) {
                    task.exception?.let {
                        throw it
                    }
                }
                // Returning the downloadUrl task means the chain completes only once the URL has
                // been fetched.
                return storageRef.downloadUrl
            }
        }).addOnCompleteListener(object : OnCompleteListener<Uri> {
            override fun onComplete(task: Task<Uri>) {
                if (task.isSuccessful) {
                    if (progressDialogHelper.isShowing) {
                        progressDialogHelper.dismiss()
                    }
                    // task.result is the URI produced by storageRef.downloadUrl.
                    val downloadUri = task.result
                    urlImageAfter = downloadUri.toString()
                    Log.v("url", "$downloadUri")
                    writePostData()
                } else {
                    if (progressDialogHelper.isShowing) {
                        progressDialogHelper.dismiss()
                    }
                    Log.e("Exception", "${task.exception}")
                    if (progressDialogHelper.isShowing) {
                        progressDialogHelper.dismiss()
                    }
                }
            }
        })
    }


    @SuppressLint("SimpleDateFormat")
    private fun sucessImageUpload() {


        val mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser
        val uid = user!!.uid
        val db = FirebaseFirestore.getInstance()
        db.collection("Post").document()
                .get().addOnSuccessListener { documentSnapshot ->
                    if (documentSnapshot.exists()) {

                        val data = hashMapOf(
                                "imageTitle" to urlImageAfter
                        )
                        db.collection("Post").document().set(data, SetOptions.merge())
                        Log.d("TAG", data.toString())
                        progressDialogHelper.dismiss()
                    }
                }
                .addOnFailureListener { e ->
                    Log.v("firestore", "Error adding document", e)
                    if (progressDialogHelper.isShowing) {
                        progressDialogHelper.dismiss()
                    }
                }

    }


    /**
     * Hands a picked or captured photo to the crop screen, then takes the crop screen's result.
     * Results other than RESULT_OK are ignored, so the form keeps any earlier photo.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PHOTO) {
                // A gallery pick returns the chosen document's URI in the intent data.
                val uri = data!!.data
                cropImage(uri!!)
            } else if (requestCode == TAKE_PHOTO) {
                // The camera writes to the EXTRA_OUTPUT location, so its result intent carries no
                // data. The photo is read back through tempFileUri, which is set before the camera
                // is launched and kept in the saved instance state.
                cropImage(tempFileUri!!)

            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {
                // 203 is the request code of the crop screen
                val result = CropImage.getActivityResult(data)
                // Recording the URI here is what satisfies the photo check in isValid.
                selectedImage = result.uri.toString()
                Log.e("selectedImage", selectedImage)
                setPictureInImageView(result.uri)
            }

        }
    }

    /**
     * Shows the cropped photo and hides the add-photo area, which is also its click target, so no
     * further pick can be started from it. Each completed crop, from camera or gallery, also logs
     * the analytics event.
     */
    fun setPictureInImageView(uri: Uri) {

        img_postsend.visibility = View.VISIBLE
        lin_postImage.visibility = View.GONE
        Glide.with(this).load(uri).into(img_postsend)

        shareworkoutDetailFirebase()

    }

    /**
     * Logs take_workout_photo with an empty bundle. It relies on mFirebaseAnalytics, which is set
     * in onCreate.
     */
    fun shareworkoutDetailFirebase() {
        val params = Bundle()
        mFirebaseAnalytics!!.logEvent("take_workout_photo", params)
    }


    /**
     * Opens the crop library's screen for the given image. Its result comes back through
     * onActivityResult under CropImage's request code.
     */
    private fun cropImage(sourceUri: Uri) {
        CropImage.activity(sourceUri).start(this)
    }

    /**
     * Marked for API 23 because Activity.shouldShowRequestPermissionRationale exists from that
     * level. Request code 0 matches the one checkPermission uses. A denial while the rationale
     * check returns false, as it does once the user has chosen not to be asked again, clears
     * PERMISSION.
     */
    @RequiresApi(23)
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 0) {
            // Only the first result is read because exactly one permission is requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PERMISSION = false
                }
            }
            return
        }
    }

    /**
     * With storage permission it opens the camera or gallery chooser. Without it, checkPermission
     * has already started the system request, and the user must tap again after granting. Only
     * when PERMISSION is false does it also show a dialog whose OK opens this app's details page
     * in Settings.
     */
    fun AddPhotoClick() {
        if (checkPermission()) {
            imagesPickerShow()

        } else {
            if (!PERMISSION) {
                val builder = AlertDialog.Builder(this)
                builder.setMessage(
                        "Allow permission to access photos, media, and files on your device")
                builder.setNeutralButton(
                        "OK"
                ) { dialog, which ->
                    val intent = Intent()
                    intent.action =
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    // A package: URI with this app's package name tells Settings which app's
                    // details page to show.
                    val uri =
                            Uri.fromParts(
                                    "package",
                                    packageName,
                                    null
                            )
                    intent.data = uri
                    startActivity(intent)
                }
                builder.create().show()
            }
        }
    }

    /**
     * Inflates the custom chooser layout into an AlertDialog. Each option starts its intent and
     * then dismisses the dialog.
     */
    private fun imagesPickerShow() {

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.pickup_image_dialog, null)
        builder.setView(dialogView)

        val tvCamera = dialogView.findViewById<View>(R.id.tv_addcamera)
        val tvGallery = dialogView.findViewById<View>(R.id.tv_addgallery)
        val dialog = builder.show()

        // The transparent window background leaves the inflated layout's own background as the
        // only one drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        tvCamera.setOnClickListener(View.OnClickListener {
            gettingPicFromCamara()
            dialog.dismiss()
        })

        tvGallery.setOnClickListener(View.OnClickListener {
            gettingPicFromGallery()

            dialog.dismiss()
        })

    }

    /**
     * Creates a new timestamped file and asks the camera to save its full-size photo there through
     * EXTRA_OUTPUT. The URI is kept in tempFileUri for onActivityResult.
     */
    private fun gettingPicFromCamara() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra("android.intent.extra.screenOrientation", 0)
        val file = createImageFile()
        file.parentFile.mkdirs()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempFileUri = FileProvider.getUriForFile(this,
                    "com.fenraria.thirtydayabchallengefree.fileprovider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        } else {
            tempFileUri = Uri.fromFile(file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tempFileUri)
        }

        startActivityForResult(intent, TAKE_PHOTO)
    }

    /**
     * Uses ACTION_OPEN_DOCUMENT from KitKat and ACTION_GET_CONTENT before it, limited to images.
     * The chosen URI arrives under SELECT_PHOTO.
     */
    private fun gettingPicFromGallery() {

        val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE,
                        getBooleanExtra(HiddenActivity.ALLOW_MULTIPLE_IMAGES, false))
                addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
            }
        } else {
            Intent(Intent.ACTION_GET_CONTENT)
        }
        // LOCAL_ONLY asks the picker to offer only content already on the device.
        intent.putExtra("android.intent.extra.LOCAL_ONLY", true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_PHOTO)
    }


    /**
     * Returns, without creating it, a file named compare_ plus an eight-digit date, an underscore,
     * a six-digit time and .jpg. The file sits in a folder named after the app_name string at the
     * root of external storage, and the folder is created if missing. Two calls within the same
     * second give the same name.
     */
    @SuppressLint("SimpleDateFormat")
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "compare_$timeStamp.jpg"
        val fullPath =
                "${Environment.getExternalStorageDirectory().absolutePath}/${getString(R.string.app_name)}"
        val directory = File(fullPath)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        return File(fullPath, imageFileName)
    }


    /**
     * Returns whether WRITE_EXTERNAL_STORAGE is already granted. When it is not, it also starts
     * the system request with code 0 and returns false at once, before the user answers.
     */
    fun checkPermission(): Boolean {
        val flag: Boolean
        if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    0
            )
            flag = false
        } else {
            flag = true
        }
        return flag
    }


    /**
     * Attaches Slidr's swipe-to-close gesture to this screen. When the slide closes, onSlideClosed
     * calls onBackPressed and returns true, and the other listener callbacks do nothing.
     */
    fun SwipeBackGestureNavigation() {
        val config = SlidrConfig.Builder().listener(object : SlidrListener {
            override fun onSlideStateChanged(state: Int) {
            }

            override fun onSlideChange(percent: Float) {
            }

            override fun onSlideOpened() {
            }

            override fun onSlideClosed(): Boolean {
                onBackPressed()
                return true
            }

        }
        ).build()

        Slidr.attach(this, config)

    }


}
