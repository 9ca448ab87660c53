/*
 * A ConstraintLayout cell that shows a title, an image and a button, taking their first values
 * from styled attributes when built. The title and image setters push new values straight into the
 * inflated child views. Image names become a file path (base path + name + ".jpg") that is loaded
 * through the owning activity. The button opens a bottom sheet whose photo choices are forwarded
 * to the activity only when it implements BottomSheetHost.
 */
package com.alnevel.spirit

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.design.widget.BottomSheetDialog
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

class CellView : ConstraintLayout {
    /**
     * Owning activity, used both to run image loads and to receive bottom-sheet choices; every
     * constructor assigns it.
     */
    private var activity: AppCompatActivity? = null
    var titleString: String? = null
        set(value) {
            field = value
            findViewById<TextView>(R.id.dddddd).text = field
        }
    /**
     * Backing value for imageName; init writes it directly, which skips the setter's load.
     */
    private var imageNameValue: String? = null
    var imageName: String?
        get() = imageNameValue
        set(value) {
            imageNameValue = value
            // For example, value "cat" gives BASE_PATH + "cat.jpg"; Kotlin string concatenation
            // turns a null value into the text "null".
            val path : String = CellView.BASE_PATH + value + CellView.JPG_EXTENSION
            activity!!.load {
                ImageUtils.loadBitmap(path,"")
            }.then {
                // When the load yields null, the image view keeps its current picture.
                if (it != null) {
                    findViewById<ImageView>(R.id.ffffff).setImageBitmap(it)
                }
            }
        }
    // False once a new photo is taken or picked; BottomSheetHost uploads only then.
    private var unchanged : Boolean = true
    fun setUnchanged(value: Boolean) { unchanged = value }
    fun isUnchanged() = unchanged


    /**
     * INVISIBLE rather than GONE, so the hidden button still keeps its space in the layout.
     */
    var buttonVisible: Boolean = true
        set(value) {
            field = value
            if (value) {
                findViewById<Button>(R.id.eeeeee).visibility = View.VISIBLE
            } else {
                findViewById<Button>(R.id.eeeeee).visibility = View.INVISIBLE
            }


        }

    /**
     * Unlike the other two constructors, this one runs init before assigning activity.
     */
    constructor(context: Context, cellparent : AppCompatActivity): super(context) {
        init(null, 0)
        activity = cellparent

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int,cellparent : AppCompatActivity) : super(context, attrs, defStyle){
        activity = cellparent
        init(attrs, defStyle)
    }

    constructor(context: Context, attrs: AttributeSet,cellparent : AppCompatActivity) : super(context, attrs) {
        activity = cellparent
        init(attrs, 0)
    }

    // Lets the height grow to whatever the content needs.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(536870911, MeasureSpec.AT_MOST))
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {

        // Indices 0, 1 and 2 are read as title, image name and button flag; a missing flag
        // defaults to true.
        val menuArray = context.obtainStyledAttributes(attrs, R.styleable.F0068, defStyle, 0)

        val title = menuArray.getString(0)

        val imgpath = menuArray.getString(1)
        val showButton = menuArray.getBoolean(2,true)
        menuArray.recycle()

        // Attaching to this view is what lets the later findViewById calls and the titleString
        // setter reach the children.
        LayoutInflater.from(context).inflate(R.layout.v0059,this,true)
        titleString = title

        val button = findViewById<Button>(R.id.eeeeee)
        button.text = SpiritNative().oooo(2,32)

        imageNameValue = imgpath
        // Loads the initial image only for a non-empty name; otherwise the layout's default image
        // stays.
        if (!imgpath.isNullOrEmpty()) {
            val path : String = BASE_PATH + imgpath + JPG_EXTENSION
            activity!!.load {
                ImageUtils.loadBitmap(path,"")
            }.then {
                findViewById<ImageView>(R.id.ffffff).setImageBitmap(it)
            }
        }
        buttonVisible = showButton
        button.setOnClickListener {
            showBottomSheet(context)
        }
    }

    /**
     * Each call builds a new dialog. Every button dismisses it, and the photo buttons first notify
     * the activity if it is a BottomSheetHost; any other activity just sees the sheet close.
     */
    fun showBottomSheet(context :Context) {

        val bottomSheetDialog = BottomSheetDialog(context)
        val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.v0062, null)
        val takePhotoButton = bottomSheetView.findViewById<Button>(R.id.jjjjjj)
        val pickImageButton = bottomSheetView.findViewById<Button>(R.id.kkkkkk)
        val cancelButton = bottomSheetView.findViewById<Button>(R.id.llllll)

        takePhotoButton.text = SpiritNative().oooo(2,33)
        pickImageButton.text = SpiritNative().oooo(2,34)
        cancelButton.text = SpiritNative().oooo(2,3)

        takePhotoButton.setOnClickListener {
            if (activity is BottomSheetHost) {
                (activity as BottomSheetHost).onTakePhotoSelected()
            }
            bottomSheetDialog.dismiss()
        }
        pickImageButton.setOnClickListener {
            if (activity is BottomSheetHost) {
                (activity as BottomSheetHost).onPickImageSelected()
            }
            bottomSheetDialog.dismiss()
        }
        cancelButton.setOnClickListener {

            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.setContentView(bottomSheetView)
        bottomSheetDialog.show()

    }

    companion object {
        /**
         * Evaluated once, when the companion is first used, and shared by all cells.
         */
        private val BASE_PATH = SpiritNative().llll(2)
        const val JPG_EXTENSION = ".jpg"
    }
}
