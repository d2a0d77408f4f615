/*
 * Error or empty-state panel. setErrorType picks the title, description and optional retry action,
 * and render writes them into the inflated layout. NoResults uses the texts it carries and never
 * shows retry. BeaconViewStateError uses the resolver's generic texts, ignoring its throwable, and
 * shows retry only when it has an action.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.melvinia.common.extensions.layoutInflater
import databinding.ErrorViewBinding
import di.BeaconKoinComponent
import extensions.setVisible
import org.koin.core.component.inject
import strings.StringResolver

/**
 * Shows a title, a description and, when the error has an [ErrorAction], a retry button.
 */
class ErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val stringResolver: StringResolver by inject()
    /**
     * This two-argument inflate attaches the layout to this view during construction, before the
     * init block sets orientation and gravity.
     */
    private val binding = ErrorViewBinding.inflate(layoutInflater, this)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /** Renders [type] and returns this view, so callers can chain a visibility call. */
    fun setErrorType(type: ErrorType): ErrorView {
        when (type) {
            is ErrorType.NoResults -> render(type.title, type.description, null)
            is ErrorType.BeaconViewStateError ->
                render(stringResolver.errorTitle(), stringResolver.errorDescription(), type.action)
        }
        return this
    }

    private fun render(title: String, description: String, action: ErrorAction?) {
        binding.errorTitle.text = title
        binding.errorDescription.text = description
        binding.errorRetryButton.text = stringResolver.errorRetryButtonText()
        binding.errorRetryButton.setVisible(action != null)
        // The listener is set even when the button is hidden; with a null action a click does
        // nothing.
        binding.errorRetryButton.setOnClickListener { action?.onAction() }
    }

    sealed class ErrorType {
        data class NoResults(val title: String, val description: String) : ErrorType()
        data class BeaconViewStateError(val throwable: Throwable, val action: ErrorAction?) : ErrorType()
    }

    /**
     * A fun interface, so callers can pass a lambda as the retry action.
     */
    fun interface ErrorAction {
        fun onAction()
    }
}
