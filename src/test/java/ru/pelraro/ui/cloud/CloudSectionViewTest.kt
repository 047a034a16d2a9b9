/*
 * Tests the cloud row on the mailbox screen and the pieces behind it. The presenter decides
 * whether the current account's cloud usage can be shown, the view turns a click into the best
 * intent for what is installed, and the navigation service picks the first step that gives a link
 * a command. Accounts are seeded through the shared helper before the activity is built, and
 * installed cloud apps are faked through Robolectric's package manager. Clicks are followed by
 * idling the main looper and reading the intent the activity recorded.
 */
package ru.pelraro.ui.cloud

import android.accounts.Account
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.ListView
import android.widget.TextView
import com.my.mail.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.pelraro.addAccount
import ru.pelraro.auth.AccountManager
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.MailLifecycle
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.logic.navigation.NavigationCommand
import ru.pelraro.logic.navigation.NavigationService
import ru.pelraro.logic.navigation.NavigationStep
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.ui.MailboxActivity
import ru.pelraro.ui.cloud.presenter.CloudPresenter
import ru.pelraro.ui.fragments.mailbox.CloudPresenterFactory
import ru.pelraro.utils.Locator

@RunWith(RobolectricTestRunner::class)
class CloudSectionViewTest {

    /**
     * Robolectric gives each test a new application, so accounts and installed apps do not carry
     * over between tests.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val login = "a@mail.example"
    /**
     * The expected cloud link is the app's deep link prefix followed by the login.
     */
    private val link = context.getString(R.string.app_mail_cloud_home_deeplink) + login

    private fun launch() = Robolectric.buildActivity(MailboxActivity::class.java).setup().get()

    /**
     * Returns the intent started by a click on the first cloud row, or null when the click starts
     * nothing.
     */
    private fun MailboxActivity.clickCloudRow(): Intent? {
        val section = findViewById<ListView>(R.id.cloud_section)!!
        // The row is built fresh from the adapter rather than found among the list's children, so
        // the click works whether or not the list has been laid out.
        section.adapter.getView(0, null, section).performClick()
        // The click's work is posted to the main thread, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsTheCloudAndOpensItOnClick() {
        // 1024 of 2048 bytes reads as 1.0 kB of 2.0 kB in decimal kilobytes.
        addAccount(context, login, "token", 1024, 2048)
        val activity = launch()
        val section = activity.findViewById<ListView>(R.id.cloud_section)!!

        assertEquals(1, section.adapter.count)
        assertEquals("a@mail.example: 1.0 kB of 2.0 kB used", (section.adapter.getView(0, null, section) as TextView).text)
        // With no cloud app installed, a click opens the link as a plain VIEW intent.
        val opened = activity.clickCloudRow()!!
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
    }

    @Test
    fun fixButtonOfAFullCloudOpensTheBestTarget() {
        // Used equal to total makes the cloud count as full, which brings the fix-button path into
        // play.
        addAccount(context, login, "token", 2048, 2048)
        val activity = launch()
        val packageManager = shadowOf(context.packageManager)

        val inNavigator = activity.clickCloudRow()!!
        assertEquals(link, inNavigator.dataString)
        assertEquals(login, inNavigator.getStringExtra("account_login"))
        // The fix-button action is logged with the case cloud_full and the cloud app marked as not
        // installed.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any {
            it.msg == "CloudFixButton_Action {viewCase=cloud_full, installed=false}" })
        // Asked to launch the cloud app while it isn't installed, the view opens the link instead.
        CloudSectionView(activity, activity, activity, CloudPresenterFactory(), MailLifecycle(),
            Locator.from(context).locate(AccessProcessorState::class.java), activity)
            .openCloud(UserMailCloudInfo(login, 2048, 2048), true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(link, shadowOf(activity).nextStartedActivity.dataString)

        // Once the cloud package has a launcher activity, the click targets that activity
        // directly.
        val app = ComponentName(context.getString(R.string.cloud_package_name), "Main")
        packageManager.addActivityIfNotPresent(app)
        packageManager.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        assertEquals(app, activity.clickCloudRow()!!.component)

        // Adding an activity of that package that handles https VIEW intents changes the choice
        // again.
        val viewer = ComponentName(context.getString(R.string.cloud_package_name), "Home")
        packageManager.addActivityIfNotPresent(viewer)
        packageManager.addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        val viewed = activity.clickCloudRow()!!
        assertEquals(link, viewed.dataString)
        // A link that an installed handler can open is sent as an implicit VIEW intent with the
        // login extra, in place of the launcher.
        assertNull(viewed.component)
        assertEquals(login, viewed.getStringExtra("account_login"))
    }

    @Test
    fun presenterShowsOnlyAReadableGrantedCloudUntilReleased() {
        // Three accounts: the first has usage but no token, the second a token but no usage, and
        // the third both.
        addAccount(context, login, null, 1, 2)
        addAccount(context, "b@mail.example", "token")
        addAccount(context, "c@mail.example", "token", 1, 2)
        val shown = mutableListOf<String>()
        val listener = object : CloudPresenter.CloudInfoListener {
            override fun showCloudInfo(cloudInfo: UserMailCloudInfo) { shown += cloudInfo.login }
            override fun detachAdapter() { shown += "detached" }
        }
        val errors = mutableListOf<Exception>()
        // The lifecycle is driven by hand, and each onStart makes the presenter look at the
        // current account again.
        val lifecycle = MailLifecycle()
        val presenter = CloudPresenterFactory().createCloudPresenter(listener, NoCallbacks, lifecycle,
            Locator.from(context).locate(AccessProcessorState::class.java),
            object : ErrorDelegate { override fun showError(error: Exception) { errors += error } }, context)
        val dataManager = Locator.from(context).locate(DataManager::class.java)

        // The first account added is the current one until it is switched.
        lifecycle.onStart()
        dataManager.setCurrentAccount("b@mail.example")
        lifecycle.onStart()
        dataManager.setCurrentAccount("c@mail.example")
        lifecycle.onStart()
        // Storing usage that is not a number makes the next start fail to read it.
        android.accounts.AccountManager.get(context)
            .setUserData(Account("c@mail.example", AccountManager.ACCOUNT_TYPE), UserMailCloudInfo.KEY_USED, "lots")
        lifecycle.onStart()
        presenter.release()
        lifecycle.onStart()

        // The first three starts give detached, detached and the third login; the unreadable
        // usage, the release and the final start together add only one more detached.
        assertEquals(listOf("detached", "detached", "c@mail.example", "detached"), shown)
        // Exactly one error reaches the error delegate over the whole run.
        assertEquals(1, errors.size)
    }

    @Test
    fun navigationTakesTheFirstStepThatResolves() {
        val command = NavigationCommand(Intent())
        val none = object : NavigationStep { override fun resolve(link: String): NavigationCommand? = null }
        val some = object : NavigationStep { override fun resolve(link: String) = command }
        val service = Locator.from(context).locate(NavigationService::class.java)
        val results = mutableListOf<NavigationCommand?>()
        val callback = object : CommandObservable.Callback<NavigationCommand> {
            override fun onDone(result: NavigationCommand?) { results += result }
            override fun onCancelled() = Unit
            override fun onError(e: Exception) = Unit
        }

        // Steps are tried in order, and the first non-null answer wins, so the result is the
        // second step's command and not the third's.
        service.resolve(link, listOf(none, some, object : NavigationStep {
            override fun resolve(link: String) = NavigationCommand(Intent())
        })).observe(Runnable::run, callback)
        // When no step resolves, the callback still gets onDone, with null.
        service.resolve(link, listOf(none)).observe(Runnable::run, callback)

        assertEquals(listOf(command, null), results)
    }

    private object NoCallbacks : CloudPresenter.CloudViewCallbacks {
        override fun onOpenCloud() = Unit
        override fun openCloud(cloudInfo: UserMailCloudInfo, shouldTryToLaunchApp: Boolean) = Unit
        override fun trackFixButtonAction(viewCase: String, isInstalled: Boolean) = Unit
    }
}
