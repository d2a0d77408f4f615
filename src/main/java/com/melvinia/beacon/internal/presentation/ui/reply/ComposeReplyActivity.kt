/*
 * Hosts a reply-composing screen whose activity turns user input into ReplyAction values for a
 * Koin-resolved ReplyViewModel and draws the states and one-off events that come back. onCreate
 * inflates the binding, sets up the toolbar and views and creates the validation watcher. The
 * initial Start state triggers a Load carrying the intent extra, and each Loaded state redraws the
 * bottom bar, attachments and prefilled text. Back and home only ask the view model to save a
 * draft. The screen closes with a result code when a Finish event or a Finished state arrives.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import actions.ReplyAction
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextWatcher
import android.view.MenuItem
import attachments.AttachmentItem
import base.BaseBeaconActivity
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.common.widget.FocusBasedTextWatcher
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.extensions.toSpannableStringBuilder
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import databinding.ComposeReplyBinding
import extensions.focusInputLayout
import extensions.getExtraString
import extensions.gone
import extensions.invisible
import extensions.openAttachmentPicker
import extensions.openUriIn
import extensions.setInputHint
import extensions.setTextSilently
import extensions.setVisible
import extensions.showSnackbar
import extensions.visible
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.qualifier.named
import viewmodel.ReplyEvent
import viewmodel.ReplyViewModel

public class ComposeReplyActivity : BaseBeaconActivity() {

    /**
     * Inflated on first access in onCreate; the unsynchronized lazy means it must only be touched
     * from the main thread.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ComposeReplyBinding.inflate(layoutInflater) }
    /**
     * Assigned in setupTextWatcher during onCreate, so it must exist before updateMessageIfNeeded
     * detaches and reattaches it on a Loaded state.
     */
    private lateinit var validationWatcher: TextWatcher
    /**
     * Resolved under the "compose_reply" qualifier against this activity's viewModelStore, so the
     * same instance survives configuration changes.
     */
    override val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            ReplyViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = named(QUALIFIER),
            scope = getKoinScope(),
            parameters = null
        )
    }
    /**
     * Last attachment map drawn, kept so renderContent can skip redrawing identical maps.
     */
    private var renderedItems = emptyMap<String, AttachmentItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupToolbar()
        setupViews()
    }

    override fun applyTexts() {
        binding.replyMessageInputLayout.hint = strings().messageHint()
        title = strings().title()
    }

    /**
     * Reacts only to the file picker's request code with RESULT_OK; when getDataUri yields null,
     * nothing is dispatched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_OPEN_FILE && resultCode == RESULT_OK) {
            data.getDataUri()?.let { uri ->
                viewModel.dispatch(ReplyAction.AttachmentSelected(uri))
            }
        }
    }

    /**
     * super is not called, so the activity stays open until finishWithResult or finishOk runs.
     */
    override fun onBackPressed() {
        saveDraft()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                saveDraft()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onEvent(event: ReplyEvent) {
        when (event) {
            is ReplyEvents.SendMessage -> sendMessage(event.text)
            is ReplyEvents.FocusMessage -> focusMessageInput()
            is ReplyEvents.PickAttachment -> openAttachmentPicker()
            is ReplyEvents.Finish -> finishWithResult(event.isDraft)
            is ReplyEvents.ShowAttachments -> showAttachments()
        }
    }

    /**
     * Start is the first state, and it kicks off loading with the extra passed to start.
     */
    override fun onState(viewState: MviResult) {
        when (viewState) {
            is ReplyState.Loaded -> renderLoaded(viewState)
            is ReplyState.Finished -> finishOk()
            is ReplyState.Loading -> showLoading()
            is ReplyState.Error -> renderError(viewState)
            is MviResult.Start -> viewModel.dispatch(ReplyAction.Load(getInitialMessage()))
        }
    }

    /**
     * The callback reports the current text as MessageChanged so the view model can validate it.
     */
    private fun setupTextWatcher() {
        validationWatcher = FocusBasedTextWatcher(
            binding.replyMessage,
            binding.replyMessageInputLayout,
            onFocused = {
                viewModel.dispatch(ReplyAction.MessageChanged(binding.replyMessage.text.toString()))
            }
        )
    }

    private fun setupViews() = binding.run {
        replyMessageInputLayout.setInputHint(colors())

        setupTextWatcher()
        applyTexts()
    }

    private fun showLoading() = binding.run {
        beaconLoading.visible()
        errorView.gone()
        setContentVisible(false)
    }

    private fun renderLoaded(viewState: ReplyState.Loaded) {
        // The attach button only appears when the loaded config allows attachments; the send
        // callback reads the live text field rather than the state.
        binding.replyBottomBar.render(
            showAttachments = viewState.config.allowAttachments,
            attachFile = { viewModel.dispatch(ReplyAction.RequestAttachment) },
            sendMessage = { sendMessage(binding.replyMessage.text.toString()) }
        )
        renderContent(
            viewState,
            onAttachmentClicked = { attachUri(it.originalUriAsUri) },
            onAttachmentDeletedClicked = { viewModel.dispatch(ReplyAction.AttachmentRemoved(it)) }
        )
        setInitialMessage(viewState.message, viewState.draft)
        hideLoadingAndError()
    }

    private fun renderContent(
        viewState: ReplyState.Loaded,
        onAttachmentClicked: (AttachmentItem) -> Unit,
        onAttachmentDeletedClicked: (String) -> Unit
    ) {
        // Map equality check, so an unchanged attachment set does not rebuild the container on
        // every state emission.
        if (renderedItems == viewState.items) {
            return
        }
        renderedItems = viewState.items
        binding.attachmentContainerView.render(
            renderedItems,
            onAttachmentClicked,
            onAttachmentDeletedClicked
        )
    }

    /**
     * Retrying from the error view resends whatever is currently typed.
     */
    private fun renderError(viewState: MviResult.Error) {
        ErrorView.ErrorType.BeaconViewStateError(
            viewState.throwable,
            ErrorView.ErrorAction {
                // Uses the text at the moment of the click, not the text from when the error was
                // shown.
                sendMessage(binding.replyMessage.text.toString())
            }
        )
            .run(binding.errorView::setErrorType)
            .visible()

        binding.beaconLoading.gone()
        binding.beaconLoading.invisible()
        // Hides the input, attachments and bottom bar so only the error view shows.
        setContentVisible(false)
    }

    private fun hideLoadingAndError() {
        setContentVisible()
        binding.errorView.gone()
        binding.beaconLoading.gone()
    }

    /**
     * One flag drives all three content views together; the default true is used after loading
     * succeeds.
     */
    private fun setContentVisible(show: Boolean = true) {
        binding.replyMessageInputLayout.setVisible(show)
        binding.attachmentContainerView.setVisible(show)
        binding.replyBottomBar.setVisible(show)
    }

    /**
     * Prefilling happens only while the field is empty, so loaded states arriving later never
     * overwrite typed text.
     */
    private fun updateMessageIfNeeded(initialMessage: String) {
        val spannableStringBuilder = initialMessage.toSpannableStringBuilder()
        // Only update the message when the user hasn't started typing in the text field yet.
        if (binding.replyMessage.text.isNullOrEmpty() &&
            binding.replyMessage.text != spannableStringBuilder
        ) {
            // The watcher is detached around the programmatic set so the prefill does not report a
            // MessageChanged as if the user typed it.
            binding.replyMessage.removeTextChangedListener(validationWatcher)
            binding.replyMessage.setTextSilently(initialMessage)
            binding.replyMessage.addTextChangedListener(validationWatcher)
        }
    }

    /**
     * A non-empty draft wins. For example, loaded "Hi" with draft "" fills "Hi", while draft
     * "Hello" fills "Hello".
     */
    private fun setInitialMessage(loadedMessage: String, draftMessage: String) {
        if (draftMessage.isEmpty()) {
            updateMessageIfNeeded(loadedMessage)
        } else {
            updateMessageIfNeeded(draftMessage)
        }
    }

    /**
     * Exceptions without a message show nothing.
     */
    private fun showAttachmentError(exception: AttachmentUploadException) {
        exception.message?.let {
            binding.attachmentContainerView.showSnackbar(it)
        }
    }

    private fun showAttachments() {
        val message = strings().attachmentErrorMessage()
        binding.attachmentContainerView.showSnackbar(message)
    }

    /**
     * Sends both the extra and the current text, so the view model decides whether and how to
     * store the draft.
     */
    private fun saveDraft() {
        viewModel.dispatch(
            ReplyAction.SaveDraft(
                getInitialMessage(),
                binding.replyMessage.text.toString()
            )
        )
    }

    /**
     * The caller sees 100 for a draft and 101 for a sent message.
     */
    private fun finishWithResult(isDraft: Boolean) {
        setResult(if (isDraft) REQUEST_RESULT_DRAFT else REQUEST_RESULT_MESSAGE_SENT)
        close()
    }

    /**
     * Reached from the Finished state; the caller receives Activity.RESULT_OK instead of 100 or
     * 101.
     */
    private fun finishOk() {
        setResult(Activity.RESULT_OK)
        close()
    }

    private fun close() {
        finish()
    }

    /**
     * Attachments come from the container view's current list, not from the rendered state map.
     */
    private fun sendMessage(message: String) {
        viewModel.dispatch(
            ReplyAction.SendMessage(
                getInitialMessage(),
                message,
                binding.attachmentContainerView.attachments
            )
        )
    }

    private fun attachUri(uri: Uri) {
        openUriIn(uri)
    }

    /**
     * Hides the loading and error views first so the focused input is visible.
     */
    private fun focusMessageInput() {
        hideLoadingAndError()
        binding.replyMessageInputLayout.focusInputLayout(true, colors())
    }

    /**
     * Returns the string stored under EXTRA_MESSAGE, which start fills with its conversationId
     * argument.
     */
    private fun getInitialMessage() =
        getExtraString(EXTRA_MESSAGE)

    public companion object {
        private const val EXTRA_MESSAGE = "com.melvinia.beacon.ui.EXTRA_MESSAGE"
        internal const val REQUEST_RESULT_MESSAGE_SENT = 101
        private const val REQUEST_RESULT_DRAFT = 100
        internal const val REQUEST_CODE_OPEN_FILE = 1009
        public const val REQUEST_CODE_COMPOSE_REPLY: Int = 99
        private const val QUALIFIER = "compose_reply"

        // Launches for result with code 99, so the calling activity's onActivityResult receives
        // 100, 101 or RESULT_OK from this screen.
        public fun start(
            context: Activity,
            conversationId: String
        ) {
            with(
                Intent(
                    context,
                    ComposeReplyActivity::class.java
                )
            ) {
                putExtra(EXTRA_MESSAGE, conversationId)
                context.startActivityForResult(
                    this,
                    REQUEST_CODE_COMPOSE_REPLY
                )
            }
        }
    }
}
