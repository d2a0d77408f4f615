package com.melvinia.beacon.internal.presentation.extensions

import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.util.Linkify
import androidx.core.text.HtmlCompat

fun String.fromHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

/** The plain text with its web addresses and email addresses made links (no HTML parsing). */
fun String.linkifyWithoutFromHtml(): Spannable =
    SpannableString(this).also { Linkify.addLinks(it, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES) }

fun String.toSpannableStringBuilder() = SpannableStringBuilder(this)

fun Intent?.getDataUri(): Uri? = this?.data
