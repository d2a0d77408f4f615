/*
 * Pages through the conversation list with ConversationListLoader, keeping the next page number,
 * whether more exist and whether a load is running in fields. A scroll listener starts the next
 * load once the list can scroll no further down. render then appends the page to the adapter's
 * current list, or replaces the list for the first page. The adapter is bound on the first
 * non-empty render.
 */
package com.melvinia.beacon.internal.presentation.ui.conversations

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.conversations.ConversationListLoader
import app.conversations.ConversationPage
import app.conversations.ui.ConversationsAdapter
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.internal.presentation.ui.conversation.ConversationActivity
import databinding.HsBeaconActivityConversationsBinding
import di.BeaconKoinComponent
import kotlinx.coroutines.launch
import org.koin.core.component.get
import strings.StringResolver

/**
 * The customer's previous conversations, a page at a time: the next page loads when the list
 * reaches its end. Tapping a conversation opens its threads.
 */
internal class ConversationsActivity : AppCompatActivity(), BeaconKoinComponent {

    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        HsBeaconActivityConversationsBinding.inflate(layoutInflater)
    }
    private val strings: StringResolver = get()
    private val loader = ConversationListLoader(get())
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        ConversationsAdapter({ ConversationActivity.start(this, it.id) }, strings)
    }
    private var nextPage = 1
    private var hasMore = false
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        title = strings.showPreviousMessagesText()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        binding.dataView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The loading flag keeps a scroll during a running load from starting a second
                // load of the same page. canScrollVertically(1) turns false at the bottom.
                if (hasMore && !loading && !recyclerView.canScrollVertically(1)) loadPage()
            }
        })
        binding.dataView.showLoading()
        loadPage()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun loadPage() {
        loading = true
        lifecycleScope.launch {
            val page = try {
                loader.loadConversations(nextPage)
            } catch (e: Exception) {
                binding.dataView.showError(MviResult.Error(e)) {
                    binding.dataView.showLoading()
                    loadPage()
                }
                null
            }
            loading = false
            page?.let { render(it) }
        }
    }

    private fun render(page: ConversationPage) {
        // This happens before the empty-page case, so the recursive loadPage asks for the
        // following page, not the same one.
        nextPage++
        hasMore = page.hasMore
        val items = if (page.isFirstPage) page.conversations else adapter.currentList + page.conversations
        when {
            // A page with no conversation to show (all without threads) does not end the list.
            page.conversations.isEmpty() && hasMore -> loadPage()
            items.isEmpty() -> binding.dataView.showEmpty(strings.noConversationsTitle(), strings.noConversationsDescription())
            else -> {
                // Binding only on the first shown page keeps later pages from handing the
                // RecyclerView a new adapter.
                if (binding.dataView.recyclerView.adapter == null) binding.dataView.bindAdapter(adapter)
                binding.dataView.showList()
                adapter.submitList(items)
            }
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ConversationsActivity::class.java))
        }
    }
}
