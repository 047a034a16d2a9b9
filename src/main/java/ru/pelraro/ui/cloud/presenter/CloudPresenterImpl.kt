/*
 * Shows the cloud row at each MailLifecycle start. It follows the lifecycle from construction
 * until release, looks up the current account's stored cloud values, and shows them only when
 * access is granted; otherwise it removes the row. A click on a full cloud checks whether the
 * cloud app is installed before tracking and opening it.
 */
package ru.pelraro.ui.cloud.presenter

import android.content.Context
import com.my.mail.R
import ru.pelraro.auth.AccountManager
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.MailLifecycle
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.utils.Locator

/** Shows the current account's cloud at every start of the screen and handles the row's action. */
class CloudPresenterImpl(
    private val listener: CloudPresenter.CloudInfoListener,
    private val callbacks: CloudPresenter.CloudViewCallbacks,
    private val lifecycle: MailLifecycle,
    private val accessProcessorState: AccessProcessorState,
    private val errorDelegate: ErrorDelegate,
    private val context: Context
) : CloudPresenter {

    /**
     * Kept in a field so that release can unfollow the same instance it followed.
     */
    private val onStart = Runnable { showCloudInfo() }

    init {
        lifecycle.follow(onStart)
    }

    private fun showCloudInfo() {
        try {
            val locator = Locator.from(context)
            val info = locator.locate(DataManager::class.java).currentAccount?.let {
                UserMailCloudInfo.of(locator.locate(AccountManager::class.java), it)
            }
            // With no account or no cloud values, the access check is skipped and the row is
            // removed.
            if (info != null && accessProcessorState.isAccessGranted()) {
                listener.showCloudInfo(info)
            } else {
                listener.detachAdapter()
            }
        } catch (e: Exception) {
            // Any failure, such as stored values that are not numbers, shows the error and also
            // removes the row.
            errorDelegate.showError(e)
            listener.detachAdapter()
        }
    }

    /** On a full cloud the row is the fix button; otherwise it opens the cloud. */
    override fun onActionClicked(info: UserMailCloudInfo) {
        if (info.isFull) {
            val packageName = context.getString(R.string.cloud_package_name)
            // A launch intent exists only for an installed package with a launcher entry, so its
            // presence is taken to mean installed.
            val installed = context.packageManager.getLaunchIntentForPackage(packageName) != null
            callbacks.trackFixButtonAction(VIEW_CASE_FULL, installed)
            callbacks.openCloud(info, installed)
        } else {
            callbacks.onOpenCloud()
        }
    }

    override fun release() = lifecycle.unfollow(onStart)

    companion object {
        private const val VIEW_CASE_FULL = "cloud_full"
    }
}
