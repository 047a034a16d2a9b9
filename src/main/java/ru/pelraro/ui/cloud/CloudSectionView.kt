/*
 * Connects a cloud presenter to a section list and opens the mail cloud for an account. The
 * presenter is created during construction with this object as both listener and view callbacks.
 * Info reaches the screen only after bindSectionHolder has set the adapter and holder. Opening the
 * cloud resolves a deep link through the navigation service. When nothing resolves,
 * NavigationCallback falls back to launching the cloud app or to a second navigation through a
 * context step.
 */
package ru.pelraro.ui.cloud

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.my.mail.R
import java.lang.ref.WeakReference
import java.util.LinkedHashMap
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.MailLifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.navigation.NavigationCommand
import ru.pelraro.logic.navigation.NavigationLaunchCallback
import ru.pelraro.logic.navigation.NavigationService
import ru.pelraro.logic.navigation.executor.ActivityNavigationBuilder
import ru.pelraro.logic.navigation.executor.NavigationExecutor
import ru.pelraro.logic.navigation.resolver.ContextNavigationResolver
import ru.pelraro.logic.navigation.resolver.ContextNavigationStep
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.mailbox.cmd.MainThread
import ru.pelraro.ui.MailNavigator
import ru.pelraro.ui.cloud.presenter.CloudPresenter
import ru.pelraro.ui.cloud.presenter.CloudPresenter.CloudInfoListener
import ru.pelraro.ui.cloud.presenter.CloudPresenter.CloudViewCallbacks
import ru.pelraro.ui.fragments.adapter.CloudAdapterConfigBuilder
import ru.pelraro.ui.fragments.adapter.CloudInfoAdapter
import ru.pelraro.ui.fragments.mailbox.CloudPresenterFactory
import ru.pelraro.ui.fragments.mailbox.CloudSectionHolder
import ru.pelraro.utils.Locator
import ru.pelraro.utils.safeutils.SafeCall

class CloudSectionView(
    private val context: Context,
    private val activity: Activity,
    private val navigator: MailNavigator,
    presenterFactory: CloudPresenterFactory,
    lifecycle: MailLifecycle,
    accessProcessorState: AccessProcessorState,
    errorDelegate: ErrorDelegate) : CloudInfoListener, CloudViewCallbacks {

    /**
     * Both stay null until bindSectionHolder; until then showCloudInfo and detachAdapter do
     * nothing.
     */
    private var sectionHolder: CloudSectionHolder? = null
    private val presenter: CloudPresenter = presenterFactory.createCloudPresenter(this, this, lifecycle, accessProcessorState, errorDelegate, context)
    private var adapter: CloudInfoAdapter? = null

    fun getContext(): Context = context

    fun bindSectionHolder(sectionHolder: CloudSectionHolder) {
        this.sectionHolder = sectionHolder
        // The action button sends the adapter's current cloud info to the presenter; it does
        // nothing if no info has been shown yet.
        val config = CloudAdapterConfigBuilder(context).build(Runnable { adapter?.cloudInfo?.let { presenter.onActionClicked(it) } })
        this.adapter = CloudInfoAdapter(context, config).apply {
            sectionHolder.addSection(this)
        }
    }

    override fun showCloudInfo(cloudInfo: UserMailCloudInfo) {
        adapter?.setCloudInfo(cloudInfo)
        // The holder is told to refresh after the adapter gets new info, so the section redraws
        // with it.
        adapter?.let { sectionHolder?.updateSection(it) }
    }

    override fun detachAdapter() {
        adapter?.let { sectionHolder?.removeSection(it) }
    }

    override fun onOpenCloud() {
        navigator.showCloud()
    }

    override fun openCloud(cloudInfo: UserMailCloudInfo, shouldTryToLaunchApp: Boolean) {
        // The login is appended to the deep link resource string, so each account gets its own
        // link.
        val link = context.getString(R.string.app_mail_cloud_home_deeplink) + cloudInfo.login
        val navigationBuilder = ActivityNavigationBuilder(activity).apply { extras.putString("account_login", cloudInfo.login) }
        val contextResolver = ContextNavigationResolver(context)

        // Resolution is asynchronous, and its result is delivered on the main thread to
        // NavigationCallback.
        Locator.from(context).locate(NavigationService::class.java)
                .resolve(link, listOf(contextResolver))
                .observe(MainThread.get(), NavigationCallback(navigationBuilder, cloudInfo.login, link, shouldTryToLaunchApp, this))

    }

    private fun tryLaunchCloudApp(login: String, link: String) {
        // The launch intent falls back to null when the cloud package has none or the lookup
        // fails. NEW_TASK is set because it is started from a plain context.
        val cloudIntent = SafeCall.of<Intent>(context).getLaunchIntentForPackage(context.getString(R.string.cloud_package_name)).orElse(null).get()?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Checks that an activity actually handles the intent. A null intent also ends in null
        // here.
        val component = SafeCall.of<ComponentName>(context).resolveActivity(cloudIntent).orElse(null).get()

        // If the app has no launch intent or no activity handles it, the link is opened through
        // navigation instead.
        if (component == null) {
            openCloudInNavigator(login, link)
        } else {
            context.startActivity(cloudIntent)
        }
    }

    /**
     * Resolves the same link with a ContextNavigationStep, and NavigationLaunchCallback runs the
     * result, so this path has no further fallback.
     */
    private fun openCloudInNavigator(login: String, link: String) {
        val step = ContextNavigationStep(context)
        val builder = ActivityNavigationBuilder(activity).apply { extras.putString("account_login", login) }
        Locator.from(context).locate(NavigationService::class.java)
                .resolve(link, listOf(step))
                .observe(MainThread.get(), NavigationLaunchCallback(builder))
    }

    @Analytics
    override fun trackFixButtonAction(viewCase: String, isInstalled: Boolean) {
        // The event is sent only when the context is not AnalyticsAware.
        val params: MutableMap<String, String> = LinkedHashMap()
        // LinkedHashMap keeps insertion order, so viewCase comes before installed, e.g. installed
        // = "true".
        params["viewCase"] = viewCase
        params["installed"] = isInstalled.toString()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).sendEvent("CloudFixButton_Action", params)
        }
    }

    fun release() {
        presenter.release()
    }

    /**
     * Executes the resolved navigation command, or falls back to launching the cloud app
     * or opening the link when nothing was resolved.
     */
    class NavigationCallback(
        private val executor: NavigationExecutor<*>,
        private val login: String,
        private val link: String,
        private val tryLaunchApp: Boolean,
        cloudSectionView: CloudSectionView) :
            CommandObservable.Callback<NavigationCommand> {
        /**
         * Weakly held so a pending resolution does not keep the view and its activity alive; if it
         * has been collected, the fallback is skipped.
         */
        private val viewRef = WeakReference(cloudSectionView)

        /**
         * A resolved command runs on the activity builder; a null result picks the fallback from
         * tryLaunchApp.
         */
        fun deliver(value: NavigationCommand?) {
            if (value != null) {
                value.execute(executor)
                return
            }
            val view = viewRef.get() ?: return
            if (tryLaunchApp) {
                view.tryLaunchCloudApp(login, link)
            } else {
                view.openCloudInNavigator(login, link)
            }

        }

        /**
         * Only completion reaches deliver; cancellation and errors end silently with no fallback.
         */
        override fun onDone(item: NavigationCommand?) = deliver(item)

        override fun onCancelled() {
        }

        override fun onError(e: Exception) {
        }
    }
}
