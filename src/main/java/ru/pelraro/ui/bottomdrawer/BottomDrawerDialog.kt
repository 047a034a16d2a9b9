/*
 * Shows content in a modal dialog as a bottom drawer that starts hidden, rises to half height
 * shortly after start and cancels the dialog once hidden again. Every setContentView variant
 * routes through inflateContent, which wraps the content in a coordinator layout, sets up the
 * BottomSheetBehavior and ties the coordinator background's alpha to the slide position. The slide
 * position is shared in offset, which the slide callback writes, the saved state keeps and restore
 * reapplies. Back presses and the accessibility dismiss action both lead to cancel, by hiding the
 * sheet or by cancelling directly.
 */
package ru.pelraro.ui.bottomdrawer

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.LayoutRes
import android.support.annotation.StyleRes
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.view.AccessibilityDelegateCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat
import android.support.v7.app.AppCompatDialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.my.mail.R

// The theme argument is not used; the dialog always takes the bottom drawer theme.
class BottomDrawerDialog @JvmOverloads constructor(context: Context, @StyleRes themeResId: Int = 0) :
    AppCompatDialog(context, BottomDrawerTheme.getDialogTheme()) {
    /**
     * Null until content is set; onStart and onBackPressed then do nothing.
     */
    private var behavior: BottomSheetBehavior<BottomDrawer>? = null
    private lateinit var coordinator: CoordinatorLayout
    private lateinit var bottomDrawer: BottomDrawer
    /**
     * Slide position shifted by one, so about 0 (hidden) to 2 (expanded), and kept across state
     * saves.
     */
    private var offset = 0f

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun setContentView(@LayoutRes layoutResId: Int) =
        super.setContentView(inflateContent(layoutResId, null))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            // Before Android M the window does not draw system bar backgrounds; from M on it lays
            // out behind a transparent status bar with no window dim, since the coordinator
            // background dims instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            } else {
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor = 0
                // Toggles the light status bar appearance
                decorView.systemUiVisibility = decorView.systemUiVisibility xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    override fun setContentView(view: View) = super.setContentView(inflateContent(0, view))

    override fun setContentView(view: View, layoutParams: ViewGroup.LayoutParams?) =
        super.setContentView(inflateContent(0, view, layoutParams))

    override fun onStart() {
        super.onStart()
        // Waits 150 ms before opening the sheet from the hidden state set in inflateContent; if
        // the user has already moved it from hidden, it is left alone.
        Handler(Looper.getMainLooper()).postDelayed({
            if (behavior != null && window != null) {
                if (behavior!!.state == BottomSheetBehavior.STATE_HIDDEN) {
                    behavior!!.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                }
            }
        }, 150)
    }

    private fun inflateContent(
        @LayoutRes layoutResId: Int,
        view: View?,
        layoutParams: ViewGroup.LayoutParams? = null
    ): View {
        // Each call builds a new container and reassigns coordinator, bottomDrawer and behavior,
        // so only the latest content is tied to the dialog.
        val container = View.inflate(context, R.layout.bottom_sheet_layout, null) as FrameLayout
        coordinator = container.findViewById(R.id.bottom_sheet_coordinator)
        val contentView = when {
            // A layout id is inflated against the coordinator for its layout params but not
            // attached; if a view is passed, it is used as is.
            layoutResId != 0 && view == null -> layoutInflater.inflate(layoutResId, coordinator, false)
            else -> view
        }
        bottomDrawer = coordinator.findViewById(R.id.bottom_sheet_drawer)
        behavior = BottomSheetBehavior.from(bottomDrawer).apply {
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }
        // Collapsed height is half the screen, e.g. 960 px on a 1920 px-tall display.
        behavior?.peekHeight = context.resources.displayMetrics.heightPixels / 2
        behavior?.isHideable = true
        if (layoutParams == null) {
            bottomDrawer.addView(contentView)
        } else {
            bottomDrawer.addView(contentView, layoutParams)
        }
        // Offset is 0 at first, so the background starts fully transparent.
        coordinator.background.setAlpha(offset.toInt())
        behavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // A NaN offset is treated as zero
                offset = if (slideOffset.isNaN()) 0f else slideOffset
                // The library reports -1 when hidden, 0 collapsed and 1 expanded; adding 1 maps
                // this to 0..2.
                offset += 1f
                // The dim grows only between hidden and collapsed: offset 0.5 gives alpha 127,
                // while offset 1.4 (slideOffset 0.4) stays at 255.
                if (offset <= 1) {
                    coordinator.background?.setAlpha((255 * offset).toInt())
                } else {
                    coordinator.background?.setAlpha(255)
                }
                // Passes the drawer 0..1, e.g. 0.7 for offset 1.4.
                bottomDrawer.setOffset(offset / 2f)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    // Reaching hidden, whether by swipe or back press, cancels the dialog.
                    BottomSheetBehavior.STATE_HIDDEN -> cancel()
                }
            }
        })
        ViewCompat.setAccessibilityDelegate(
            bottomDrawer,
            object : AccessibilityDelegateCompat() {
                override fun onInitializeAccessibilityNodeInfo(
                    host: View,
                    info: AccessibilityNodeInfoCompat
                ) {
                    super.onInitializeAccessibilityNodeInfo(host, info)
                    // Marks the drawer dismissable so accessibility services can offer the dismiss
                    // action handled below.
                    info.isDismissable = true
                }

                override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                    if (action == AccessibilityNodeInfoCompat.ACTION_DISMISS) {
                        cancel()
                        return true
                    }
                    return super.performAccessibilityAction(host, action, args)
                }
            })
        // Consumes touches so they do not reach the views below the drawer
        bottomDrawer.setOnTouchListener { _, _ -> true }
        return container
    }

    override fun onSaveInstanceState(): Bundle {
        val bundle = super.onSaveInstanceState()
        bundle.putFloat("offset", offset)
        return bundle
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        offset = savedInstanceState
            .getFloat("offset")
        // Needs coordinator to be set already, so content must be set before state is restored.
        // Clamped as in onSlide: past collapsed the dim is full.
        coordinator.background?.setAlpha((255 * minOf(offset, 1f)).toInt())
    }

    override fun onBackPressed() {
        // Super is not called; hiding the sheet animates it out and the state callback then
        // cancels the dialog.
        behavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
