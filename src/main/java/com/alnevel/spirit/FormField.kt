/*
 * A compound form field that puts a label TextView above or beside an EditText, both inflated from
 * one layout, and sets them up first from XML attributes in init and later through Kotlin
 * properties. Each property keeps its own backing field and pushes the value to the child views.
 * The numeric input category chooses the EditText's keyboard type, how assigned values are
 * formatted and which check validate runs. The focusable, enabled and multiline states rewrite the
 * input type, so turning any of them back on reapplies the category. validate returns true as soon
 * as it has shown a message, and false when every check passes.
 */
package com.alnevel.spirit

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

class FormField : ConstraintLayout {

    var limit: Int = -1
    /**
     * The byte-length ceiling that validate checks; a value of 0 or below turns the length check
     * off.
     */
    var maxLength: Int = 0
    var text: String = ""
    /**
     * Passed to formatDecimals when a category 18 value is assigned; read from attribute index 1.
     */
    var mode: Int = 0
    // True when the field may be left empty: validate refuses an empty field only when this is false.
    var required: Boolean = true
    var extra: String? = null
    // The key of a list field's picked entry and the Global list it is picked from (BottomSheetHost).
    var code: String? = null
    var listType: Int = 0
    private var multiline: Boolean = false

    private var labelValue: String? = null
    private var valueValue: String? = null
    private var hintValue: String? = null
    private var fontSizeValue: Float = 16f
    private var textColorValue: Int = Color.BLACK
    /**
     * The default 2 maps to TEXT_ALIGNMENT_TEXT_END in applyAlignment.
     */
    private var alignmentValue: Int = 2
    private var focusableValue: Boolean = true
    private var enabledValue: Boolean = true
    /**
     * Chooses the keyboard in applyInputType, the formatting in the value setter and the check
     * branch in validate.
     */
    private var inputKind: Int = 0

    /**
     * The view is looked up on every access and only exists after init inflates the layout.
     * Reading it earlier fails on null.
     */
    private val tvLabel: TextView
        get() = findViewById(R.id.aaaaaa)

    private val etValue: EditText
        get() = findViewById(R.id.bbbbbb)

    /**
     * Every constructor ends in init, so attributes are read and the layout is inflated whichever
     * path builds the view; with null attrs the styled-attribute lookup only returns defaults.
     */
    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    var label: String?
        get() = labelValue
        set(value) {
            labelValue = value
            tvLabel.text = value
        }

    /**
     * The getter reads the live EditText, not valueValue. For categories 2 and 18 the setter needs
     * a numeric value or an empty one.
     */
    var value: String?
        get() = etValue.text.toString()
        set(value) {
            // valueValue only records the last assignment; the getter never reads it.
            valueValue = value
            if (inputKind == 2 && !value.isNullOrEmpty()) {
                etValue.setText(value!!.formatTwoDecimals())
            } else if (inputKind == 18 && !value.isNullOrEmpty()) {
                etValue.setText(value!!.formatDecimals(mode))
            } else {
                etValue.setText(value)
            }
        }

    var hint: String?
        get() = hintValue
        set(value) {
            hintValue = value
            // While the input is not focusable, the hint is only stored; setting inputFocusable to
            // true later shows it.
            if (focusableValue) {
                etValue.hint = value
            }
        }

    var fontSize: Float
        get() = fontSizeValue
        set(value) {
            fontSizeValue = value
            tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
            etValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, value)
        }

    var alignment: Int
        get() = alignmentValue
        set(value) {
            alignmentValue = value
            applyAlignment(value)
        }

    var textColor: Int
        get() = textColorValue
        set(value) {
            textColorValue = value
            tvLabel.setTextColor(value)
            etValue.setTextColor(value)
        }

    var inputFocusable: Boolean
        get() = focusableValue
        set(value) {
            focusableValue = value
            etValue.isFocusable = value
            // Turning focus back on restores the stored hint and the category's input type,
            // undoing the TYPE_NULL set by the else branch.
            if (value) {
                etValue.hint = hintValue
                applyInputType(inputKind)
            } else {
                etValue.hint = ""
                etValue.inputType = InputType.TYPE_NULL
            }
        }

    var inputEnabled: Boolean
        get() = enabledValue
        set(value) {
            enabledValue = value
            etValue.isEnabled = value
            if (value) {
                applyInputType(inputKind)
            } else {
                etValue.inputType = InputType.TYPE_NULL
            }
        }

    var inputCategory: Int
        get() = inputKind
        set(value) {
            inputKind = value
            applyInputType(value)
        }

    var multilineEnabled: Boolean
        get() = multiline
        set(value) {
            multiline = value
            if (value) {
                // Turning multiline on overwrites the category with 3. Turning it off reapplies
                // the current category, which is still 3 if true was set before.
                inputKind = 3
                applyInputType(inputKind)
            } else {
                applyInputType(inputKind)
            }
        }

    // 高度以 AT_MOST 放宽，使内容可完整展开
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Integer.MAX_VALUE shr 2 keeps the size within the 30 bits a MeasureSpec leaves for size,
        // because the top two bits hold the mode. The width spec passes through unchanged.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(
            Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST
        )
        super.onMeasure(widthMeasureSpec, expandSpec)
    }

    private fun applyInputType(inputCat: Int) {
        // Categories not listed here, such as 5 to 7 or anything above 20, fall through and leave
        // the current input type as it is.
        when (inputCat) {
            0, 15 -> {
                etValue.inputType = InputType.TYPE_CLASS_TEXT
            }
            1, 2, 17, 18 -> {
                etValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            3 -> {
                etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
            4 -> {
                etValue.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE
            }
            8 -> {
                etValue.inputType = InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_TIME
            }
            9 -> {
                etValue.inputType = InputType.TYPE_CLASS_DATETIME
            }
            10, 20 -> {
                etValue.inputType = InputType.TYPE_CLASS_NUMBER
            }
            11, 12, 13 -> {
                etValue.inputType = InputType.TYPE_CLASS_PHONE
            }
            14 -> {
                etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            }
            16 -> {
                etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            }
            19 -> {
                etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
    }

    private fun applyAlignment(alignment: Int) {
        // Values other than 0, 1 and 2 leave the alignment unchanged.
        when (alignment) {
            0 -> etValue.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            1 -> etValue.textAlignment = View.TEXT_ALIGNMENT_CENTER
            2 -> etValue.textAlignment = View.TEXT_ALIGNMENT_TEXT_END
        }
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Attributes are read by index, so indices 0 to 13 must follow the styleable's declared
        // order. Each default is the field's current initial value.
        val a: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.F0067, defStyle, 0)

        labelValue = a.getString(8)
        valueValue = a.getString(9)
        hintValue = a.getString(10)
        textColorValue = a.getColor(13, textColorValue)
        fontSizeValue = a.getFloat(11, fontSizeValue)
        maxLength = a.getInt(0, maxLength)
        mode = a.getInt(1, mode)
        required = a.getBoolean(2, required)
        focusableValue = a.getBoolean(3, focusableValue)
        enabledValue = a.getBoolean(4, enabledValue)
        extra = a.getString(5)
        inputKind = a.getInt(7, inputKind)
        multiline = a.getBoolean(6, multiline)
        alignmentValue = a.getInt(12, alignmentValue)

        // The TypedArray is recycled after its last read, and it must not be used after this
        // point.
        a.recycle()

        // Inflating with attachToRoot true adds the label and input as children of this view;
        // tvLabel and etValue resolve only from here on.
        LayoutInflater.from(context).inflate(R.layout.v0058, this, true)

        tvLabel.typeface = Typeface.MONOSPACE

        tvLabel.text = labelValue
        etValue.setText(valueValue)
        tvLabel.textSize = fontSizeValue
        etValue.textSize = fontSizeValue
        tvLabel.setTextColor(textColorValue)
        etValue.setTextColor(textColorValue)
        // Unlike the hint setter, this sets the hint even when the input is not focusable.
        etValue.hint = hintValue

        etValue.setSingleLine(!multiline)

        // Unlike the setters, init does not switch a non-focusable or disabled input to TYPE_NULL;
        // applyInputType below sets the category either way.
        etValue.isFocusable = focusableValue
        etValue.isEnabled = enabledValue

        // A plain text input type would make the field single-line again, so the multiline
        // attribute forces category 3 (multi-line text), as multilineEnabled does.
        if (multiline) inputKind = 3
        applyInputType(inputKind)
        applyAlignment(alignmentValue)

        // Runs after applyAlignment, so a multiline field is always start-aligned whatever the
        // alignment attribute says.
        if (inputKind == 3) {
            etValue.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
        }
    }

    // 校验输入；已弹出提示时返回 true
    fun validate(context: Context): Boolean {
        // The text is trimmed before any check, so input of only spaces counts as empty. The
        // checks run in order (empty, byte length, then category), and the first failure returns
        // true.
        val plain = etValue.text.toString().trim()
        // labelValue must be non-null here. Removing whitespace turns a label like "Phone No" into
        // "PhoneNo" for the messages.
        val cleanLabel = labelValue!!.replace("\\s+".toRegex(), "")

        if (!required && plain.isEmpty()) {
            DialogHelper.showResult(context, plain, cleanLabel)
            return true
        }

        // The text is measured with getByteLength rather than its character count, then compared
        // with maxLength.
        if (maxLength > 0 && plain.getByteLength() > maxLength) {
            DialogHelper.showResult(context, plain, cleanLabel, maxLength)
            return true
        }

        when (inputKind) {
            // These categories are checked by matchesRegex, which receives the category itself.
            2, 14, 13, 12, 10, 11, 20, 18, 16, 17, 1 -> {
                if (!plain.matchesRegex(inputKind)) {
                    // The message is built from oooo(9, 79), the cleaned label and oooo(9, 5),
                    // then passed to hhhh. The date and ID-card branches below build the same
                    // message.
                    SpiritNative().hhhh(context, SpiritNative().oooo(9, 79) + cleanLabel + SpiritNative().oooo(9, 5))
                    return true
                }
            }
            9, 8, 4 -> {
                if (!plain.isValidDate(inputKind)) {
                    SpiritNative().hhhh(context, SpiritNative().oooo(9, 79) + cleanLabel + SpiritNative().oooo(9, 5))
                    return true
                }
            }
            15 -> {
                if (!plain.isValidIdCard()) {
                    SpiritNative().hhhh(context, SpiritNative().oooo(9, 79) + cleanLabel + SpiritNative().oooo(9, 5))
                    return true
                }
            }
        }
        // Categories with no branch, such as 0, 3 and 19, accept any text that passed the earlier
        // checks.
        return false
    }
}
