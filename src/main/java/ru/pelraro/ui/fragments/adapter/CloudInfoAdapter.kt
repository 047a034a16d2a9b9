/*
 * Adapts at most one cloud record to a single list row: the count is 1 once a record is set and 0
 * before.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.text.format.Formatter
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import ru.pelraro.logic.content.UserMailCloudInfo

/** One row: the account's login and the cloud space used of total; a click runs the action. */
class CloudInfoAdapter(private val context: Context, private val config: CloudAdapterConfig) : BaseAdapter() {

    private var info: UserMailCloudInfo? = null

    val cloudInfo: UserMailCloudInfo?
        get() = info

    /** The section holder's updateSection refreshes the row. */
    fun setCloudInfo(cloudInfo: UserMailCloudInfo) {
        info = cloudInfo
    }

    override fun getCount() = if (info == null) 0 else 1

    override fun getItem(position: Int) = info

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // ListView asks only for rows below getCount, so info is set here.
        val info = info!!
        // The format receives login, used and total in that order, with the sizes as short
        // human-readable strings from the platform Formatter.
        val usage = String.format(config.usageFormat, info.login,
            Formatter.formatShortFileSize(context, info.used),
            Formatter.formatShortFileSize(context, info.total))
        // A recycled view is reused and its click listener replaced, so each bind runs the
        // config's action.
        return ((convertView ?: TextView(context)) as TextView).apply {
            // A full cloud adds the fix text on a second line.
            text = if (info.isFull) usage + "\n" + config.fixText else usage
            setOnClickListener { config.action.run() }
        }
    }
}
