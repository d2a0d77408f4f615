/*
 * Shows a person's avatar: an image loaded from a URL, or initials drawn over a neutral
 * background, or nothing at all. Border colour, border width and initials text size are read from
 * XML attributes once, during construction, and pushed straight onto the child views. Both public
 * render calls go through renderOr. It hides the initials, then either runs the fallback at once
 * for a null or blank URL, or starts a load whose error callback clears the image before running
 * the same fallback. onFinishInflate installs the neutral placeholder that stays until a render
 * call replaces it.
 */
package com.melvinia.beacon.internal.presentation.common.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import resources.BeaconColors
import com.google.android.material.imageview.ShapeableImageView
import com.melvinia.beacon.ui.R
import com.melvinia.common.extensions.layoutInflater
import common.ImageLoader
import extensions._sp
import extensions.hide
import extensions.load
import extensions.show
import di.BeaconKoinComponent
import org.koin.core.component.inject
import databinding.AvatarViewBinding

internal class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), BeaconKoinComponent {

    private val binding: AvatarViewBinding =
        AvatarViewBinding.inflate(layoutInflater, this)

    private val colors: BeaconColors by inject()

    private var borderColor = DEFAULT_BORDER_COLOR
    private var borderWidth = DEFAULT_BORDER_WIDTH
    /**
     * Both children get the same elevation, so raising the avatar never lets one child's elevation
     * lift it above the other.
     */
    var avatarElevation = 0
        set(value) {
            field = value
            binding.avatarImage.elevation = value.toFloat()
            binding.avatarInitials.elevation = value.toFloat()
        }
    private var initialsTextSize: Int = DEFAULT_INITIALS_TEXT_SIZE

    init {
        // Each attribute that is absent falls back to its companion default. A border width of 0
        // means no stroke is drawn. The TypedArray is recycled once all three values have been
        // read.
        context.obtainStyledAttributes(attrs, R.styleable.hs_beacon_AvatarView, defStyleAttr, 0)
            .apply {
                setBorderColor(
                    getColor(
                        R.styleable.hs_beacon_AvatarView_hs_beacon_border_color,
                        DEFAULT_BORDER_COLOR
                    )
                )

                setBorderWidth(
                    getDimensionPixelSize(
                        R.styleable.hs_beacon_AvatarView_hs_beacon_border_width,
                        DEFAULT_BORDER_WIDTH
                    )
                )

                // The size arrives in pixels from getDimensionPixelSize, so setInitialsTextSize
                // applies it with COMPLEX_UNIT_PX to avoid scaling it a second time.
                setInitialsTextSize(
                    getDimensionPixelSize(
                        R.styleable.hs_beacon_AvatarView_hs_beacon_initials_text_size,
                        DEFAULT_INITIALS_TEXT_SIZE
                    )
                )
            }.recycle()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // With clipping turned off, children may draw outside this layout's bounds and padding.
        clipToPadding = false
        clipChildren = false
        foregroundGravity = Gravity.CENTER
        setDefaultBackground()
    }

    private fun setBorderColor(borderColorValue: Int) {
        borderColor = borderColorValue
        binding.avatarImage.strokeColor = ColorStateList.valueOf(borderColorValue)
    }

    private fun setBorderWidth(borderWidthValue: Int) {
        borderWidth = borderWidthValue
        binding.avatarImage.strokeWidth = borderWidthValue.toFloat()
    }

    private fun setDefaultBackground() {
        binding.avatarImage.setImageDrawable(ColorDrawable(colors.accentNeutral100))
    }

    private fun setInitialsTextSize(initialsTextSize: Int) {
        this.initialsTextSize = initialsTextSize
        binding.avatarInitials.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialsTextSize.toFloat())
    }

    /**
     * Example: a URL of "  " counts as blank, so onError runs synchronously and no load is
     * started.
     */
    private fun renderOr(imageUrl: String?, onError: () -> Unit) {
        // The initials are hidden first so that text from an earlier renderInitials does not stay
        // on top of a newly loaded image.
        binding.avatarInitials.hide()
        if (imageUrl.isNullOrBlank()) {
            onError()
        } else {
            binding.avatarImage.load(
                imageUrl,
                RenderOrCallback(onError, binding.avatarImage)
            )
        }
    }

    private class RenderOrCallback(
        private val onError: () -> Unit,
        private val avatarView: ShapeableImageView
    ) : ImageLoader.Callback {

        override fun onSuccess() = Unit

        override fun onError(throwable: Throwable?) {
            // The image is cleared before the fallback runs, so a failed load leaves no image
            // behind.
            avatarView.setImageDrawable(null)
            onError.invoke()
        }
    }

    fun renderInitials(initials: String) {
        // The neutral background is reset because a failed load has just cleared the image
        // drawable.
        setDefaultBackground()

        val textView = binding.avatarInitials
        textView.text = initials
        textView.setTextColor(colors.accentNeutral800)
        textView.show()
    }

    fun renderAvatarOrHide(imageUrl: String?) {
        // On a missing URL or a failed load, the whole AvatarView is hidden, not just the image.
        renderOr(imageUrl) { this.hide() }
    }

    fun renderAvatarOrInitials(initials: String, imageUrl: String?) {
        renderOr(imageUrl) { renderInitials(initials) }
    }

    companion object {
        private const val DEFAULT_BORDER_COLOR = Color.WHITE
        private const val DEFAULT_BORDER_WIDTH = 0
        private val DEFAULT_INITIALS_TEXT_SIZE = 11._sp
    }
}
