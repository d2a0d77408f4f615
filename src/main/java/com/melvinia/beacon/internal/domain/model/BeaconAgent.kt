package com.melvinia.beacon.internal.domain.model

/** An agent as the Beacon API lists it, in a conversation or in the form's header. */
data class BeaconAgent(
    val name: String?,
    val initials: String,
    val photo: String?
)
