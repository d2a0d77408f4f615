package com.melvinia.beacon.ui

/** Called when the first Beacon screen opens. */
fun interface BeaconOnOpenedListener {
    fun onOpened()
}

/** Called when the last Beacon screen closes. */
fun interface BeaconOnClosedListener {
    fun onClosed()
}
