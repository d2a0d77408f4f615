/*
 * Shows a two-button article rating prompt where each button is driven by press-and-hold Lottie
 * playback, then fades to a thanks message or hands off to an escalation menu. A
 * RatingTouchListener turns touch events on a button into calls on that button's
 * LottieRatingAnimation. The animation's update listener reports stages back through three
 * callbacks set in init. The positive button's callbacks animate the button out and may run a
 * deferred dismiss; the negative button's callbacks animate the button out and then show
 * escalation options. setup must run before the view is used, since it supplies docsOnly and the
 * click handlers that later callbacks read, and it ends by making the view visible.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import databinding.RatingViewBinding
import di.BeaconKoinComponent
import escalation.EscalationMenu
import extensions.animateOut
import extensions.animateScale
import extensions.bindClick
import extensions.crossFade
import extensions.setGone
import extensions.setInvisible
import extensions.setVisible
import kotlin.math.abs
import kotlin.math.round
import kotlin.properties.Delegates
import org.koin.core.component.inject
import strings.StringResolver

internal class ArticleRatingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    /**
     * Delegates.notNull makes any read before setup throw IllegalStateException;
     * showEscalationOptions reads it.
     */
    private var docsOnly: Boolean by Delegates.notNull()
    private val stringResolver: StringResolver by inject()
    private val binding = RatingViewBinding.inflate(layoutInflater, this, true)

    /**
     * Callback stored by dismiss while a Lottie animation is still running; dismissThanksFeedback
     * uses it as its default argument.
     */
    private var pendingDismiss: (() -> Unit)? = null
    /**
     * Set together with pendingDismiss when dismiss is deferred; only the positive button's
     * onReverseEnd checks it, and setup clears it.
     */
    private var dismissPending = false
    /**
     * Kept so resetState can cancel the button exit animation started from onForwardEnd.
     */
    private var positiveAnimator: ViewPropertyAnimator? = null
    private var negativeAnimator: ViewPropertyAnimator? = null
    /**
     * Set by setup; showEscalationOptions reads the search and talk handlers from it.
     */
    private lateinit var clickHandlers: RatingViewClicks

    /**
     * These timings are read from integer resources on first use and then cached.
     */
    private val thanksFeedbackAnimOutDelay: Long by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_out).toLong()
    }

    private val thanksFeedbackAnimOutDuration: Long by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_duration_out).toLong()
    }

    private val thanksFeedbackAnimInDelay: Long by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_feedback_thanks_delay_in).toLong()
    }

    private val revertAnimInDuration: Long by lazy {
        resources.getInteger(R.integer.hs_beacon_rating_revert_duration_in).toLong()
    }

    init {
        binding.positiveLottieRatingAnimation.run {
            val lottieAnim = LottieRatingAnimation(this)
            // Runs when an update reports fraction 0 while the animator runs, starting the
            // button's exit animation.
            lottieAnim.onForwardEnd = {
                positiveAnimator = binding.btnPositiveRating.animateOut(longAnimation = true)
            }
            // The value passed in is progressRatio, so the button scales back over that share of
            // revertAnimInDuration; a ratio of 0.5 gives half the duration.
            lottieAnim.onProgress = { progress ->
                binding.btnPositiveRating.animateScale(
                    duration = (revertAnimInDuration * progress).toLong()
                )
            }
            // Runs the deferred dismiss only if dismiss was called while either Lottie view was
            // animating.
            lottieAnim.onReverseEnd = {
                if (dismissPending) {
                    dismissThanksFeedback()
                }
            }

            binding.btnPositiveRating.setOnTouchListener(RatingTouchListener(lottieAnim))
        }

        binding.negativeLottieRatingAnimation.run {
            val lottieAnim = LottieRatingAnimation(this)
            lottieAnim.onForwardEnd = {
                negativeAnimator = binding.btnNegativeRating.animateOut(longAnimation = true)
            }
            lottieAnim.onProgress = { progress ->
                binding.btnNegativeRating.animateScale(
                    duration = (revertAnimInDuration * progress).toLong()
                )
            }
            // Reaching the end of this button's forward run leads to the escalation options, which
            // docsOnly can suppress.
            lottieAnim.onReverseEnd = {
                showEscalationOptions()
            }

            binding.btnNegativeRating.setOnTouchListener(RatingTouchListener(lottieAnim))
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateStrings()
    }

    fun setup(docsOnly: Boolean, clickHandlers: RatingViewClicks) {
        this.docsOnly = docsOnly
        this.clickHandlers = clickHandlers

        // Cleared here because resetState leaves this flag untouched.
        dismissPending = false

        // resetState leaves the view and its content invisible, so the visibility calls below must
        // come after it.
        resetState()

        // Both click handlers receive null as their argument.
        binding.btnPositiveRating.bindClick { clickHandlers.positiveClick(null) }
        binding.btnNegativeRating.bindClick { clickHandlers.negativeClick(null) }
        setVisible()
        binding.ratingViewContent.setVisible()
    }

    /**
     * Leaves this view and its content invisible; setup makes both visible again
     * afterwards.
     */
    fun resetState() {
        pendingDismiss = null
        binding.positiveLottieRatingAnimation.cancelAnimation()
        binding.negativeLottieRatingAnimation.cancelAnimation()
        negativeAnimator?.cancel()
        positiveAnimator?.cancel()
        binding.ratingViewContent.setVisible()
        binding.btnPositiveRating.setVisible()
        binding.btnNegativeRating.setVisible()
        binding.escalationFeedbackThanks.root.setGone()
        setInvisible()
        binding.ratingViewContent.setInvisible()
        binding.escalationFeedbackThanks.root.setInvisible()
    }

    fun forwardTouchTo(container: ViewGroup) {
        // Every touch on the touch area goes to the container's onTouchEvent and is reported as
        // consumed, whatever the container returns.
        binding.ratingTouchArea.setOnTouchListener { _, motionEvent ->
            container.onTouchEvent(motionEvent)
            true
        }
    }

    /**
     * Cross-fades the thanks layout in over the rating content after thanksFeedbackAnimInDelay and
     * returns this view for chaining.
     */
    fun showThanks(): ArticleRatingView = binding.escalationFeedbackThanks.root
        .crossFade(binding.ratingViewContent, fadeIn = true, startDelay = thanksFeedbackAnimInDelay)
        .let { this }

    fun dismiss(onDismissFinished: () -> Unit) {
        // Wait for a running rating animation to finish before dismissing
        if (isAnimatingFeedback()) {
            dismissPending = true
            pendingDismiss = onDismissFinished
        } else {
            dismissThanksFeedback(onDismissFinished)
        }
    }

    private fun updateStrings() {
        binding.ratingQuestion.text = stringResolver.ratingQuestion()
        binding.escalationFeedbackThanks.thanksMessage.text = stringResolver.thanksMessage()
    }

    /**
     * The default is read at call time, so the call from onReverseEnd picks up whatever callback
     * dismiss stored.
     */
    private fun dismissThanksFeedback(onDismissFinished: (() -> Unit)? = pendingDismiss) {
        animateOut(
            duration = thanksFeedbackAnimOutDuration,
            startDelay = thanksFeedbackAnimOutDelay,
            onComplete = onDismissFinished
        )
    }

    /**
     * True while either button's Lottie view is playing, including the infinite hold loop.
     */
    private fun isAnimatingFeedback() =
        binding.positiveLottieRatingAnimation.isAnimating || binding.negativeLottieRatingAnimation.isAnimating

    /**
     * Does nothing when docsOnly is true. Otherwise it shows the menu with the search and talk
     * handlers and hides this view at once; the trailing lambda given to show also hides it.
     */
    private fun showEscalationOptions() {
        if (!docsOnly) {
            val escalationMenu = EscalationMenu(context)
            escalationMenu.show(
                clickHandlers.onSearchClick, clickHandlers.onTalkClick
            ) {
                setGone()
            }
            setGone()
        }
    }

    /**
     * Wraps one LottieAnimationView and plays it in stages: an intro up to the hold range start,
     * an infinite back-and-forth loop over the hold range, a forward run to the end, or a reverse
     * run back to zero.
     */
    private class LottieRatingAnimation(private val animationView: LottieAnimationView) {
        /**
         * Makes onProgress fire once per reverse run; reset when an update reports fraction 0
         * while running.
         */
        private var reachedEnd = false
        var isHeld = false

        var onForwardEnd: () -> Unit = {}
        var onProgress: (Float) -> Unit = {}
        var onReverseEnd: () -> Unit = {}

        val progress: Float get() = animationView.progress

        /**
         * Progress as a share of the hold range start, e.g. progress 0.2 gives 0.2 / 0.4 = 0.5.
         */
        val progressRatio: Float get() = progress / holdRange.start

        val isReversing: Boolean get() = animationView.speed < 0

        /**
         * Needs exactly 1F, so a forward run stopped short of the end never counts.
         */
        val isAtEnd: Boolean get() = !isReversing && animationView.progress == 1F

        init {
            animationView.addAnimatorUpdateListener { animator ->
                handleAnimationUpdate(animator)
            }
        }

        private fun handleAnimationUpdate(animator: ValueAnimator) {
            // Progress rounded to two decimals so it can match the hold range start
            val roundedProgress = round(progress * 100) / 100

            // Fraction 0 while running calls onForwardEnd, fraction 1 at the end calls
            // onReverseEnd, and any other update either starts the hold loop or reports reverse
            // progress.
            when (animator.animatedFraction) {
                0F -> if (animator.isRunning) {
                    reachedEnd = false
                    onForwardEnd()
                }

                1F -> if (isAtEnd) {
                    onReverseEnd()
                }

                else -> if (isHeld) {
                    // Rounding lets e.g. 0.4012 (40.12 rounds to 40) match 0.4, so the loop starts
                    // when the intro reaches the hold range.
                    if (roundedProgress == holdRange.start) {
                        loopHold()
                    }
                } else if (isReversing && !reachedEnd) {
                    reachedEnd = true
                    onProgress(progressRatio)
                }
            }
        }

        fun playIntro() {
            animationView.apply {
                repeatCount = 0
                speed = 1F
                // Stops at the hold range start so handleAnimationUpdate can switch into loopHold
                // there.
                setMinAndMaxProgress(0f, holdRange.start)
                playAnimation()
            }
        }

        fun playToEnd() {
            animationView.apply {
                repeatCount = 0
                speed = 1F
                // Continues from the current frame, whether in the intro or the loop, up to 1.
                setMinAndMaxProgress(progress, 1F)
                playAnimation()
            }
        }

        fun loopHold() {
            // The INFINITE check keeps later matching updates from restarting the loop once it is
            // running.
            if (isHeld && animationView.repeatCount != LottieDrawable.INFINITE) {
                animationView.apply {
                    repeatMode = LottieDrawable.REVERSE
                    repeatCount = LottieDrawable.INFINITE
                    speed = 1F
                    setMinAndMaxProgress(holdRange.start, holdRange.endInclusive)
                    playAnimation()
                }
            }
        }

        fun playReverse() {
            animationView.apply {
                repeatCount = 0
                speed = -1F
                // Plays from the current frame back down to 0 at speed -1.
                setMinAndMaxProgress(0f, progress)
                playAnimation()
            }
        }

        companion object {
            // Progress range looped while the rating button is held down
            private val holdRange = .4F..0.55F
        }
    }

    /**
     * Converts raw touch events into hold, release and cancel actions on one LottieRatingAnimation
     * and always consumes the event, so the click reaches the button only through performClick on
     * release.
     */
    private class RatingTouchListener(private val animation: LottieRatingAnimation) : View.OnTouchListener {
        /**
         * Handler() posts to the looper of the thread that creates the listener.
         */
        private val handler = Handler()

        private var isPressed = false
        private var isTracking = false
        private var isHoldTriggered = false
        private var downX = 0F
        private var downY = 0F

        private fun cancelPress() {
            isTracking = false
            isPressed = false
            animation.isHeld = isPressed

            // Reverses only if the delayed intro already started; a drag before 400 ms just clears
            // the flags.
            if (isHoldTriggered) {
                isHoldTriggered = false
                animation.playReverse()
            }
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downX = event.x
                    downY = event.y
                    isPressed = true
                    animation.isHeld = isPressed
                    isTracking = true
                    // The intro starts only if the finger is still down 400 ms after ACTION_DOWN.
                    handler.postDelayed({
                        if (isPressed) {
                            isHoldTriggered = true
                            animation.playIntro()
                        }
                    }, 400L)
                }

                MotionEvent.ACTION_UP -> {
                    isPressed = false
                    animation.isHeld = isPressed

                    // isTracking is false after a move of 100 px or a cancel, so such a release
                    // neither plays to the end nor clicks.
                    if (isTracking) {
                        animation.playToEnd()
                        v.performClick()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    val deltaX = abs(event.x - downX)
                    val deltaY = abs(event.y - downY)
                    // Moving 100 px or more along either axis from the down point ends the press.
                    if (deltaX >= 100 || deltaY >= 100) {
                        cancelPress()
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    cancelPress()
                }

                else -> {
                }
            }

            return true
        }
    }

    /**
     * Handlers passed to setup: the positive and negative ones are bound to button clicks, and the
     * search and talk ones go to the escalation menu.
     */
    data class RatingViewClicks(
        val positiveClick: (Any?) -> Unit,
        val negativeClick: (Any?) -> Unit,
        val onSearchClick: (Any?) -> Unit,
        val onTalkClick: (Any?) -> Unit
    )
}
