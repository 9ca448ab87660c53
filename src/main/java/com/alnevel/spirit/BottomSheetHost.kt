/*
 * Shows a form activity that is driven by the string array passed in the "param" extra, builds its
 * input rows from downloaded field definitions, and lets the user attach a camera or gallery
 * photo. onCreate reads params, and setupViews then labels the views, registers RefreshReceiver
 * and picks a mode from params[1], params[5] and params[13]. After that it chains loadSummary,
 * bindHeader, loadRecords and buildRows through then(load(...)). Button clicks pass code arrays to
 * DataHelper, and RefreshReceiver handles broadcasts whose "code" extra equals the first entries
 * of those arrays. Those handlers mutate params, editable and the views, so later clicks and
 * uploads see the new values.
 */
package com.alnevel.spirit

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.support.v4.content.FileProvider
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import java.io.File

class BottomSheetHost : AppCompatActivity() {
    /**
     * The file the camera app is told to write into. It is set in takePhoto and deleted when a
     * camera request comes back cancelled.
     */
    private var capturefile: File? = null
    /**
     * The file in externalCacheDir named CROP_FILE_NAME, set once in setupViews. It is handed to
     * ImageUtils for both camera and gallery results, and it is the file that uploadPhoto sends.
     */
    private var outputfile: File? = null
    /**
     * At first this holds the URI given to the camera as EXTRA_OUTPUT. After a successful gallery
     * pick it holds a file URI of the picked path.
     */
    private var outputuri: Uri? = null
    /**
     * Holds the photo row built by buildRows. Each type-6 row overwrites it, so only the last such
     * row is reached by onActivityResult and uploadPhoto.
     */
    private var cameraView: CellView? = null
    /**
     * Read when buildRows creates rows and when applyResult re-enables them. Later changes do not
     * touch rows that already exist, except through applyResult.
     */
    private var editable = false
    /**
     * Downloaded values, each of the form [row id, value]. buildRows copies the first entry whose
     * id matches a row's column [0].
     */
    private var itemlist: ArrayList<Array<String>>? = null
    /**
     * Downloaded row definitions whose column layout is described in buildRows. It is null until
     * loadRecords runs.
     */
    private var fieldRows: ArrayList<Array<String>>? = null
    /**
     * Non-null exactly while a receiver is registered. setupViews creates it, and onDestroy
     * unregisters it and clears it.
     */
    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Indices 1, 2, 3, 5, 6 and 13 are read, so a shorter array throws when those reads are
     * reached. applyPending, applyResult and the 206190 broadcast all write into it in place.
     */
    lateinit var params: Array<String>

    /**
     * The "param" extra is required: the !! throws if it is missing. It must be read before
     * setupViews, which reads params throughout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0033)
        params = intent.getStringArrayExtra("param")!!
        setupViews()
    }

    /**
     * Nulling the field after unregistering keeps a second pass from unregistering the same
     * receiver twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    /**
     * Both request codes route here. Photo results are drawn into the ffffff view of cameraView
     * and marked as changed, so uploadPhoto will later send outputfile.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs before the RESULT_OK check. A cancelled photo leaves its capture file, which is
        // deleted; a cancelled pick deletes nothing.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_Camera && capturefile != null) {
            capturefile!!.delete()
        }
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_Camera -> {
                // The camera case has no data intent to read. The image is shown from outputuri
                // and outputfile, which takePhoto and setupViews prepared.
                ImageUtils.showImageFromUri(this, cameraView!!.findViewById(R.id.ffffff), outputuri, outputfile)
                cameraView!!.setUnchanged(false)
            }
            REQUEST_Image -> {
                // A pick that resolves to no file shows nothing and leaves the photo unchanged.
                val path = ImageUtils.showPickedImage(this, cameraView!!.findViewById(R.id.ffffff), data!!, outputfile) ?: return
                // From here on, outputuri points at the picked file.
                outputuri = Uri.fromFile(File(path))
                // Marking the view as changed is what lets uploadPhoto's isUnchanged() == false
                // check pass.
                cameraView!!.setUnchanged(false)
            }
        }
    }

    /**
     * A denial does nothing and shows no message. A grant resumes the action that asked for it,
     * because the request code says which one.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_Image -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage()
            }
            // requestCameraPermission asks for one or two permissions under the same code, so the
            // size of grantResults tells the cases apart. For example, with both missing the array
            // has two entries and both must be granted, while a single missing permission gives
            // one entry.
            REQUEST_Camera -> if (grantResults.isNotEmpty()) {
                if (grantResults.size == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto()
                    }
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto()
                }
            }
            else -> {
            }
        }
    }

    /**
     * On API 23 and up, pickImage runs at once if WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise it runs from onRequestPermissionsResult after a grant.
     */
    fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
            ) {
                pickImage()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_Image
                )
            }
        } else {
            pickImage()
        }
    }

    fun requestCameraPermission() {
        // Below API 23 the photo is taken without a runtime permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraPermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.CAMERA)
            val storagePermission = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Only the permissions still missing are requested. With both granted the photo starts
            // at once, and in every other case takePhoto runs later from
            // onRequestPermissionsResult.
            if (cameraPermission == PackageManager.PERMISSION_GRANTED
                && storagePermission == PackageManager.PERMISSION_GRANTED
            ) {
                takePhoto()
            } else if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_Camera
                )
            } else if (storagePermission == PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_Camera)
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_Camera
                )
            }
        } else {
            takePhoto()
        }
    }

    // CellView's photo sheet: the first option takes a photo, the second picks one from the gallery.
    fun onTakePhotoSelected() = requestCameraPermission()

    fun onPickImageSelected() = requestStoragePermission()

    /**
     * The gallery result comes back to onActivityResult under REQUEST_Image.
     */
    private fun pickImage() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = SpiritNative().oooo(9, 13)
        startActivityForResult(intent, REQUEST_Image)
    }

    private fun takePhoto() {
        // Without mounted external storage no capture starts. Instead SpiritNative().gggg is
        // called with 39.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            capturefile = File(externalCacheDir, CAPTURE_FILE_NAME)
            outputuri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(this, "com.alnevel.spirit.provider", capturefile!!)
            } else {
                Uri.fromFile(capturefile)
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputuri)
            startActivityForResult(intent, REQUEST_Camera)
        } else {
            SpiritNative().gggg(this, 39)
        }
    }

    /**
     * The order matters here. The receiver and outputfile are set before any load starts, and the
     * mode branch sets editable before buildRows can run.
     */
    private fun setupViews() {
        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 106)
        findViewById<FormField>(R.id.eeeee).hint = SpiritNative().oooo(9, 74)
        findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 97)
        findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 2)
        findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 4)
        findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 21)
        findViewById<TextView>(R.id.kkkkk).text = SpiritNative().oooo(1, 107)
        // The guard keeps a second registration from replacing, and losing track of, a receiver
        // that is already registered.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
        outputfile = File(externalCacheDir, CROP_FILE_NAME)
        // The first matching branch sets the title, which buttons show, and editable, which
        // buildRows reads to decide whether the rows it creates can be edited.
        if (params[1].isEmpty()) {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 20)
            findViewById<Button>(R.id.hhhhh).visibility = View.GONE
            findViewById<Button>(R.id.iiiii).visibility = View.GONE
            editable = true
        } else if (params[5] == SpiritNative().oooo(9, 11)) {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 21)
            findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 2)
            findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 4)
            editable = true
        } else if (params[5] == SpiritNative().oooo(9, 12)) {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 22)
            findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 6)
            findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 13)
            findViewById<Button>(R.id.jjjjj).visibility = View.GONE
            editable = false
        } else if (params[13] == "6") {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 86)
            findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 38)
            findViewById<Button>(R.id.hhhhh).visibility = View.GONE
            findViewById<Button>(R.id.iiiii).visibility = View.GONE
            editable = false
        } else {
            // In the fallback mode the ggggg layout is hidden. The title depends on whether
            // params[13] is "7".
            if (params[13] == "7") findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 87) else findViewById<TextView>(
                R.id.aaaaa
            ).text = SpiritNative().oooo(0, 22)
            findViewById<ConstraintLayout>(R.id.ggggg).visibility = View.GONE
            editable = false
        }
        // params[13] is read on each click. "6" submits without collecting the rows, and any other
        // value collects and validates them first.
        findViewById<Button>(R.id.jjjjj).setOnClickListener {
            if (params[13] == "6") {
                submitDirect()
            } else {
                submitRows()
            }
        }
        findViewById<Button>(R.id.hhhhh).setOnClickListener { onPrimaryClick() }
        findViewById<Button>(R.id.iiiii)
            .setOnClickListener { onConfirmClick() }
        findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }
        // loadSummary fills Global list 5 with setList, and bindHeader reads list 5 back through
        // lookupValue. The header is therefore bound in the block handed to then, after the load
        // block.
        then(load(this, {
            loadSummary()
        }), {
            val outletField = findViewById<FormField>(R.id.fffff)
            // Tapping the outlet field opens ResultActivity2 with code 206190 and the fffff id.
            // The receiver's 206190 branch stores the chosen code in params[3] and reloads the
            // rows.
            outletField.findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                startActivityWithParams(
                    this@BottomSheetHost,
                    this@BottomSheetHost,
                    ResultActivity2().javaClass,
                    arrayOf("206190", "5", R.id.fffff.toString())
                )
            }
            bindHeader()
            // A new form, or one in the state string oooo(9, 11), hides the items heading and
            // list. Any other state fills the list through loadAndAddItems.
            if (params[1].isEmpty() || params[5] == SpiritNative().oooo(9, 11)) {
                findViewById<TextView>(R.id.kkkkk).visibility = View.GONE
                findViewById<LinearLayout>(R.id.lllll).visibility = View.GONE
            } else {
                loadAndAddItems()
            }
        })
    }

    /**
     * Runs only when params[1] is non-empty. For a new form nothing is bound and no rows are
     * loaded until an outlet is chosen through the 206190 broadcast.
     */
    fun bindHeader() {
        if (params[1].isNotEmpty()) {
            val nameField = findViewById<FormField>(R.id.eeeee)
            nameField.value = params[6]
            val outletField = findViewById<FormField>(R.id.fffff)
            val g = application as Global
            // params[3] holds a code, and the field shows the text that Global list 5 maps it to.
            outletField.value = g.lookupValue(5, params[3])

            // Both header fields are locked once the form is tied to a value in params[1].
            findViewById<FormField>(R.id.eeeee).inputEnabled = false
            findViewById<FormField>(R.id.fffff).inputEnabled = false
            loadRecords()
        }
    }

    /**
     * Both lists are fetched in one load block, and buildRows runs afterwards in the then block.
     * itemlist is keyed by params[1] and params[2], while the row definitions depend only on
     * params[3].
     */
    private fun loadRecords() {
        then(
            load(this, {
                itemlist = DataHelper.downloadList(
                    this,
                    arrayOf("10612", "12", params[1], params[2])
                )
                fieldRows = DataHelper.downloadList(this, arrayOf("10610", "10", params[3]))
            }),
            { buildRows() }
        )
    }

    /**
     * Each downloaded entry gives [label, value]. Every entry becomes a required, multiline,
     * non-focusable field appended to lllll, and an empty value leaves the field blank.
     */
    fun loadAndAddItems() {
        // list is written inside the load block and read in the then block. A null result adds
        // nothing.
        var list: ArrayList<Array<String>>? = null
        then(
            load(this, {
                list = DataHelper.downloadList(
                    this,
                    arrayOf("10619", "19", params[1], params[2])
                )
            }), {
                if (list != null) {
                    list!!.forEach {
                        val itemField = FormField(this)
                        itemField.label = it[0]
                        itemField.required = true
                        itemField.inputFocusable = false
                        if (it[1].isNotEmpty()) itemField.value = it[1]
                        itemField.multilineEnabled = true
                        itemField.alignment = 0
                        val layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        layoutParams.setMargins(60, 15, 60, 0)
                        findViewById<LinearLayout>(R.id.lllll).addView(itemField, layoutParams)
                    }
                }
            })
    }

    /**
     * A null download becomes an empty list, so setList(5, ...) always receives a list.
     */
    private fun loadSummary() {
        val arr: ArrayList<Array<String>> = DataHelper.downloadList(
            this,
            arrayOf("10000", "0", "5", "")
        ) ?: arrayListOf()
        val g = application as Global
        g.setList(5, arr)
    }

    private fun buildRows() {
        // Row columns: [0] view id, [1] control type, [2] label, [3] max length, [4] decimal
        // places or list type, [5] hint or date-picker argument, [6] "0" when the field may be
        // left empty. Columns [0], [1] and any non-empty [3] and [4] must parse as Int, or toInt
        // throws.
        val arr = fieldRows
        // A null fieldRows leaves the form untouched, including any rows already shown.
        if (arr != null) {
            // The old rows are removed first, so a reload after an outlet change replaces them
            // instead of appending to them.
            clearRows()
            arr.forEach {
                val field: FormField
                // Column [1] selects the kind of view. A type missing from every branch, such as
                // 7, adds nothing for that row.
                when (it[1].toInt()) {
                    // Single-line text rows use right alignment (2). Only category 18 takes a
                    // mode, which comes from column [4].
                    0, 1, 2, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 -> {
                        field = FormField(this)
                        field.multilineEnabled = false
                        field.inputEnabled = editable
                        field.inputFocusable = editable
                        field.alignment = 2
                        field.setId(it[0].toInt())
                        field.inputCategory = it[1].toInt()
                        field.label = it[2]
                        if (it[3].isNotEmpty()) field.maxLength = it[3].toInt()
                        if (field.inputCategory == 18 && it[4].isNotEmpty()) field.mode = it[4].toInt()
                        if (it[5].isNotEmpty()) field.hint = it[5]
                        field.required = if (it[6] == "0") true else false
                        val layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(field, layoutParams)
                        // The first itemlist entry with the same id wins. For example, row id "12"
                        // with itemlist entry ["12", "abc"] starts with value "abc".
                        if (itemlist != null) {
                            for (items in itemlist!!) {
                                if (items[0] == it[0]) {
                                    field.value = items[1]
                                    break
                                }
                            }
                        }
                    }
                    // Type 3 is the multiline variant with left alignment (0). It reads no mode
                    // from column [4].
                    3 -> {
                        field = FormField(this)
                        field.multilineEnabled = true
                        field.inputEnabled = editable
                        field.inputFocusable = editable
                        field.alignment = 0
                        field.setId(it[0].toInt())
                        field.inputCategory = it[1].toInt()
                        field.label = it[2]
                        if (it[3].isNotEmpty()) field.maxLength = it[3].toInt()
                        if (it[5].isNotEmpty()) field.hint = it[5]
                        field.required = if (it[6] == "0") true else false
                        val layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(field, layoutParams)
                        if (itemlist != null) {
                            for (items in itemlist!!) {
                                if (items[0] == it[0]) {
                                    field.value = items[1]
                                    break
                                }
                            }
                        }
                    }
                    // Date rows are never focusable and do not read editable. Their value changes
                    // only through the picker opened by the click listener.
                    4, 8, 9 -> {
                        val dateField = FormField(this)
                        dateField.setId(it[0].toInt())
                        dateField.inputCategory = it[1].toInt()
                        dateField.alignment = 2
                        dateField.label = it[2]
                        dateField.multilineEnabled = false
                        dateField.required = if (it[6] == "0") true else false
                        dateField.inputFocusable = false
                        val layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(dateField, layoutParams)
                        if (itemlist != null) {
                            for (items in itemlist!!) {
                                if (items[0] == it[0]) {
                                    dateField.value = items[1]
                                    break
                                }
                            }
                        }
                        // The picker gets column [5], the current text and the row id. The
                        // receiver's 2060000, 2060001 and 2060002 branches write columns[0] into
                        // the field whose id equals columns[1].
                        dateField.findViewById<EditText>(R.id.bbbbbb).setOnClickListener { _ ->
                            startActivityWithParams(
                                this@BottomSheetHost,
                                this@BottomSheetHost,
                                DateTimePickerActivity().javaClass,
                                arrayOf(it[5], dateField.value!!, it[0])
                            )
                        }
                    }
                    // List rows keep two values: code holds the stored item value, and value holds
                    // its display text from the Global list numbered by column [4]. Column [4]
                    // must be numeric here, because toInt runs on it unconditionally.
                    5 -> {
                        val listField = FormField(this)
                        listField.setId(it[0].toInt())
                        listField.inputCategory = it[1].toInt()
                        listField.alignment = 2
                        listField.label = it[2]
                        listField.listType = it[4].toInt()
                        listField.multilineEnabled = false
                        listField.required = if (it[6] == "0") true else false
                        listField.inputFocusable = false
                        val layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(listField, layoutParams)
                        if (itemlist != null) {
                            for (items in itemlist!!) {
                                if (items[0] == it[0]) {
                                    listField.code = items[1]
                                    val g = application as Global
                                    listField.value = g.lookupValue(listField.listType, items[1])
                                    break
                                }
                            }
                        }
                        // ResultActivity2 is opened with code 600000, the list type and the row
                        // id. The receiver's 600000 branch sets both code and value on the field
                        // whose id equals columns[2].
                        listField.findViewById<EditText>(R.id.bbbbbb).setOnClickListener { _ ->
                            startActivityWithParams(
                                this@BottomSheetHost,
                                this@BottomSheetHost,
                                ResultActivity2().javaClass,
                                arrayOf("600000", it[4], it[0])
                            )
                        }
                    }

                    // The photo row is a CellView whose button appears only when editable is true.
                    6 -> {
                        cameraView = CellView(this, this)
                        cameraView!!.setId(it[0].toInt())
                        cameraView!!.titleString = it[2]
                        cameraView!!.buttonVisible = editable
                        val layoutParams =
                            LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                        layoutParams.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(cameraView, layoutParams)
                        if (itemlist != null) {
                            for (items in itemlist!!) {
                                if (items[0] == it[0]) {
                                    // cell is captured here, so the then block writes to this
                                    // row's view even if a later type-6 row has reassigned
                                    // cameraView by the time it runs.
                                    val cell = cameraView!!
                                    // The download is keyed by params[1], params[2] and the row
                                    // id. imageName becomes the value the then block receives,
                                    // followed by "-1".
                                    then(load(this, {
                                        DataHelper.download(
                                            this,
                                            arrayOf(
                                                "10618",
                                                "18",
                                                params[1],
                                                params[2],
                                                it[0]
                                            )
                                        )
                                    }), { cell.imageName = it + "-1" })
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // keeps the first two children of the form
    private fun clearRows() {
        val layout = findViewById<LinearLayout>(R.id.ddddd)
        // Walking down from the end keeps removals from shifting children that have not been
        // visited yet. With 5 children it removes indices 4, 3 and 2, and with 2 or fewer it
        // removes nothing.
        for (i in layout.childCount - 1 downTo 2) {
            val child = layout.getChildAt(i)
            if (child != null) layout.removeView(child)
        }
    }

    /**
     * validateRows returns true when a field fails, so nothing is sent in that case.
     */
    private fun submitRows() {
        if (!validateRows()) {
            val layout = findViewById<LinearLayout>(R.id.ddddd)
            // One [id, value] pair is made per child after the first two. For example, 5 children
            // give 3 pairs, and a child that is not a FormField, such as the photo row, stays as
            // ["", ""].
            val values = Array(layout.childCount - 2) { Array(2) { "" } }
            for (i in values.indices) {
                val child = layout.getChildAt(i + 2)
                if (child is FormField) {
                    val field = child
                    values[i][0] = field.getId().toString()
                    // For list rows (category 5) the code is sent rather than the display text. A
                    // null value sends "" for any row.
                    if (field.inputCategory == 5) {
                        if (field.value == null) values[i][1] =
                            "" else values[i][1] = field.code ?: ""
                    } else {
                        if (field.value == null) values[i][1] =
                            "" else values[i][1] = field.value!!
                    }
                }
            }
            val payload = JsonArrayCodec.toJsonMatrix(values)
            // An empty params[1] sends code 20619 with the outlet and name. Otherwise code 20620
            // also carries params[1] and params[2]. The receiver answers 20619 with applyPending
            // and then uploadPhoto, and answers 20620 with uploadPhoto alone.
            if (params[1].isEmpty()) {
                DataHelper.clear(
                    this, arrayOf(
                        "20619", "19", params[3],
                        findViewById<FormField>(R.id.eeeee).value!!,
                        payload
                    )
                )
            } else {
                DataHelper.clear(
                    this, arrayOf(
                        "20620", "20", params[1], params[2], params[3],
                        findViewById<FormField>(R.id.eeeee).value!!,
                        payload
                    )
                )
            }
        }
    }

    /**
     * The button text equals oooo(2, 13) only after setupViews took the oooo(9, 12) branch. In
     * that case code 206221 is sent, which the receiver turns into applyResult, and otherwise code
     * 20622 is sent, which ends in a dialog that finishes the activity.
     */
    private fun onConfirmClick() {
        val button = findViewById<Button>(R.id.iiiii)
        if (button.text == SpiritNative().oooo(2, 13)) DataHelper.clear(
            this, arrayOf(
                "206221", "22", params[1]
            )
        ) else DataHelper.clear(
            this, arrayOf(
                "20622", "22", params[1]
            )
        )
    }

    /**
     * Only the two state strings send anything. With any other params[5] a click does nothing.
     */
    private fun onPrimaryClick() {
        if (params[5] == SpiritNative().oooo(9, 11)) DataHelper.clear(
            this, arrayOf(
                "20621", "21", params[1]
            )
        ) else if (params[5] == SpiritNative().oooo(9, 12)) DataHelper.clear(
            this, arrayOf(
                "20624", "24", params[1]
            )
        )
    }

    /**
     * This runs when params[13] is "6". The receiver answers 20631 with a dialog whose button
     * finishes the activity.
     */
    private fun submitDirect() {
        DataHelper.clear(
            this, arrayOf(
                "20631", "31", params[1], params[2]
            )
        )
    }

    /**
     * Uploads only when three things hold: the form has a value in params[1], the photo row was
     * changed by onActivityResult, and outputfile is set.
     */
    private fun uploadPhoto() {
        if (params[1].isNotEmpty() && cameraView?.isUnchanged() == false && outputfile != null) {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    "com.alnevel.spirit.provider",
                    outputfile!!
                )
            } else {
                Uri.fromFile(outputfile)
            }
            // The URI is only tested for null. The upload sends outputfile's absolute path, keyed
            // by params[1], params[2] and the photo view's id, and a null URI calls
            // SpiritNative().iiii with -121 instead.
            if (uri != null) {
                val path = outputfile!!.absolutePath
                DataHelper.uploadWithKey(
                    this,
                    arrayOf(
                        "20702",
                        "2",
                        params[1],
                        params[2],
                        cameraView!!.id.toString()
                    ), path!!
                )
            } else SpiritNative().iiii(this, -121)
        }
    }

    /**
     * Returns true at the first FormField whose validate returns true, after giving that field
     * focus. Returns false only when no field does.
     */
    private fun validateRows(): Boolean {
        val layout = findViewById<LinearLayout>(R.id.ddddd)
        for (i in 0 until layout.childCount) {
            val child = layout.getChildAt(i)
            if (child is FormField) if (child.validate(this)) {
                child.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * Moves the form into the oooo(9, 11) state with the id from the 206221 broadcast stored in
     * params[2]. The existing rows past the first two, and the photo button, are switched to
     * editable in place without being rebuilt.
     */
    private fun applyResult(id: String) {
        params[2] = id
        params[5] = SpiritNative().oooo(9, 11)
        editable = true
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 21)
        findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 2)
        findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 4)
        findViewById<Button>(R.id.jjjjj).setVisibility(View.VISIBLE)
        val layout = findViewById<LinearLayout>(R.id.ddddd)
        for (i in 0 until layout.getChildCount() - 2) {
            val child = layout.getChildAt(i + 2)
            if (child is FormField) {
                child.inputEnabled = editable
                child.inputFocusable = editable
            }
        }
        if (cameraView != null) cameraView!!.buttonVisible = editable
    }

    /**
     * Called after a new form was submitted (20619). params[1] gets the returned id and params[2]
     * becomes "1", so later submits take the 20620 path and uploadPhoto's params[1] check passes.
     * The buttons hidden by the new-form branch are shown again.
     */
    private fun applyPending(id: String) {
        params[1] = id
        params[2] = "1"
        params[5] = SpiritNative().oooo(9, 11)
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 21)
        findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 2)
        findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 4)
        findViewById<Button>(R.id.hhhhh).setVisibility(View.VISIBLE)
        findViewById<Button>(R.id.iiiii).setVisibility(View.VISIBLE)
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // The three-argument registerReceiver is used only from API 33. RECEIVER_NOT_EXPORTED keeps
        // the receiver unexported, so broadcasts from other apps are not delivered; below API 33
        // the signature permission does the same.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(refreshReceiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
        }
    }

    /**
     * As an inner class it reads and changes the activity's params, views and cameraView directly.
     * The "code" extra defaults to -1, which falls to the else branch and does nothing.
     */
    inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getIntExtra("code", -1)
            when (code) {
                // This empty branch is the only one that does not return. Code 20621 alone
                // therefore reaches the dialog at the end of onReceive.
                20621 -> {
                }
                20619 -> {
                    // A missing "data" extra gives -1, so params[1] becomes "-1".
                    val id = intent.getLongExtra("data", -1)
                    applyPending(id.toString())
                    uploadPhoto()
                    return
                }
                20620 -> {
                    uploadPhoto()
                    return
                }
                20622 -> {
                    DialogHelper.showResourceDialog(context, code, DialogInterface.OnClickListener { _, _ ->
                        this@BottomSheetHost.finish()
                    })
                    return
                }
                20631, 20624 -> {
                    DialogHelper.showResourceDialog(context, code, DialogInterface.OnClickListener { _, _ ->
                        this@BottomSheetHost.finish()
                    })
                    return
                }
                206221 -> {
                    val id = intent.getLongExtra("data", -1)
                    applyResult(id.toString())
                    return
                }
                600000 -> {
                    // Here columns[0] is the code, columns[1] the display text and columns[2] the
                    // target field id. Only the first field with that id is updated.
                    val columns = intent.getStringArrayExtra("param")
                    for (i in 0 until findViewById<LinearLayout>(R.id.ddddd).childCount) {
                        val child = findViewById<LinearLayout>(R.id.ddddd).getChildAt(i)
                        if (child is FormField) {
                            if (child.getId() == columns!![2].toInt()) {
                                child.code = columns[0]
                                child.value = columns[1]
                                return
                            }
                        }
                    }
                    return
                }
                // Choosing an outlet replaces params[3] and its shown text. loadRecords then
                // refetches both lists, and buildRows rebuilds the rows for the new outlet.
                206190 -> {
                    val columns = intent.getStringArrayExtra("param")
                    params[3] = columns!![0]
                    findViewById<FormField>(R.id.fffff).value = columns[1]
                    loadRecords()
                    return
                }
                2060000, 2060001, 2060002 -> {
                    val columns = intent.getStringArrayExtra("param")
                    for (i in 0 until findViewById<LinearLayout>(R.id.ddddd).childCount) {
                        val child = findViewById<LinearLayout>(R.id.ddddd).getChildAt(i)
                        if (child is FormField) {
                            if (child.getId() == columns!![1].toInt()) {
                                child.value = columns[0]
                                return
                            }
                        }
                    }
                    return
                }
                else -> {
                    return
                }
            }
            // Reached only by code 20621. Its dialog finishes the activity when its button is
            // pressed.
            DialogHelper.showResourceDialog(context, code, DialogInterface.OnClickListener { _, _ ->
                this@BottomSheetHost.finish()
            })
        }
    }

    /**
     * The two request codes separate photo and gallery results in both onActivityResult and
     * onRequestPermissionsResult. The file names are computed once, when the companion object is
     * first initialized.
     */
    companion object {
        private const val REQUEST_Image = 0
        private const val REQUEST_Camera = 1
        private val CAPTURE_FILE_NAME = SpiritNative().oooo(9, 14)
        private val CROP_FILE_NAME = SpiritNative().oooo(9, 15)
    }
}
