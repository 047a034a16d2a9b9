/*
 * Hosts the mailbox screen and serves as context, section holder, navigator and error delegate for
 * the cloud section. It owns a MailLifecycle that it fires on each onStart and passes, with the
 * shared AccessProcessorState and a CloudPresenterFactory, into CloudSectionView; the adapter it
 * receives goes into the cloud_section list. Clicks open BonusActivity or a dialog listing sticker
 * packs.
 */
package ru.pelraro.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.my.mail.R
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.MailLifecycle
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.StickerPackLoader
import ru.pelraro.mailapp.ParseContext
import ru.pelraro.ui.bonus.BonusActivity
import ru.pelraro.ui.bottomdrawer.BottomDrawerDialog
import ru.pelraro.ui.cloud.CloudSectionView
import ru.pelraro.ui.fragments.adapter.CloudInfoAdapter
import ru.pelraro.ui.fragments.mailbox.CloudPresenterFactory
import ru.pelraro.ui.fragments.mailbox.CloudSectionHolder
import ru.pelraro.utils.Locator

/** The mailbox screen: the cloud section, and the ways to the bonuses and the sticker packs. */
class MailboxActivity : Activity(), CloudSectionHolder, MailNavigator, ErrorDelegate {

    /**
     * There is one per screen, so followers registered for this screen run only on this screen's
     * starts.
     */
    private val lifecycle = MailLifecycle()
    private lateinit var cloudSectionView: CloudSectionView
    private lateinit var cloudSection: ListView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mailbox)
        cloudSection = findViewById(R.id.cloud_section)
        val accessState = Locator.from(this).locate(AccessProcessorState::class.java)
        // CloudPresenterFactory makes CloudPresenterImpl, which follows the lifecycle it is given
        // and checks access through accessState.
        cloudSectionView = CloudSectionView(this, this, this, CloudPresenterFactory(), lifecycle, accessState, this)
        cloudSectionView.bindSectionHolder(this)
        findViewById<TextView>(R.id.bonuses).setOnClickListener {
            startActivity(Intent(this, BonusActivity::class.java))
        }
        findViewById<TextView>(R.id.stickers).setOnClickListener { showStickerPacks() }
    }

    override fun onStart() {
        super.onStart()
        // Fires the followers after the platform's start, on every return to the screen, not just
        // the first.
        lifecycle.onStart()
    }

    override fun onDestroy() {
        cloudSectionView.release()
        super.onDestroy()
    }

    private fun showStickerPacks() {
        val packs = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        StickerPackLoader.loadStickerPacks(ParseContext()).forEach {
            // Each pack becomes one line from the sticker_pack string, given its name and sticker
            // count; a new dialog is built on every click.
            packs.addView(TextView(this).apply { text = getString(R.string.sticker_pack, it.name, it.stickers.size) })
        }
        BottomDrawerDialog(this).apply { setContentView(packs) }.show()
    }

    override fun addSection(adapter: CloudInfoAdapter) {
        cloudSection.adapter = adapter
    }

    override fun updateSection(adapter: CloudInfoAdapter) = adapter.notifyDataSetChanged()

    override fun removeSection(adapter: CloudInfoAdapter) {
        // Clearing the adapter empties the cloud list.
        cloudSection.adapter = null
    }

    override fun showCloud() {
        val login = Locator.from(this).locate(DataManager::class.java).currentAccount ?: return
        // The login is appended to the deep link text as it stands; with no current account the
        // method returns before building it.
        val link = getString(R.string.app_mail_cloud_home_deeplink) + login
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
    }

    override fun showError(error: Exception) {
        Toast.makeText(this, error.message, Toast.LENGTH_LONG).show()
    }
}
