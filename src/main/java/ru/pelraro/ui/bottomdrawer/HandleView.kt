/*
 * Draws the drawer handle as three stroke-wide dots joined by two lines. It is flat at progress 0
 * and bends into a V as progress rises to 1. BottomDrawer sets progress through setProgress, which
 * redraws only when the value changes. Progress is kept across the instance state with a small
 * saved-state wrapper.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.FloatRange
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.my.mail.R

class HandleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Vertical bend of the handle; 0 draws a straight bar.
     */
    @FloatRange(from = 0.0, to = 1.0)
    private var progress = 0f
    private val paint = Paint()

    private var strokeWidth = 0f

    init {
        // Thickness in pixels; it also sets the dot radius in onDraw.
        strokeWidth = context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_handle_thickness).toFloat()
        paint.color = ContextCompat.getColor(context, R.color.bottom_drawer_handle_view_color)
        paint.strokeWidth = strokeWidth
        paint.flags = Paint.ANTI_ALIAS_FLAG
    }

    override fun onDraw(canvas: Canvas) {
        // Dots of half the stroke width round off the line ends and joints; the end dots are inset
        // by this radius so they stay inside the width.
        val radius = strokeWidth / 2
        // The half sizes are integer-divided.
        val halfWidth = width / 2
        val halfHeight = height / 2

        val endCircleX = width - radius
        // Largest shift that keeps a dot of this radius inside the view height.
        val maxShift = halfHeight - radius

        // Example: height 10 and stroke 4 give maxShift 3; at progress 1 the ends sit at y 2 and
        // the middle dot at y 8.
        val startCircleY = halfHeight - maxShift * progress
        val centerCircleY = halfHeight + maxShift * progress
        canvas.run {
            // Left end, middle and right end dots, with lines between them; the ends move up and
            // the middle moves down by the same amount.
            drawCircle(radius, startCircleY, radius, paint)
            drawLine(radius, startCircleY, halfWidth.toFloat(), centerCircleY, paint)
            drawCircle(halfWidth.toFloat(), centerCircleY, radius, paint)
            drawLine(halfWidth.toFloat(), centerCircleY, endCircleX, startCircleY, paint)
            drawCircle(endCircleX, startCircleY, radius, paint)
        }

    }

    fun setProgress(@FloatRange(from = 0.0, to = 1.0) progress: Float) {
        // Skips invalidate when the value is unchanged, as happens on every offset below the morph
        // start.
        if (progress != this.progress) {
            this.progress = progress
            invalidate()
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // When super returns null this returns null as well, so the progress is not saved either.
        super.onSaveInstanceState()?.let {
            return HandleViewSavedState(it).apply {
                progress = this@HandleView.progress
            }
        }
        return null
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        val handleViewSavedState = state as HandleViewSavedState
        // Assigned directly without invalidate; the restored value is used on the next draw.
        progress = handleViewSavedState.progress
        super.onRestoreInstanceState(handleViewSavedState.superState)
    }

    /**
     * Carries progress as one float after the base state.
     */
    private class HandleViewSavedState : BaseSavedState {

        var progress = 0f

        constructor(superState: Parcelable) : super(superState)

        /**
         * Parcel constructor used by CREATOR; it reads the single float written in writeToParcel.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            progress = parcel.readFloat()
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeFloat(progress)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<HandleViewSavedState> {
                override fun createFromParcel(source: Parcel): HandleViewSavedState {
                    return HandleViewSavedState(source)
                }

                override fun newArray(size: Int): Array<HandleViewSavedState?> {
                    return arrayOfNulls(size)
                }

            }
        }
    }

}
