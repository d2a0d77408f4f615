/*
 * Renders the closing screen of a chat or conversation: an icon, a header, an optional
 * description, a return-home button and an optional secondary button. Each public render method
 * takes its icon and strings from the injected StringResolver and passes them to
 * renderIconHeaderAndDescription. It then sets the buttons' visibility and the click callbacks the
 * caller supplies. Button colours and return-home text are applied in onFinishInflate, after the
 * layout is inflated. The render methods only change icon, texts, tint and buttons, so any of them
 * can be called to switch the screen.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import resources.BeaconColors
import strings.StringResolver
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import extensions.applyTextColors
import extensions.concealView
import extensions.hideView
import extensions.setOnClick
import extensions.showView
import di.SdkKoinComponent
import org.koin.core.component.inject
import databinding.EndedViewBinding

internal class EndedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyle, defStyleRes), SdkKoinComponent {

    private val stringResolver by inject<StringResolver>()
    private val colors by inject<BeaconColors>()
    /**
     * Inflated during construction and attached to this layout, so the child views exist before
     * onFinishInflate or any render method runs.
     */
    private val binding =
        EndedViewBinding.inflate(layoutInflater, this, true)

    private fun applyColors() {
        binding.endedReturnHomeButton.applyTextColors(colors)
    }

    private fun applyStrings() {
        binding.endedReturnHomeButton.text = stringResolver.returnHomeButtonText()
    }

    /**
     * Shared first step of every render method: it makes this view visible, sets the icon and
     * header, and decides whether the description line appears.
     */
    private fun renderIconHeaderAndDescription(
        iconId: Int,
        header: String,
        description: String
    ) {
        this.showView()
        binding.endedImage.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                iconId
            )
        )
        binding.endedHeaderText.text = header
        // An empty description conceals the line. For example, renderChatEndedSuccessfully passes
        // "" when showEmailTranscriptMessage is false, so only the header and buttons remain.
        if (description.isEmpty()) binding.endedDescriptionText.concealView()
        else {
            binding.endedDescriptionText.text = description
            binding.endedDescriptionText.showView()
        }
    }

    /**
     * Android calls this once the view's layout XML has been inflated. The button's colours and
     * text are set only here, never in the render methods.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        applyColors()
        applyStrings()
    }

    /**
     * Not-assigned screen for when the agent left: a sad icon, no secondary button and only the
     * return-home action.
     */
    fun renderAgentNotAssignedUserLeft(
        returnHomeClick: () -> Unit
    ) {
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_ic_emoji_sad,
            stringResolver.notAssignedHeader(),
            stringResolver.agentLeftDescription()
        )
        binding.endedSecondaryButton.hideView()
        binding.endedReturnHomeButton.setOnClick {
            returnHomeClick()
        }
        this.showView()
    }

    fun renderChatEndedSuccessfully(
        showEmailTranscriptMessage: Boolean,
        showViewConversationButton: Boolean,
        returnHomeClick: () -> Unit,
        viewConversationClick: () -> Unit
    ) {
        // With showEmailTranscriptMessage = true, the transcript message becomes the description.
        // With false, the description is "", which conceals the description line.
        val description =
            if (showEmailTranscriptMessage) stringResolver.emailTranscriptMessage() else ""
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_chat_ic_tick,
            stringResolver.chatEndedHeader(),
            description
        )

        // The tick is tinted with the success colour. The sad-icon render methods set no tint of
        // their own.
        ImageViewCompat.setImageTintList(
            binding.endedImage,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.hs_beacon_chat_tick_success_color
                )
            )
        )

        // The secondary button is shared between two uses: view-conversation here and
        // show-previous-messages in renderConversationSentSuccessfully. Its text and click are
        // therefore set again each time it is shown.
        if (showViewConversationButton) {
            binding.endedSecondaryButton.run {
                text = stringResolver.viewConversationButtonText()
                showView()
                setOnClick {
                    viewConversationClick()
                }
            }
        } else {
            binding.endedSecondaryButton.hideView()
        }
        binding.endedReturnHomeButton.setOnClick {
            returnHomeClick()
        }
        this.showView()
    }

    fun renderChatWasNotAssigned(
        returnHomeClick: () -> Unit
    ) {
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_ic_emoji_sad,
            stringResolver.notAssignedHeader(),
            stringResolver.chatNotAssignedDescription()
        )
        binding.endedSecondaryButton.hideView()
        binding.endedReturnHomeButton.setOnClick {
            returnHomeClick()
        }
        this.showView()
    }

    fun renderConversationSentSuccessfully(
        showPreviousMessageButton: Boolean,
        returnHomeClick: () -> Unit,
        showPreviousMessagesClick: () -> Unit
    ) {
        // Three resolver strings joined by single spaces, e.g. "A B C". The result always contains
        // the two spaces and so is never empty, which means the description line is always shown
        // here.
        val description = "${stringResolver.sentFirstLine()} ${stringResolver.sentSecondLine()} ${stringResolver.showPreviousMessagesText()}"
        renderIconHeaderAndDescription(
            R.drawable.hs_beacon_chat_ic_tick,
            stringResolver.conversationSentHeader(),
            description
        )

        ImageViewCompat.setImageTintList(
            binding.endedImage,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.hs_beacon_chat_tick_success_color
                )
            )
        )
        binding.endedReturnHomeButton.setOnClick {
            returnHomeClick()
        }

        // This method has no closing showView call of its own. Visibility comes from
        // renderIconHeaderAndDescription at the start.
        binding.endedSecondaryButton.run {
            if (showPreviousMessageButton) {
                text = stringResolver.showPreviousMessagesText()
                setOnClick {
                    showPreviousMessagesClick()
                }
                showView()
            } else {
                hideView()
            }
        }
    }
}
