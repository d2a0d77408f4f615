/*
 * Shows a screen for sending a new message and switches it between loading, form, error and sent
 * views. The switch is driven by results from a ReplyViewModel arriving in onState and one-off
 * events arriving in onEvent. Each user action, such as typing, attaching, submitting, pausing or
 * finishing, is dispatched to the view model as a SendMessageAction rather than handled here. The
 * overridden finish only dispatches Finish. The activity actually closes through
 * finishWithTransition, once the view model answers with an event. AppBarStateListener follows the
 * collapsing header and swaps the toolbar title between blank and the screen title.
 */
package com.melvinia.beacon.internal.presentation.ui.message

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import androidx.core.os.bundleOf
import com.google.android.material.appbar.AppBarLayout
import com.melvinia.beacon.internal.core.model.CustomFieldValue
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.domain.model.CustomField
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.ErrorView
import com.melvinia.beacon.internal.presentation.extensions.getDataUri
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.internal.presentation.ui.conversations.ConversationsActivity
import com.melvinia.beacon.internal.presentation.ui.home.HomeActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyActivity
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyEvents
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.hideIme
import base.BaseBeaconActivity
import scroll.ScrollChangeListener
import extensions.ActivityExtras
import extensions.applyTitleStyle
import extensions.applySubtitleStyle
import extensions.hideAppBar
import extensions.showAppBar
import extensions.hide
import extensions.show
import extensions.showSnackbar
import extensions.hideAnimated
import extensions.collapse
import extensions.openAttachmentPicker
import viewmodel.ReplyEvent
import viewmodel.ReplyViewModel
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import transition.BackTransitionHelper
import form.MissingFieldsState
import form.MessageFormDefaults
import databinding.ActivitySendMessageBinding

internal class SendMessageActivity : BaseBeaconActivity() {

    companion object {

        /**
         * Stores request code 1003 in the extras as well as passing it to startActivityForResult,
         * because onBackRequested later reads that extra to tell this launch apart from a plain
         * one.
         */
        fun startForResult(context: Activity, backStack: Boolean) {
            val intent = openIntent(context).putExtras(
                bundleOf(
                    "EXTRA_FOR_RESULT_REQUEST_CODE" to 1003,
                    "EXTRA_HOME_IS_BACK_STACK" to backStack
                )
            )
            context.startActivityForResult(intent, 1003)
        }

        fun openIntent(context: Activity): Intent {
            return Intent(context, SendMessageActivity::class.java)
        }

        /**
         * The message put here is shown above the form by readMessageExtra, and only when it is a
         * String.
         */
        fun intent(context: Activity, message: String): Intent {
            val intent = openIntent(context)
            intent.putExtra("EXTRA_MESSAGE", message)
            return intent
        }
    }

    /**
     * Unsynchronized lazy is enough because the binding is first touched in onCreate on the main
     * thread, and every later access is on that thread too.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) { ActivitySendMessageBinding.inflate(layoutInflater) }

    // The back stack flag falls back to false when the extra is missing or not a Boolean
    override val viewModel: ReplyViewModel by viewModel(named("message")) {
        parametersOf(
            (intent?.extras?.get("EXTRA_HOME_IS_BACK_STACK") as? Boolean) ?: false
        )
    }

    /**
     * Holds the most recent Content passed to renderState, starting from the form defaults before
     * any Content arrives.
     */
    private var lastState: SendMessageState.Content = MessageFormDefaults.initialState()
    /**
     * Makes the expanded header show only on the first Content render, so later renders do not
     * reopen a header the keyboard listener has hidden.
     */
    private var expandedHeaderShown = false

    override fun applyColors() {
        window.statusBarColor = colors.statusBarColor

        binding.toolbarExpandedTitle.applyTitleStyle(colors)
        binding.toolbarSubtitle.applyTitleStyle(colors)
        binding.toolbarSubtitle2.applySubtitleStyle(colors)

        binding.collapsingToolbar.setCollapsedTitleTextColor(colors.collapsedTitleColor)
        binding.collapsingToolbar.setBackgroundColor(colors.backgroundColor)
        binding.appBarLayout.setBackgroundColor(colors.backgroundColor)
        binding.collapsingToolbar.setContentScrimColor(colors.backgroundColor)
    }

    override fun applyTexts() {
        title = stringResolver.title()
        binding.toolbarSubtitle.text = stringResolver.subtitle()
        binding.toolbarSubtitle2.text = stringResolver.subtitle2()
        binding.toolbarExpandedTitle.text = stringResolver.title()
    }

    /**
     * Events not listed here, including other ReplyEvent types, are ignored.
     */
    override fun onEvent(event: ReplyEvent) {
        when (event) {
            is SendMessageEvent.Dismiss -> ActivityExtras.goHome(this)
            is SendMessageEvent.AttachmentUploadError -> showAttachmentError(event.exception)
            is SendMessageEvent.FormError -> showFormError()
            is SendMessageEvent.HomeExit -> finishWithTransition(event.exit)
            is SendMessageEvent.GoHome -> {
                HomeActivity.start(this)
                finishWithTransition(false)
            }
            is ReplyEvents.PickAttachment -> openAttachmentPicker()
            else -> Unit
        }
    }

    /**
     * The order of branches matters. ErrorSubmit and ErrorRetry are passed to showError, which
     * takes an MviResult.Error, so they must match before the general MviResult.Error branch or
     * they would lose their retry action. Idle triggers Load, so a fresh view model starts loading
     * as soon as it reports its first state.
     */
    override fun onState(state: MviResult) {
        when (state) {
            is MviResult.Loading -> showLoading()
            is SendMessageState.Content -> renderState(state)
            is SendMessageState.AttachmentFailed -> showAttachmentFileError(state.fileName)
            is SendMessageState.ErrorSubmit -> showError(state) { submitForm() }
            is SendMessageState.ErrorRetry -> showError(state) { viewModel.dispatch(SendMessageAction.Retry) }
            is SendMessageState.Sent -> showSentState(state.showPreviousMessages)
            is MviResult.Error -> showError(state)
            is MviResult.Idle -> viewModel.dispatch(SendMessageAction.Load)
            else -> Unit
        }
    }

    private fun showAttachmentFileError(fileName: String) {
        showForm()
        rootLayout().showSnackbar(stringResolver.attachmentErrorMessage(fileName))
    }

    /**
     * RESULT_OK is set here so a caller that used startForResult sees the send as successful. The
     * previous-messages callback calls the overridden finish, so the activity closes only once the
     * view model reacts to Finish.
     */
    private fun showSentState(showPreviousMessagesButton: Boolean) {
        binding.appBarLayout.hideAppBar()
        configureToolbar()
        binding.messageSentView.hideAnimated()
        binding.messageSentView.renderConversationSentSuccessfully(
            showPreviousMessagesButton,
            { viewModel.dispatch(SendMessageAction.SentDone) },
            {
                ConversationsActivity.start(this)
                finish()
            }
        )
        binding.messageSentView.show()
        binding.beaconLoading.hide()
        binding.messageForm.hide()
        binding.errorView.hide()
        binding.beaconBottomBar.hide()
        setResult(Activity.RESULT_OK)
    }

    /**
     * When retry is null, errorAction stays null and the error view is given no action. Otherwise
     * the action re-runs the given lambda.
     */
    private fun showError(
        error: MviResult.Error,
        retry: (() -> Unit)? = null
    ) {
        binding.messageForm.hideAnimated()
        binding.beaconBottomBar.hide()
        binding.beaconLoading.hide()
        binding.messageForm.hide()
        binding.beaconBottomBar.hide()
        val errorAction = retry?.let { retryAction ->
            ErrorView.ErrorAction { retryAction() }
        }
        binding.errorView.setErrorType(
            ErrorView.ErrorType.BeaconViewStateError(
                error.throwable,
                errorAction
            )
        ).show()
    }

    /**
     * An exception with no message shows nothing.
     */
    private fun showAttachmentError(exception: AttachmentUploadException) {
        exception.message?.let { message ->
            binding.messageForm.showSnackbar(message)
        }
    }

    private fun showLoading() {
        binding.beaconLoading.hideAnimated()
        binding.messageSentView.hide()
        binding.messageForm.hide()
        binding.errorView.hide()
        binding.beaconLoading.show()
        binding.beaconBottomBar.hide()
    }

    /**
     * Each form callback reads the form's current values at the moment of the change and
     * dispatches the matching action. Missing-field markers are applied last so they sit on top of
     * the freshly rendered form.
     */
    private fun renderState(state: SendMessageState.Content) {
        lastState = state

        showForm()

        if (expandedHeaderShown == false) {
            expandedHeaderShown = true
            setExpandedHeader(show = true)
        }

        binding.agentsHeader.renderAgents(state.agents())

        binding.messageForm.render(
            state,
            { attachment -> openAttachment(attachment.getOriginalUriAsUri()) },
            { attachmentState -> viewModel.dispatch(SendMessageAction.AttachmentState(attachmentState)) },
            { notifyPhoneChanged() },
            { notifyExtraChanged() },
            { notifyEmailChanged() },
            { notifyNameChanged() },
            ::notifyCustomField,
            state.customFields()
        )

        binding.beaconBottomBar.render(
            state.fields().allowAttachments,
            { viewModel.dispatch(SendMessageAction.AttachClicked) },
            { submitForm() }
        )

        renderMissingFields(state.missingFields())
    }

    private fun renderMissingFields(state: MissingFieldsState) {
        binding.messageForm.renderMissingFields(state)
    }

    /**
     * Hiding only collapses the app bar. The expanded title and content keep their visibility, so
     * showing again restores them directly.
     */
    private fun setExpandedHeader(show: Boolean) {
        if (show) {
            binding.toolbarExpandedContent.show()
            binding.toolbarExpandedTitle.show()
            binding.appBarLayout.showAppBar()
        } else {
            binding.appBarLayout.hideAppBar()
        }
    }

    /**
     * Called when the app bar is fully collapsed. clearTitle undoes these changes when the bar
     * leaves the collapsed state.
     */
    private fun setToolbarTitle(title: String) {
        binding.collapsingToolbar.title = title
        binding.toolbarSubtitle.collapse()
        binding.toolbarSubtitle2.collapse()
        binding.agentsHeader.collapse()
    }

    /**
     * Sends a snapshot of every form value taken at call time, so edits made after this call are
     * not part of the submit.
     */
    private fun submitForm() {
        viewModel.dispatch(
            SendMessageAction.Submit(
                binding.messageForm.formFieldValues()
            )
        )
    }

    private fun notifyNameChanged() {
        viewModel.dispatch(
            SendMessageAction.NameEntered(
                binding.messageForm.formFieldValues().name
            )
        )
    }

    private fun notifyEmailChanged() {
        viewModel.dispatch(
            SendMessageAction.EmailEntered(
                binding.messageForm.formFieldValues().email
            )
        )
    }

    private fun notifyPhoneChanged() {
        viewModel.dispatch(
            SendMessageAction.PhoneEntered(
                binding.messageForm.formFieldValues().phone
            )
        )
    }

    /**
     * Unlike the other notify methods, this one passes the field and value it receives instead of
     * re-reading the whole form.
     */
    private fun notifyCustomField(customField: CustomField, customFieldValue: CustomFieldValue) {
        viewModel.dispatch(
            SendMessageAction.CustomFieldChanged(
                customField,
                customFieldValue
            )
        )
    }

    private fun notifyExtraChanged() {
        viewModel.dispatch(
            SendMessageAction.ExtraEntered(
                binding.messageForm.formFieldValues().extra
            )
        )
    }

    /**
     * Leaves exactly the form and bottom bar visible, whatever the previous state was.
     */
    private fun showForm() {
        binding.messageSentView.hide()
        binding.beaconLoading.hide()
        binding.errorView.hide()
        binding.messageForm.show()
        binding.beaconBottomBar.show()
    }

    private fun showFormError() {
        binding.messageForm.showSnackbar(stringResolver.formErrorMessage())
    }

    /**
     * The listener captures title, so the collapsed toolbar always shows the title given here. The
     * title is also set once up front, before any offset change arrives.
     */
    private fun setupToolbar(title: String) {
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarStateListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    State.EXPANDED -> clearTitle()
                    State.IDLE -> clearTitle()
                    State.COLLAPSED -> setToolbarTitle(title)
                }
            }
        })
        binding.collapsingToolbar.title = title
        setSupportActionBar(toolbar)
    }

    /**
     * When home is not in the back stack, showHomeAsUp handles navigation. Otherwise the up button
     * is enabled on the action bar that setupToolbar installed.
     */
    private fun setupNavigation() {
        if (!homeNavigation().isInBackStack(this)) {
            showHomeAsUp()
        } else {
            supportActionBar?.let {
                it.setDisplayHomeAsUpEnabled(true)
                it.setHomeButtonEnabled(true)
            }
        }
    }

    /**
     * Used by the sent state so the header stays fixed and cannot be scrolled open again.
     */
    private fun configureToolbar() {
        // Disable scrolling toolbar
        val params = binding.collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
        params.scrollFlags = 0

        // Keep the collapsing toolbar at the toolbar's height, or the default toolbar height
        params.height = toolbar?.height
            ?: resources.getDimensionPixelSize(R.dimen.hs_beacon_toolbar_height)
        binding.collapsingToolbar.layoutParams = params
    }

    private fun clearTitle() {
        // A blank title keeps the collapsed title hidden while the header is visible
        binding.collapsingToolbar.title = " "
        binding.toolbarSubtitle.show()
        binding.toolbarSubtitle2.show()
        binding.agentsHeader.show()
    }

    /**
     * Opening the keyboard collapses the header to leave room for the form. Closing it does not
     * expand the header again.
     */
    private fun initViews() {
        applyColors()
        applyTexts()

        binding.agentsHeader.setConfig(AgentsView.Config.AdaptiveMode.HEADER)

        KeyboardVisibilityEvent.setEventListener(this) { isOpen ->
            if (isOpen) {
                setExpandedHeader(show = false)
            }
        }

        val scrollChangeListener = ScrollChangeListener(binding.scrollListenerTarget)
        binding.scrollView.setOnScrollChangeListener(scrollChangeListener)
    }

    private fun readMessageExtra() {
        (intent.extras?.get("EXTRA_MESSAGE") as? String)?.let { message ->
            binding.messageContainer.show()
            binding.messageText.text = message
        }
    }

    /**
     * Calls super.finish to bypass the overridden finish, which does not close the activity. The
     * home exit transition is applied right after, only when requested.
     */
    private fun finishWithTransition(homeExitTransition: Boolean) {
        super.finish()
        if (homeExitTransition) {
            BackTransitionHelper.applyHomeExitTransition(this)
        }
    }

    /**
     * The current form values are dispatched before super.onPause, so the view model gets the form
     * as it stands when the screen leaves the foreground.
     */
    override fun onPause() {
        viewModel.dispatch(SendMessageAction.Pause(binding.messageForm.formFieldValues()))
        super.onPause()
    }

    /**
     * super.finish is not called here, so the activity stays open until an event such as HomeExit
     * or GoHome reaches onEvent and calls finishWithTransition.
     */
    override fun finish() {
        // Hide the keyboard explicitly before the activity goes away
        rootLayout().hideIme()

        viewModel.dispatch(SendMessageAction.Finish)
    }

    /**
     * setContentView must run before any setup that touches views. setupToolbar must run before
     * setupNavigation, because it installs the action bar that setupNavigation configures.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupToolbar(stringResolver.title())
        initBaseViews()
        initViews()
        setupNavigation()
        readMessageExtra()
    }

    /**
     * A missing extra reads as 0, so only launches through startForResult, which stores 1003, take
     * the onBackPressed path and report the back request as handled.
     */
    override fun onBackRequested(): Boolean {
        return if (intent.getIntExtra("EXTRA_FOR_RESULT_REQUEST_CODE", 0) == 1003) {
            onBackPressed()
            true
        } else {
            super.onBackRequested()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hs_beacon_quit, menu)
        return super.onCreateOptionsMenu(menu)
    }

    private fun openAttachment(uri: Uri) {
        ActivityExtras.openUri(this, uri)
    }

    /**
     * ActivityResultHandled is dispatched for every result, whatever the request code or outcome,
     * so the view model learns the round trip has ended.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful file-picker result with a readable data Uri adds an attachment. A cancel
        // or null data adds nothing.
        if (requestCode == ComposeReplyActivity.REQUEST_CODE_OPEN_FILE && resultCode == RESULT_OK) {
            data.getDataUri()?.let {
                viewModel.dispatch(SendMessageAction.AttachmentAdded(it))
            }
        }

        viewModel.dispatch(SendMessageAction.ActivityResultHandled)
    }

    /**
     * Turns raw app bar offsets into three states and calls onStateChanged only when the state
     * differs from the last one. For example, with a totalScrollRange of 300, an offset of 0 gives
     * EXPANDED, -150 gives IDLE and -300 gives COLLAPSED. Repeated offsets of -120 and -150 report
     * IDLE only once.
     */
    abstract class AppBarStateListener : AppBarLayout.OnOffsetChangedListener {

        enum class State{
            EXPANDED,
            COLLAPSED,
            IDLE,
        }

        /**
         * Starts as IDLE, so a first offset partway through the scroll range reports nothing,
         * while a first offset of 0 reports EXPANDED.
         */
        private var state = State.IDLE

        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            when {
                verticalOffset == 0 -> {
                    val newState = State.EXPANDED
                    if (this.state != newState) {
                        onStateChanged(appBarLayout, newState)
                    }
                    this.state = newState
                }
                // The offset is zero or negative as the bar scrolls up, hence abs. When
                // totalScrollRange is 0, an offset of 0 already matched EXPANDED above, so it
                // never reaches this branch.
                abs(verticalOffset) >= appBarLayout.totalScrollRange -> {
                    val newState = State.COLLAPSED
                    if (this.state != newState) {
                        onStateChanged(appBarLayout, newState)
                    }
                    this.state = newState
                }
                else -> {
                    val newState = State.IDLE
                    if (this.state != newState) {
                        onStateChanged(appBarLayout, newState)
                    }
                    this.state = newState
                }
            }
        }

        abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
    }
}
