package viewmodel

import actions.ReplyAction
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melvinia.beacon.internal.presentation.mvi.legacy.MviResult

/**
 * Holds a screen's current state and hands each event to the screen once.
 */
abstract class ReplyViewModel(initialState: MviResult) : ViewModel() {

    private val stateData = MutableLiveData(initialState)
    private val eventData = MutableLiveData<ReplyEvent?>()

    val state: LiveData<MviResult> get() = stateData

    val event: LiveData<ReplyEvent?> get() = eventData

    abstract fun dispatch(action: ReplyAction)

    /** Main thread only, like every call below. */
    protected fun setState(state: MviResult) {
        stateData.value = state
    }

    protected fun sendEvent(event: ReplyEvent) {
        eventData.value = event
    }

    /** Called once the screen has handled the event, so it is not delivered again. */
    fun eventHandled() {
        eventData.value = null
    }
}
