package di

import org.koin.core.component.KoinComponent

/** The SDK's classes take their dependencies from the Koin container that Beacon's init starts. */
interface BeaconKoinComponent : KoinComponent

typealias SdkKoinComponent = BeaconKoinComponent

typealias KoinAware = BeaconKoinComponent
