/*
 * Drives the two rating buttons of ArticleRatingView with raw touch events under Robolectric and
 * checks the click callbacks, the Lottie progress, the negative-rating menu and dismissal. setUp
 * makes Lottie load on the calling thread, pauses the choreographer so frames advance only through
 * idle, starts Beacon, and shows the view in an activity whose window is forced visible. tearDown
 * stops the Koin that Beacon.init started. Each test calls setup to choose docsOnly and record
 * callbacks into clicks, then uses touch and idle to advance the interaction frame by frame before
 * reading clicks, progress or visibility.
 */
package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.ui.R
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ArticleRatingViewTest {

    private lateinit var view: ArticleRatingView
    private val clicks = mutableListOf<String>()

    @Before
    fun setUp() {
        // The placeholder animation loads on the calling thread, so it is ready before any touch.
        LottieTask.EXECUTOR = Executor { it.run() }
        // Animation frames then run only as the tests advance the clock, not all at once.
        ShadowChoreographer.setPaused(true)
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Robolectric leaves the app window hidden at sdk 35, and Lottie only plays in a shown window.
        ReflectionHelpers.callInstanceMethod<Any>(
            activity.window.decorView.parent, "handleAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true)
        )
        // This runs six frames, because 100 / 16 truncates to 6, so 96 ms pass and the visibility
        // change is handled before the view is added.
        idle(100)
        view = ArticleRatingView(activity).also { activity.setContentView(it) }
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * The callbacks go in the order positive, negative, search, talk; each one appends its label,
     * so a test can compare both which callbacks ran and in what order.
     */
    private fun setup(docsOnly: Boolean) = view.setup(
        docsOnly,
        ArticleRatingView.RatingViewClicks({ clicks += "positive" }, { clicks += "negative" }, { clicks += "search" }, { clicks += "talk" })
    )

    /** Advances the clock one 16 ms frame at a time. */
    private fun idle(ms: Long) = repeat((ms / 16).toInt()) {
        // Integer division drops the remainder: idle(2000) runs 125 frames, idle(100) runs 6, and
        // any value below 16 advances nothing.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS)
    }

    /** Sends the touches to the button, holding [holdMs] after the press. */
    private fun touch(id: Int, vararg steps: Pair<Int, Float>, holdMs: Long = 600) = steps.forEach { (action, y) ->
        view.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0))
        // Only a press is followed by the hold. With holdMs = 0 the release comes at the same
        // clock time, which is how the quick-tap tests tap. Every event uses x = 10 and down and
        // event times of 0.
        if (action == MotionEvent.ACTION_DOWN) idle(holdMs)
    }

    /**
     * Press and release both sit at y = 10 on the button; only the move in the docsOnly test goes
     * out to y = 150.
     */
    private val press = MotionEvent.ACTION_DOWN to 10f
    private val release = MotionEvent.ACTION_UP to 10f

    @Test
    fun shortTapReportsClickAndPlaysToTheEnd() {
        setup(docsOnly = false)
        touch(R.id.btnPositiveRating, press, release, holdMs = 0)
        idle(2000)
        // The quick tap reported exactly one positive click.
        assertEquals(listOf("positive"), clicks)
        // The intro (up to 0.4) never starts after a quick tap.
        assertEquals(1f, view.findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).progress)
    }

    @Test
    fun animationLoadedAfterSetupKeepsBothButtons() {
        setup(docsOnly = false)
        // Loads the placeholder composition synchronously and sets it on both animation views
        // after setup has run, so a composition that arrives late must still leave both buttons
        // shown.
        val composition = LottieCompositionFactory.fromRawResSync(view.context, R.raw.hs_beacon_rating_placeholder, null).value!!
        listOf(R.id.positiveLottieRatingAnimation, R.id.negativeLottieRatingAnimation).forEach {
            view.findViewById<LottieAnimationView>(it).setComposition(composition)
        }
        idle(1000)
        listOf(R.id.btnPositiveRating, R.id.btnNegativeRating).forEach {
            assertTrue(view.findViewById<View>(it).isShown)
        }
    }

    @Test
    fun negativeHoldAndReleaseOpensMenuWhoseChoicesCallBack() {
        // The same view is set up again for each choice, so clicks collects both rounds in order.
        listOf(0, 1).forEach { choice ->
            setup(docsOnly = false)
            touch(R.id.btnNegativeRating, press, release)
            idle(2000)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
            idle(100)
            // Picking a menu entry hides the whole rating view.
            assertEquals(View.GONE, view.visibility)
        }
        assertEquals(listOf("negative", "search", "negative", "talk"), clicks)
    }

    @Test
    fun docsOnlyOpensNoMenuAndMoveCancelsThePress() {
        setup(docsOnly = true)
        touch(R.id.btnNegativeRating, press, release)
        idle(2000)
        // With docsOnly the negative press still reports negative, as the final list of clicks
        // shows, but no dialog opens.
        assertNull(ShadowDialog.getLatestDialog())

        // The move to y = 150 leaves the button, so the positive press adds no click and its
        // animation progress stays at 0.
        touch(R.id.btnPositiveRating, press, MotionEvent.ACTION_MOVE to 150f, release)
        idle(2000)
        assertEquals(listOf("negative"), clicks)
        assertEquals(0f, view.findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).progress)
    }

    @Test
    fun dismissWaitsForTheRunningAnimationThenCallsBack() {
        setup(docsOnly = false)
        var dismissed = false
        touch(R.id.btnPositiveRating, press, release, holdMs = 0)
        // dismiss is called while the tap's animation is still running.
        view.dismiss { dismissed = true }
        idle(2000)
        // The callback has not run after 2000 ms but has run by 3500 ms, so dismissal waits on the
        // animation and finishes between those two times.
        assertFalse(dismissed)
        idle(1500)
        assertTrue(dismissed)
        assertEquals(View.GONE, view.visibility)
    }
}
