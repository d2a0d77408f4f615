/*
 * Shows the threads of one conversation in a RecyclerView list, with rows that can ask for more
 * threads. getItemViewType maps each item to one of two negative view types.
 * onCreateItemViewHolder inflates the matching layout and builds a ShowMoreViewHolder or a
 * MessageViewHolder. Each holder's bindItem fills its views from the item and wires the click
 * callbacks that were passed to the adapter. The linked-article map reaches holders as a lambda,
 * so they read the adapter's current value when a link is clicked, and replaceItemsAt splices new
 * items into the list in place of an existing row.
 */
package com.melvinia.beacon.internal.presentation.ui.conversation

import adapter.BaseItemAdapter
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.melvinia.beacon.internal.data.extensions.relativeTime
import com.melvinia.beacon.internal.domain.model.BeaconAttachment
import com.melvinia.beacon.ui.R
import databinding.HsBeaconItemConversationBinding
import databinding.HsBeaconItemConversationShowMoreBinding
import extensions.clearLinkClicks
import extensions.hide
import extensions.makeInvisible
import extensions.setLinkClicks
import extensions.setOnSafeClickListener
import extensions.setVisibleOrGone
import extensions.show
import strings.StringResolver
import threads.OwnerAvatar

/**
 * Adapter for the threads of a single conversation, followed by a "show more" row
 */
internal class ConversationAdapter(
  private val conversationId: String,
  private val attachmentClick: (BeaconAttachment, String) -> Unit,
  private val showMoreClicked: (Int, String) -> Unit,
  private val stringResolver: StringResolver,
  private val hyperlinkClicked: (String, Map<String, String>) -> Unit
) : BaseItemAdapter<ConversationAdapterItem>(conversationItemDiffCallback()) {

  /**
   * Read by each MessageViewHolder when a link is clicked. clear() resets it to
   * empty.
   */
  private var linkedArticleIds: Map<String, String> = emptyMap()

  /**
   * After a clear, link clicks pass an empty map until setLinkedArticleIds is called again.
   */
  override fun clear() {
    super.clear()
    linkedArticleIds = emptyMap()
  }

  override fun getItemViewType(position: Int): Int {
    // A Thread item maps to TYPE_THREAD and a ShowMore item maps to TYPE_SHOW_MORE;
    // onCreateItemViewHolder relies on exactly these two values.
    return when (getItem(position)) {
      is ConversationAdapterItem.Thread -> TYPE_THREAD
      is ConversationAdapterItem.ShowMore -> TYPE_SHOW_MORE
    }
  }

  override fun onCreateItemViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BaseItemAdapter.BaseItemViewHolder<ConversationAdapterItem> {
    val inflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      TYPE_SHOW_MORE -> ShowMoreViewHolder(
        inflater.inflate(getLayoutResId(viewType), parent, false),
        showMoreClicked,
        stringResolver
      )

      // The last argument is a lambda over the field, not its value, so a holder created before
      // setLinkedArticleIds still reads the newest map.
      TYPE_THREAD -> MessageViewHolder(
        inflater.inflate(getLayoutResId(viewType), parent, false),
        attachmentClick,
        conversationId,
        stringResolver,
        hyperlinkClicked,
        { linkedArticleIds }
      )

      else -> throw IllegalStateException("Unknown ViewType \"$viewType\" received")
    }
  }

  /**
   * Works on a copy of currentList: it drops the last item first, then the item at index, then
   * inserts items at index. Example: [A, B, S, C, L] with index 2 and items [X, Y] becomes [A, B,
   * S, C], then [A, B, C], then [A, B, X, Y, C]. It expects a non-empty list and an index below
   * its last index.
   */
  fun replaceItemsAt(index: Int, items: List<ConversationAdapterItem>) {
    val list = currentList.toMutableList()
    val lastIndex = list.lastIndex
    list.removeAt(lastIndex)
    notifyItemRemoved(lastIndex)

    list.removeAt(index)
    notifyItemRemoved(index)

    list.addAll(index, items)
    notifyItemRangeChanged(index, items.size)

    submitList(list)
  }

  /**
   * Rows read the map when a link is clicked, so rows built before this call get the new map too.
   */
  fun setLinkedArticleIds(ids: Map<String, String>) {
    linkedArticleIds = ids
  }

  /**
   * The sealed base gives both holders a common type under the BaseItemViewHolder that
   * onCreateItemViewHolder returns.
   */
  sealed class ConversationViewHolder(
    private val containerView: View
  ) : BaseItemAdapter.BaseItemViewHolder<ConversationAdapterItem>(containerView)

  class ShowMoreViewHolder(
    containerView: View,
    private val showMoreClicked: (Int, String) -> Unit,
    private val stringResolver: StringResolver
  ) : ConversationViewHolder(containerView) {

    private val binding = HsBeaconItemConversationShowMoreBinding.bind(containerView)

    override fun bindItem(item: ConversationAdapterItem, itemClick: (ConversationAdapterItem) -> Unit) {
      binding.showMore.apply {
        text = stringResolver.showMore()
        setOnSafeClickListener {
          // adapterPosition is read when the click happens, so it reflects the row's place at that
          // moment. The cast holds because only TYPE_SHOW_MORE items are bound to this holder.
          showMoreClicked(adapterPosition, (item as ConversationAdapterItem.ShowMore).threadId)
        }
      }
    }
  }

  class MessageViewHolder(
    containerView: View,
    private val attachmentClick: (BeaconAttachment, String) -> Unit,
    private val conversationId: String,
    private val stringResolver: StringResolver,
    private val hyperlinkClicked: (String, Map<String, String>) -> Unit,
    private val linkedArticleIds: () -> Map<String, String>
  ) : ConversationViewHolder(containerView) {

    private val binding = HsBeaconItemConversationBinding.bind(containerView)

    override fun bindItem(item: ConversationAdapterItem, itemClick: (ConversationAdapterItem) -> Unit) {
      // The cast holds because only TYPE_THREAD items are bound to this holder.
      val conversation = (item as ConversationAdapterItem.Thread).thread

      bindAuthor()

      // Each branch sets the visibility of the owner views itself. Image hides the received text
      // and shows the avatar, plus the label if there is a name. Label hides the image, shows the
      // label, and shows the received text only when createdByOwner is true. None hides all three.
      when (val ownerAvatarData = conversation.ownerAvatar) {
        is OwnerAvatar.Image -> bindAvatar(ownerAvatarData)
        is OwnerAvatar.Label -> bindOwnerState(conversation.createdByOwner)
        is OwnerAvatar.None -> hideOwnerViews()
      }

      bindTime(conversation.createdAt)
      // read is false for an unread thread, so its negation turns the indicator on.
      bindUnreadIndicator(conversation.read.not())
      bindBody(conversation.text, linkedArticleIds, hyperlinkClicked)
      bindAttachments(conversation.attachments, attachmentClick, conversationId)
    }

    private fun bindAvatar(avatar: OwnerAvatar.Image) {
      hide(binding.messagedReceived)

      binding.ownerImage.run {
        renderAvatarOrInitials(avatar.initials, avatar.image)
        show(this)
      }
      // A null name hides the label, so a reused row does not keep a name from an earlier thread.
      avatar.name?.let {
        binding.ownerLabel.text = it
        show(binding.ownerLabel)
      } ?: hide(binding.ownerLabel)
    }

    private fun bindTime(createdAt: String) {
      binding.timestamp.text = createdAt.relativeTime(stringResolver.relativeTimeLabel())
    }

    private fun bindAuthor() {
      // Joins the two resolver strings with a period and a space, for example "A" and "B" become
      // "A. B".
      val formattedAuthorText = "${stringResolver.messageReceived()}. ${stringResolver.messageReceivedDetail()}"
      binding.messagedReceived.text = formattedAuthorText
    }

    private fun bindOwnerState(createdByOwner: Boolean) {
      hide(binding.ownerImage)

      binding.ownerLabel.text = stringResolver.ownerLabel()
      show(binding.ownerLabel)
      setVisibleOrGone(binding.messagedReceived, createdByOwner)
    }

    private fun bindUnreadIndicator(isUnread: Boolean) {
      if (isUnread) {
        show(binding.unreadIndicator)
      } else {
        makeInvisible(binding.unreadIndicator)
      }
    }

    private fun bindBody(
      text: String,
      linkedArticleIds: () -> Map<String, String>,
      hyperlinkClicked: (String, Map<String, String>) -> Unit
    ) {
      // Empty text hides the body. Otherwise the text is set and link clicks are set up, and the
      // map is fetched inside the click so that it is current at click time.
      if (text.isEmpty()) {
        hide(binding.threadBody)
      } else {
        binding.threadBody.apply {
          this.text = text
          movementMethod = LinkMovementMethod.getInstance()
          clearLinkClicks()
          setLinkClicks { url -> hyperlinkClicked(url, linkedArticleIds()) }
          show(this)
        }
      }
    }

    private fun hideOwnerViews() {
      hide(binding.messagedReceived)
      hide(binding.ownerImage)
      hide(binding.ownerLabel)
    }

    private fun bindAttachments(
      attachments: List<BeaconAttachment>,
      onAttachmentClick: (BeaconAttachment, String) -> Unit,
      conversationId: String
    ) {
      if (attachments.isEmpty()) {
        hide(binding.attachmentsContainer)
      } else {
        // Rows are reused, so earlier attachment views are removed before new ones are added;
        // without this, attachments from earlier binds would pile up.
        binding.attachmentsContainer.removeAllViews()
        attachments.forEach { attachment ->
          binding.attachmentsContainer.addView(
            (
              LayoutInflater.from(itemView.context).inflate(
                R.layout.hs_beacon_view_conversation_attachment, binding.attachmentsContainer, false
              ) as TextView
              ).apply {
                text = attachment.filename
                setOnClickListener {
                  // Each view's listener captures its own attachment along with the conversation
                  // id.
                  onAttachmentClick(attachment, conversationId)
                }
              }
          )
        }
        show(binding.attachmentsContainer)
      }
    }
  }

  /**
   * Any type other than TYPE_SHOW_MORE uses the thread layout. onCreateItemViewHolder has already
   * rejected unknown types.
   */
  private fun getLayoutResId(viewType: Int) = when (viewType) {
    TYPE_SHOW_MORE -> R.layout.hs_beacon_item_conversation_show_more
    else -> R.layout.hs_beacon_item_conversation
  }

  companion object {
    /**
     * These are negative constants that getItemViewType returns and onCreateItemViewHolder matches on.
     */
    private const val TYPE_THREAD = -1
    private const val TYPE_SHOW_MORE = -2
  }
}
