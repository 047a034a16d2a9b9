/*
 * Creates the cloud presenter as a CloudPresenterImpl, passing every argument through; the new
 * presenter starts following the given lifecycle at once, so each one made needs release.
 */
package ru.pelraro.ui.fragments.mailbox

import android.content.Context
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.MailLifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.cloud.presenter.CloudPresenter
import ru.pelraro.ui.cloud.presenter.CloudPresenterImpl

class CloudPresenterFactory {

    fun createCloudPresenter(
        listener: CloudPresenter.CloudInfoListener,
        callbacks: CloudPresenter.CloudViewCallbacks,
        lifecycle: MailLifecycle,
        accessProcessorState: AccessProcessorState,
        errorDelegate: ErrorDelegate,
        context: Context
    ): CloudPresenter =
        CloudPresenterImpl(listener, callbacks, lifecycle, accessProcessorState, errorDelegate, context)
}
