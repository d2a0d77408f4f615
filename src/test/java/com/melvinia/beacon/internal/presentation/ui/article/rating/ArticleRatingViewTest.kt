package com.melvinia.beacon.internal.presentation.ui.article.rating

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieTask
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.ui.R
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ArticleRatingViewTest {

    private lateinit var view: ArticleRatingView
    private val clicks = mutableListOf<String>()

    @Before
    fun setUp() {
        // The placeholder animation loads on the calling thread, so it is ready before any touch.
        LottieTask.EXECUTOR = Executor { it.run() }
        Beacon.init(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1/")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        view = ArticleRatingView(activity).also { activity.setContentView(it) }
    }

    @After
    fun tearDown() = stopKoin()

    private fun setup(docsOnly: Boolean) = view.setup(
        docsOnly,
        ArticleRatingView.RatingViewClicks({ clicks += "positive" }, { clicks += "negative" }, { clicks += "search" }, { clicks += "talk" })
    )

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    private fun touch(id: Int, vararg steps: Pair<Int, Float>) {
        val button = view.findViewById<View>(id)
        steps.forEach { (action, y) ->
            button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0))
            idle(if (action == MotionEvent.ACTION_DOWN) 600 else 50)
        }
    }

    private fun tap(id: Int) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 10f, 10f, 0))
    }

    private val hold = arrayOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_UP to 10f)

    @Test
    fun shortTapReportsClickAndPlaysToTheEnd() {
        setup(docsOnly = false)
        tap(R.id.btnPositiveRating)
        idle(2000)
        assertEquals(listOf("positive"), clicks)
        // The intro (up to 0.4) never starts after a quick tap.
        assertEquals(1f, view.findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).progress)
    }

    @Test
    fun negativeHoldAndReleaseOpensMenuWhoseChoicesCallBack() {
        listOf(0, 1).forEach { choice ->
            setup(docsOnly = false)
            touch(R.id.btnNegativeRating, *hold)
            idle(2000)
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
            idle(100)
            assertEquals(View.GONE, view.visibility)
        }
        assertEquals(listOf("negative", "search", "negative", "talk"), clicks)
    }

    @Test
    fun docsOnlyOpensNoMenuAndMoveCancelsThePress() {
        setup(docsOnly = true)
        touch(R.id.btnNegativeRating, *hold)
        idle(2000)
        assertNull(ShadowDialog.getLatestDialog())

        touch(R.id.btnPositiveRating, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f)
        idle(2000)
        assertEquals(listOf("negative"), clicks)
        assertEquals(0f, view.findViewById<LottieAnimationView>(R.id.positiveLottieRatingAnimation).progress)
    }

    @Test
    fun dismissWaitsForTheRunningAnimationThenCallsBack() {
        setup(docsOnly = false)
        var dismissed = false
        tap(R.id.btnPositiveRating)
        view.dismiss { dismissed = true }
        idle(2000)
        assertFalse(dismissed)
        idle(1500)
        assertTrue(dismissed)
        assertEquals(View.GONE, view.visibility)
    }
}
