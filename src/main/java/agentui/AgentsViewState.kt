package agentui

import com.melvinia.beacon.internal.domain.model.BeaconAgent

/** The agents an AgentsView shows, in order. */
internal data class AgentsViewState(val agents: List<AgentUi>)

/** One avatar of an AgentsView: the photo's URL, or the initials when it has none. */
internal data class AgentUi(val initials: String, val photo: String?)

internal fun mapParticipant(agent: BeaconAgent) = AgentUi(agent.initials, agent.photo)
