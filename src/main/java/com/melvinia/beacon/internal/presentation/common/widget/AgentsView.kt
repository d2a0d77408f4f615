package com.melvinia.beacon.internal.presentation.common.widget

import agentui.AgentsViewState
import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.DimenRes
import com.melvinia.beacon.ui.R

/**
 * A row of overlapping agent avatars, one [AvatarView] per agent.
 */
internal class AgentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var config: Config = Config.AdaptiveMode.HEADER

    fun setConfig(config: Config) {
        this.config = config
    }

    /**
     * Replaces the avatars. Each one overlaps the previous one by the config's fraction of its
     * size; later agents are drawn on top, or earlier ones when [reverse]. With [animate] the
     * avatars fade in one after another.
     */
    fun renderAgents(state: AgentsViewState, animate: Boolean = true, reverse: Boolean = false) {
        removeAllViews()
        val count = state.agents.size
        val size = when (val config = config) {
            is Config.SimpleMode -> resources.getDimension(config.size)
            // More than MAX_FULL_SIZE agents shrink, so the header never grows wider than that many.
            is Config.AdaptiveMode -> resources.getDimension(config.size) * minOf(1f, MAX_FULL_SIZE / count)
        }.toInt()
        val overlap = (size * config.overlap).toInt()

        state.agents.forEachIndexed { index, agent ->
            val avatar = AvatarView(context)
            avatar.layoutParams = LayoutParams(size, size).apply {
                if (index > 0) marginStart = -overlap
            }
            avatar.translationZ = (if (reverse) count - index else index).toFloat()
            avatar.renderAvatarOrInitials(agent.initials, agent.photo)
            if (animate) {
                avatar.alpha = 0f
                avatar.animate().alpha(1f).setStartDelay(index * FADE_STEP_MS).start()
            }
            addView(avatar)
        }
    }

    sealed interface Config {
        val overlap: Float

        /** Avatars of a fixed [size], overlapping by [overlap] of it. */
        data class SimpleMode(@DimenRes val size: Int, override val overlap: Float) : Config

        /** Avatars of [size] that shrink when there are many. */
        enum class AdaptiveMode(@DimenRes val size: Int, override val overlap: Float) : Config {
            HEADER(R.dimen.hs_beacon_agents_header_size, 0.2f)
        }
    }

    private companion object {
        const val MAX_FULL_SIZE = 3f
        const val FADE_STEP_MS = 80L
    }
}
