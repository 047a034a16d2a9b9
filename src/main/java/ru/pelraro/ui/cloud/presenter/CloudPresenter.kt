/*
 * Splits the cloud section into the presenter, a listener that shows or removes the row, and
 * callbacks that open the cloud and track the fix button.
 */
package ru.pelraro.ui.cloud.presenter

import ru.pelraro.logic.content.UserMailCloudInfo

interface CloudPresenter {

    fun onActionClicked(info: UserMailCloudInfo)

    fun release()

    interface CloudInfoListener {
        fun showCloudInfo(cloudInfo: UserMailCloudInfo)
        fun detachAdapter()
    }

    interface CloudViewCallbacks {
        fun onOpenCloud()
        fun openCloud(cloudInfo: UserMailCloudInfo, shouldTryToLaunchApp: Boolean)
        fun trackFixButtonAction(viewCase: String, isInstalled: Boolean)
    }
}
