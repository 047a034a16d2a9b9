/*
 * Starts a copy of each command's intent from the activity with the extras bundle added, so the
 * command's own intent stays unchanged and extras set before start apply.
 */
package ru.pelraro.logic.navigation.executor

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/** Starts a command's intent from the activity, with the extras given here. */
class ActivityNavigationBuilder(private val activity: Activity) : NavigationExecutor<Activity> {

    val extras = Bundle()

    override fun start(intent: Intent) = activity.startActivity(Intent(intent).putExtras(extras))
}
