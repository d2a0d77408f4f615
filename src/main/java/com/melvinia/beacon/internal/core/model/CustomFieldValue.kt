package com.melvinia.beacon.internal.core.model

/** The value typed or picked for the custom field with [id]. */
data class CustomFieldValue(val id: String, val value: String)
