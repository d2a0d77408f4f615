package com.melvinia.common.extensions

import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

val View.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(context)

/** Closes the soft keyboard if it is open for this view's window. */
fun View.hideIme() {
    context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(windowToken, 0)
}
