/*
 * Builds a compound widget from an inflated layout holding an image and a text view. It reads five
 * styled attributes into backing fields, then pushes those values onto the two child views. Each
 * public property's setter updates both its backing field and the matching child, so changes made
 * after construction show at once. The background tint colors both children.
 */
package com.alnevel.spirit

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class LabelButton : LinearLayout {

    /**
     * Assigned in init only after the layout is inflated into this view.
     */
    private lateinit var imageView: ImageView
    private lateinit var textView: TextView

    private var _icon: Drawable? = null
    private var _text: String? = null
    /**
     * 0f is the fallback used when the text-size attribute is absent.
     */
    private var _textSize: Float = 0f
    private var _textColor: Int = Color.WHITE
    private var _backgroundTint: Int = Color.BLUE

    var icon: Drawable?
        get() = _icon
        set(value) {
            _icon = value
            imageView.setImageDrawable(value)
        }

    var text: String?
        get() = _text
        set(value) {
            _text = value
            textView.text = value
        }

    var textSize: Float
        get() = _textSize
        set(value) {
            _textSize = value
            // TextView.textSize takes the value in scaled pixels (sp).
            textView.textSize = value
        }

    var textColor: Int
        get() = _textColor
        set(value) {
            _textColor = value
            textView.setTextColor(value)
        }

    var backgroundTint: Int
        get() = _backgroundTint
        set(value) {
            _backgroundTint = value
            // There is no tint on the layout itself; the color is set as the background of both
            // children.
            imageView.setBackgroundColor(value)
            textView.setBackgroundColor(value)
        }

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.F0064, defStyle, 0
        )

        _text = a.getString(1)
        // Indexes follow the styleable order the code uses: 0 icon, 1 text, 2 size, 3 color, 4
        // tint. Each fallback is the current field value, so missing attributes leave white, 0f
        // and blue.
        _textColor = a.getColor(3, textColor)
        _textSize = a.getDimension(2, textSize)
        _icon = a.getDrawable(0)
        _backgroundTint = a.getColor(4, backgroundTint)

        // The TypedArray is returned to its pool here, so all reads must come before this line.
        a.recycle()

        val layoutInflater = LayoutInflater.from(context)
        // attachToRoot true adds the inflated children under this LinearLayout, which lets the
        // findViewById calls below find them.
        layoutInflater.inflate(R.layout.v0056, this, true)

        // 初始化ImageView和TextView引用
        imageView = findViewById(R.id.aaaaaa)
        textView = findViewById(R.id.bbbbbb)

        // The values are applied to the views directly because the fields were filled before the
        // views existed.
        imageView.setBackgroundColor(backgroundTint)
        imageView.setImageDrawable(icon)
        textView.text = text
        textView.textSize = textSize
        textView.setTextColor(textColor)
        textView.setBackgroundColor(backgroundTint)
    }
}
