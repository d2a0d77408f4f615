/*
 * Switches one FrameLayout between a list, a loading indicator and an error or empty message.
 * showList and showLoading make the container visible, show their own child and hide the other
 * two; showError does the same for the error view. showEmpty does not touch the container's own
 * visibility. bindAdapter attaches an adapter and then switches to the list. The RecyclerView
 * receives a vertical LinearLayoutManager and the injected colour styling in onFinishInflate, so
 * it has no layout manager before inflation finishes.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import resources.BeaconColors
import com.melvinia.beacon.Beacon
import com.melvinia.common.extensions.layoutInflater
import extensions.bindBeaconStyle
import extensions.hide
import extensions.show
import di.BeaconKoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import databinding.BeaconDataViewBinding
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult

/**
 * A custom [android.view.View] that shows either a list, a loading state or an error state.
 * [BeaconDataView] holds a [RecyclerView], a [BeaconLoadingView] and an [ErrorView].
 */
class BeaconDataView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val beaconColors: BeaconColors by inject()

    private val binding: BeaconDataViewBinding =
        BeaconDataViewBinding.inflate(layoutInflater, this)

    /**
     * Exposes the bound RecyclerView so callers can attach listeners or decorations without
     * reaching into the binding.
     */
    val recyclerView: RecyclerView by lazy { binding.recyclerView }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setupRecyclerView()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun canScroll(): Boolean {
        // Direction -1 checks upward scrolling. The result is true only when the list is scrolled
        // away from its top.
        return binding.recyclerView.canScrollVertically(-1)
    }

    fun <VH : RecyclerView.ViewHolder> bindAdapter(adapter: RecyclerView.Adapter<VH>) {
        binding.recyclerView.adapter = adapter
        showList()
    }

    fun showEmpty(title: String, description: String) {
        // The error view is reused for the empty state by giving it the NoResults type with the
        // caller's title and description.
        binding.errorView.setErrorType(ErrorView.ErrorType.NoResults(title, description)).show()

        binding.loadingView.hide()
        binding.recyclerView.hide()
    }

    fun showError(errorState: MviResult.Error, retry: (() -> Unit)?) {
        this.show()
        binding.loadingView.hide()
        binding.recyclerView.hide()
        binding.errorView.setErrorType(
            ErrorView.ErrorType.BeaconViewStateError(
                errorState.throwable,
                retry?.let { retryAction -> ErrorView.ErrorAction { retryAction() } }
            )
        ).show()

        // The throwable is logged as a warning only when Beacon logging is enabled.
        if (Beacon.logsEnabled()) {
            Timber.w(errorState.throwable, "Beacon errorState: ${errorState.throwable.message}")
        }
    }

    fun showList() {
        this.show()
        binding.loadingView.hide()
        binding.errorView.hide()
        binding.recyclerView.show()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        binding.recyclerView.bindBeaconStyle(beaconColors)
    }

    fun showLoading() {
        this.show()
        binding.loadingView.show()
        binding.errorView.hide()
        binding.recyclerView.hide()
    }
}
