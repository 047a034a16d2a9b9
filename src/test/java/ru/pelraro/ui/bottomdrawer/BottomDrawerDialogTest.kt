/*
 * Tests the bottom drawer dialog and its drawer view. The dialog puts given content below a handle
 * inside the drawer, opens half expanded after a short animation with a dimmed backdrop, and
 * cancels itself when the drawer is hidden by back press or accessibility dismiss. The drawer
 * alone maps a slide offset to a morph: above about three quarters its own background goes, the
 * content and handle shift down, and the corners flatten. That offset is also saved and restored
 * with the view hierarchy. The main looper clock is moved forward by hand so each stage of the
 * animation can be checked.
 */
package ru.pelraro.ui.bottomdrawer

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.support.design.widget.BottomSheetBehavior
import android.support.v4.view.ViewCompat
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import com.my.mail.R
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric runs the dialog, its animations and view state saving here.
 */
@RunWith(RobolectricTestRunner::class)
class BottomDrawerDialogTest {

    /**
     * A plain Activity is enough as the host window for the dialog and the drawer.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Moves the main looper clock forward by the given time and runs every task that falls due,
     * which steps the drawer animations.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * The `!!` throws if the dialog has no drawer, so a missing view fails the test at this point.
     */
    private fun BottomDrawerDialog.drawer() = findViewById<BottomDrawer>(R.id.bottom_sheet_drawer)!!

    /**
     * The dim is the coordinator's background alpha, from 0 to 255.
     */
    private fun BottomDrawerDialog.dim() = findViewById<View>(R.id.bottom_sheet_coordinator)!!.background.alpha

    @Test
    fun showsContentHalfExpandedAndCancelsWhenHidden() {
        // Shorter than the screen and taller than its half, so half expanded is a state of its own.
        val content = TextView(activity).apply { height = activity.resources.displayMetrics.heightPixels * 2 / 3 }
        val dialog = BottomDrawerDialog(activity).apply { setContentView(content) }
        var cancelled = false
        dialog.setOnCancelListener { cancelled = true }
        dialog.show()
        val drawer = dialog.drawer()
        val behavior = BottomSheetBehavior.from(drawer)
        // The given content is wrapped in a content area whose parent is the drawer itself.
        val contentArea = content.parent as View
        assertEquals(drawer, contentArea.parent)
        // The content area starts at or below the bottom of the handle, so the handle is never
        // covered.
        assertTrue(contentArea.top >= drawer.findViewById<View>(R.id.handle_view)!!.bottom)

        // 100 ms after show the drawer is still hidden with no dim, so it opens by animating up
        // from hidden.
        idleFor(100)
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, behavior.state)
        assertEquals(0, dialog.dim())
        idleFor(1000)
        assertEquals(BottomSheetBehavior.STATE_HALF_EXPANDED, behavior.state)
        // Half expanded, the backdrop is dimmed to 0x99, which is 153 of 255.
        assertEquals(0x99, dialog.dim())

        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        idleFor(1000)
        // Fully expanded, the drawer's own background is removed, in line with the morph threshold
        // checked in the third test.
        assertNull(drawer.background)
        // A restored dialog keeps the full dim of the expanded one.
        val restored = BottomDrawerDialog(activity).apply { setContentView(TextView(activity)) }
        // The saved state of the expanded dialog brings the same dim into a new dialog before it
        // is shown.
        restored.onRestoreInstanceState(dialog.onSaveInstanceState())
        assertEquals(0x99, restored.dim())

        // Back press hides the drawer, and once it is hidden the dialog is cancelled and
        // dismissed.
        dialog.onBackPressed()
        idleFor(1000)
        assertTrue(cancelled)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun showsLayoutContentAndCancelsOnAccessibilityDismiss() {
        // Content given as a layout resource is inflated into the drawer just like a view.
        val dialog = BottomDrawerDialog(activity).apply { setContentView(android.R.layout.simple_list_item_1) }
        var cancelled = false
        dialog.setOnCancelListener { cancelled = true }
        dialog.show()
        assertNotNull(dialog.drawer().findViewById<View>(android.R.id.text1))

        // The dismiss action from accessibility hides the drawer and cancels the dialog.
        ViewCompat.performAccessibilityAction(dialog.drawer(), AccessibilityNodeInfoCompat.ACTION_DISMISS, null)
        // Zero time is enough here, as only tasks already due have to run.
        idleFor(0)
        assertTrue(cancelled)
    }

    @Test
    fun drawerMorphsAboveThreeQuartersAndRestoresItsState() {
        // The drawer on its own has the handle as its first child and the content area as its
        // second.
        val drawer = BottomDrawer(activity)
        val handle = drawer.getChildAt(0)
        val content = drawer.getChildAt(1)
        // The private gradient is read by reflection because the view's public background becomes
        // null during the morph, while this drawable keeps the corner radii.
        val gradient = BottomDrawer::class.java.getDeclaredField("background").apply { isAccessible = true }
            .get(drawer) as GradientDrawable
        val cornerRadius = activity.resources.getDimension(R.dimen.bottom_sheet_corner_radius)

        // The background goes between offsets 0.744 and 0.745, and below that the content is not
        // shifted.
        drawer.setOffset(0.744f)
        assertNotNull(drawer.background)
        assertEquals(0f, content.translationY)
        drawer.setOffset(0.745f)
        assertNull(drawer.background)
        drawer.setOffset(1f)
        val fullShift = content.translationY
        assertTrue(fullShift > 0)
        assertEquals(0f, gradient.cornerRadii!![0])
        // The values fit a linear ramp from 0.75 to 1: (0.875 − 0.75) / 0.25 = 0.5, so shift and
        // corner radius are each at half.
        drawer.setOffset(0.875f)
        assertEquals(fullShift / 2, content.translationY, 0.01f)
        assertEquals(fullShift / 2, handle.translationY, 0.01f)
        assertEquals(cornerRadius / 2, gradient.cornerRadii!![0], 0.01f)
        // The gradient fills the drawer wherever its parent places it.
        drawer.layout(0, 100, 400, 600)
        // Drawing updates the gradient bounds; placed at top 100 with bottom 600, the drawer is
        // 500 high, and the bounds start at 0,0 in its own coordinates.
        drawer.draw(Canvas())
        assertEquals(Rect(0, 0, 400, 500), gradient.bounds)

        // The offset is saved in the hierarchy state, so a new drawer restored from it shows the
        // same half shift.
        val state = SparseArray<Parcelable>().also { drawer.saveHierarchyState(it) }
        val restored = BottomDrawer(activity).apply { restoreHierarchyState(state) }
        assertEquals(fullShift / 2, restored.getChildAt(1).translationY, 0.01f)
        val restoredState = SparseArray<Parcelable>().also { restored.saveHierarchyState(it) }
        // Saving the restored drawer again gives the same bytes, so nothing is lost or added in
        // the round trip.
        assertArrayEquals(marshall(state), marshall(restoredState))
    }

    /**
     * writeSparseArray takes a SparseArray of Any, hence the unchecked cast; marshall returns the
     * parcel's raw bytes, so two states compare by content.
     */
    @Suppress("UNCHECKED_CAST")
    private fun marshall(state: SparseArray<Parcelable>) =
        Parcel.obtain().apply { writeSparseArray(state as SparseArray<Any>) }.marshall()
}
