package base

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult
import com.melvinia.beacon.ui.R
import org.koin.android.ext.android.inject
import resources.BeaconColors
import strings.StringResolver
import viewmodel.ReplyEvent
import viewmodel.ReplyViewModel

/**
 * A Beacon screen: renders each state of its [viewModel] in [onState] and hands each event to
 * [onEvent] once. The up button asks [onBackRequested]; the quit menu item closes the screen.
 */
abstract class BaseBeaconActivity : AppCompatActivity() {

    abstract val viewModel: ReplyViewModel

    internal val colors: BeaconColors by inject()
    internal val stringResolver: StringResolver by inject()

    /** The first Toolbar in the content, if the layout has one. */
    val toolbar: Toolbar?
        get() = rootLayout().findToolbar()

    internal fun colors(): BeaconColors = colors

    internal fun strings(): StringResolver = stringResolver

    abstract fun onState(state: MviResult)

    abstract fun onEvent(event: ReplyEvent)

    open fun applyColors() = Unit

    open fun applyTexts() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.state.observe(this) { onState(it) }
        viewModel.event.observe(this) { event ->
            if (event != null) {
                onEvent(event)
                // An event sent while handling this one stays to be delivered.
                if (viewModel.event.value === event) viewModel.eventHandled()
            }
        }
    }

    /** The root view of the content set with setContentView. */
    fun rootLayout(): View = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)

    /** Installs the layout's toolbar as the action bar, with an up button. */
    fun setupToolbar() {
        toolbar?.let { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /** Colours shared by every screen: the background and the toolbar's title. */
    fun initBaseViews() {
        rootLayout().setBackgroundColor(colors.backgroundColor)
        toolbar?.setTitleTextColor(colors.collapsedTitleColor)
    }

    fun homeNavigation(): HomeNavigation = HomeNavigation

    /** The up button leads home when the home screen is not below this one. */
    fun showHomeAsUp() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /** The up button's action; by default the screen closes. Returns whether it was handled. */
    open fun onBackRequested(): Boolean {
        finish()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> onBackRequested()
        R.id.hs_beacon_action_quit -> {
            finish()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun View.findToolbar(): Toolbar? = this as? Toolbar
        ?: (this as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findToolbar() }
        }

    /** Whether the home screen opened this one and is still below it. */
    object HomeNavigation {
        const val EXTRA_HOME_IS_BACK_STACK = "EXTRA_HOME_IS_BACK_STACK"

        fun isInBackStack(activity: Activity): Boolean =
            activity.intent?.getBooleanExtra(EXTRA_HOME_IS_BACK_STACK, false) ?: false
    }
}
