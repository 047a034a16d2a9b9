/*
 * Bundles the row's click action with its usage format and fix texts, read from string resources
 * when build is called.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import com.my.mail.R

/** The cloud row's action and the texts it shows. */
class CloudAdapterConfig(val action: Runnable, val usageFormat: String, val fixText: String)

class CloudAdapterConfigBuilder(private val context: Context) {

    fun build(action: Runnable) = CloudAdapterConfig(
        action, context.getString(R.string.cloud_usage), context.getString(R.string.cloud_fix))
}
