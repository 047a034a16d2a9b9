/*
 * Provides a bottom sheet container that changes its look as it is dragged open. It holds two
 * internal children, a HandleView and a content FrameLayout, and the content layout receives views
 * added through the one-argument addView. The caller feeds the open fraction into setOffset. Below
 * 0.75 a rounded-corner drawable is the background; above it the drawer paints its own
 * GradientDrawable in onDraw while the top corners flatten, the children slide down by topInset
 * and the handle bends. The current radius, shift and background mode are saved and restored with
 * the instance state.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorInt
import android.support.annotation.FloatRange
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.my.mail.R
import ru.pelraro.utils.immerse.ImmerseUtils

class BottomDrawer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {

        /**
         * Offset where the morph begins; the remaining 0.75..1 range drives every corner, shift
         * and handle change.
         */
        const val MORPH_START_OFFSET = 0.75f
    }

    /**
     * Painted by hand in onDraw only while the corner drawable is not the background; its bounds
     * come from onLayout.
     */
    private val background = GradientDrawable()
    /**
     * GradientDrawable radii as x/y pairs for top-left, top-right, bottom-right and bottom-left;
     * only the first four values (the top corners) are ever set, so the bottom corners stay
     * square.
     */
    private val cornerRadii = FloatArray(8) { 0f }
    private val bounds = Rect()

    @ColorInt
    private var backgroundColor = Color.TRANSPARENT
    private lateinit var handleView: HandleView
    private lateinit var contentLayout: FrameLayout
    private var cornerRadius = 0f

    //Need for save state
    private var currentCornerRadius = 0f
    /**
     * True while the rounded-corner drawable is the view background; it stops the drawable being
     * set again on every offset and decides whether onDraw paints.
     */
    private var cornerBackgroundApplied = false
    /**
     * Holds the children's shift; assignments in this class go to this field, and the drawer's own
     * translation is not changed here.
     */
    private var translationY = 0f

    /**
     * Distance in pixels the handle and content slide down when fully open; set once by
     * updateStatusBarInset.
     */
    private var topInset = 0

    init {
        // ViewGroups skip onDraw by default; this enables it so the GradientDrawable can be
        // painted.
        setWillNotDraw(false)
        id = R.id.bottom_sheet_drawer
        val res = resources
        backgroundColor = ContextCompat.getColor(context, R.color.bottom_drawer_background)
        cornerRadius = res.getDimensionPixelSize(R.dimen.bottom_sheet_corner_radius).toFloat()
        val marginHandleTop = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_top_margin)

        background.setColor(backgroundColor)
        updateStatusBarInset(marginHandleTop)

        handleView = HandleView(context).apply {
            val width = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_width)
            val height = res.getDimensionPixelSize(R.dimen.bottom_sheet_handle_height)
            layoutParams = LayoutParams(width, height, Gravity.CENTER_HORIZONTAL).apply {
                topMargin = marginHandleTop
            }
        }.also {
            it.id = R.id.handle_view
            // Added through super directly, because the overridden addView would forward into
            // contentLayout, which is not assigned yet at this point.
            addViewInternal(it)
        }

        contentLayout = FrameLayout(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                topMargin =
                    res.getDimensionPixelSize(R.dimen.bottom_sheet_top_container_margin)
            }
        }.also {
            addViewInternal(it)
        }
        // Runs after both children exist because setOffset touches them; offset 0 applies the
        // rounded-corner background.
        setOffset(0f)
    }

    fun setOffset(@FloatRange(from = 0.0, to = 1.0) offset: Float) {
        // The offset is rounded first, so 0.7449 compares as 0.74 and keeps the rounded-corner
        // branch.
        if (offset.roundToHundredths() < MORPH_START_OFFSET) {
            if (!cornerBackgroundApplied) {
                setBackground(ContextCompat.getDrawable(context, R.drawable.bottom_drawer_corner_bg))
                cornerBackgroundApplied = true
                invalidate()
            }
            contentLayout.translationY = 0f
            handleView.translationY = 0f
            handleView.setProgress(0f)
        } else {
            if (cornerBackgroundApplied) {
                cornerBackgroundApplied = false
                setBackground(null)
            }

            // Stretch the last quarter of the offset range to 0..1
            val progressOffset = (offset - MORPH_START_OFFSET) * 4
            handleView.setProgress(progressOffset)
            // Example: offset 0.875 gives progress 0.5, so the children shift by half of topInset
            // and the top corners keep half of cornerRadius.
            translationY = topInset * progressOffset
            contentLayout.translationY = translationY
            handleView.translationY = translationY

            currentCornerRadius = cornerRadius * (1f - progressOffset)
            // Indices 0..3 are the x and y radii of the top-left and top-right corners.
            cornerRadii[3] = currentCornerRadius
            cornerRadii[2] = currentCornerRadius
            cornerRadii[1] = currentCornerRadius
            cornerRadii[0] = currentCornerRadius

            background.cornerRadii = cornerRadii
            invalidate()
        }
    }

    /**
     * Example: 0.746 becomes round(74.6) = 75, then 0.75.
     */
    private fun Float.roundToHundredths() = Math.round(this * 100) / 100f

    /**
     * Only this one-argument overload is redirected into contentLayout; the other addView
     * overloads still add to the drawer itself.
     */
    override fun addView(child: View?) {
        contentLayout.addView(child)
    }

    private fun addViewInternal(child: View?) {
        super.addView(child)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Bounds are kept relative to this view, so l=0 and r=1080 give a width of 1080 starting
        // at the canvas origin used in onDraw.
        bounds.set(0, 0, r - l, b - t)
    }

    override fun onDraw(canvas: Canvas) {
        // Skipped while the view background already draws the rounded corners.
        if (!cornerBackgroundApplied) {
            background.bounds = bounds
            background.draw(canvas)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // When super returns null this returns null as well, so nothing of this view is saved in
        // that case.
        super.onSaveInstanceState()?.let {
            return BottomSheetSavedState(it).apply {
                cornerRadius = currentCornerRadius
                translationY = this@BottomDrawer.translationY
                backgroundApplied = cornerBackgroundApplied
            }
        }
        return null
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Expects the state produced by onSaveInstanceState above; any other Parcelable throws
        // ClassCastException.
        val bottomSheetState = state as BottomSheetSavedState
        currentCornerRadius = bottomSheetState.cornerRadius
        translationY = bottomSheetState.translationY
        cornerBackgroundApplied = bottomSheetState.backgroundApplied
        // Only the self-drawn mode needs its radii restored, and fill covers indices 0..3, the top
        // corners.
        if (!cornerBackgroundApplied) {
            setBackground(null)
            cornerRadii.fill(currentCornerRadius, 0, 4)
            background.cornerRadii = cornerRadii
        }
        contentLayout.translationY = translationY
        handleView.translationY = translationY

        invalidate()

        // superState is the state the base class wrapped when saving.
        super.onRestoreInstanceState(bottomSheetState.superState)

    }

    /**
     * Example: an extra margin of 4, a status bar of 24 and a handle margin of 8 give topInset 4 +
     * 16 = 20; below API 23 it is always 0.
     */
    private fun updateStatusBarInset(handleTopMargin: Int) {
        val statusBarHeight = ImmerseUtils.getStatusBarHeight(context)
        topInset = resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_extra_margin_on_status_bar)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            topInset = 0
        } else if (handleTopMargin < statusBarHeight) {
            topInset += statusBarHeight - handleTopMargin
        }
    }

    /**
     * Extends the base saved state with the drawer's radius, shift and background mode.
     */
    private class BottomSheetSavedState : BaseSavedState {

        var cornerRadius = 0f
        var translationY = 0f
        var backgroundApplied = false

        constructor(superState: Parcelable) : super(superState)

        /**
         * Reads the fields in the same order writeToParcel writes them: two floats, then an int
         * flag.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            cornerRadius = parcel.readFloat()
            translationY = parcel.readFloat()
            backgroundApplied = parcel.readInt() == 1
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(cornerRadius)
            out.writeFloat(translationY)
            // The boolean is stored as 1 or 0.
            out.writeInt(if (backgroundApplied) 1 else 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<BottomSheetSavedState> {
                override fun createFromParcel(source: Parcel): BottomSheetSavedState {
                    return BottomSheetSavedState(source)
                }

                override fun newArray(size: Int): Array<BottomSheetSavedState?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }

}
