/*
 * Shows one conversation's threads in a data view that switches between loading, list and error
 * states. Each fetch runs a new ConversationReducer through ConversationReducerFetchLambda in the
 * lifecycle scope. The result either becomes the whole list or, after a "show more" tap, replaces
 * the rows from that index on. The conversation id is read from the launching intent's extra,
 * which start puts in.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.ui.R
import databinding.HsBeaconActivityConversationsBinding
import di.BeaconKoinComponent
import extensions.ActivityExtras
import extensions.getExtraString
import kotlinx.coroutines.launch
import org.koin.core.component.get
import result.ConversationResult
import strings.StringResolver

/**
 * The threads of one conversation, newest first. When there are more than the first fetch brings, a
 * "show more" row before the last of them fetches the rest. The toolbar's action opens the reply
 * screen; a sent reply fetches the threads again.
 */
internal class ConversationActivity : AppCompatActivity(), BeaconKoinComponent {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        HsBeaconActivityConversationsBinding.inflate(layoutInflater)
    }
    private val strings: StringResolver = get()
    private val conversationId by lazy(LazyThreadSafetyMode.NONE) { getExtraString(EXTRA_ID) }
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        // The first and last callbacks open a URL in another app through ActivityExtras; the
        // middle one fetches everything from the index it receives.
        ConversationAdapter(conversationId, { file, _ -> open(file.url) }, { index, _ -> fetch(index) }, strings) { url, _ ->
            open(url)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        title = strings.conversationTitle()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.dataView.bindAdapter(adapter)
        fetch()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.hs_beacon_reply).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // onCreateOptionsMenu adds only the reply item, so every item other than Up opens the
        // reply screen.
        if (item.itemId == android.R.id.home) finish() else ComposeReplyActivity.start(this, conversationId)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked against ComposeReplyActivity's constant. A match fetches from
        // the start, so the list goes back to the first LIMIT threads.
        if (resultCode == ComposeReplyActivity.REQUEST_RESULT_MESSAGE_SENT) fetch()
    }

    private fun open(url: String) = ActivityExtras.openUri(this, Uri.parse(url))

    /** Without [index], the first threads; with it, every thread from there on replaces the "show more" row. */
    private fun fetch(index: Int = -1) {
        binding.dataView.showLoading()
        lifecycleScope.launch {
            // A negative index is the first load, capped at LIMIT; any other index asks for every
            // thread so the hidden ones can be shown.
            val limit = if (index < 0) LIMIT else Int.MAX_VALUE
            when (val result = ConversationReducerFetchLambda(ConversationReducer(get()), conversationId, limit)()) {
                is ConversationResult.ThreadsLoaded -> {
                    val rows = result.items
                    when {
                        // Expanding from index 4: the full list's first four rows are dropped, and
                        // the rest go to replaceItemsAt at position 4, where the ShowMore row
                        // stands.
                        index >= 0 -> adapter.replaceItemsAt(index, rows.drop(index))
                        result.hasMore -> {
                            // For rows t1..t5 with more waiting, the list becomes t1..t4,
                            // ShowMore(t5.id), t5. This needs a non-empty list whose last row is a
                            // Thread.
                            val last = rows.last() as ConversationAdapterItem.Thread
                            adapter.submitList(rows.dropLast(1) + ConversationAdapterItem.ShowMore(last.thread.id) + last)
                        }
                        else -> adapter.submitList(rows)
                    }
                    binding.dataView.showList()
                }
                is MviResult.Error -> binding.dataView.showError(result) { fetch(index) }
            }
        }
    }

    companion object {
        private const val EXTRA_ID = "com.melvinia.beacon.ui.EXTRA_CONVERSATION_ID"
        private const val LIMIT = 5

        fun start(activity: Activity, conversationId: String) {
            activity.startActivity(Intent(activity, ConversationActivity::class.java).putExtra(EXTRA_ID, conversationId))
        }
    }
}
