/*
 * Keeps the list of landscape actions that fit the current season and rebuilds it when the
 * landscape context reports a season change. init stores the season id, subscribes to the
 * context's onChange and builds the first list; dispose unsubscribes. Each rebuild filters the
 * manifest's actions against season conditions from GrandpaScripts, replaces the cached array and
 * dispatches availableActionsChange.
 */
package village

import rs.core.event.DeltaEvent
import rs.core.event.Event
import seasons.SeasonState
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import yo.lib.mp.model.landscape.ui.LandscapeAction

class SeasonActions(private val landscape: NewYearLandscape) {
    /**
     * Empty until init runs the first filterActions.
     */
    private var actions = emptyArray<LandscapeAction>()
    /**
     * Set by init. filterActions and onContextChange read it, so they must not run before init.
     */
    lateinit var currentSeasonId: String

    fun dispose() {
        // Removes the same function reference that init added, so context changes no longer reach
        // this instance.
        landscape.getContext().onChange.remove(::onContextChange)
    }

    val availableActions: Array<LandscapeAction>
        get() = actions

    val season: SeasonState
        get() = landscape.getContext().model.seasonState

    fun init() {
        // Stored before subscribing and filtering, because both the filters and the change check
        // compare against it.
        currentSeasonId = season.getSeasonId()
        landscape.getContext().onChange.add(::onContextChange)
        filterActions()
    }

    private fun onContextChange(event: Event) {
        // Assumes every onChange event is a DeltaEvent carrying a LandscapeContextDelta; any other
        // type makes a cast throw.
        val delta = (event as DeltaEvent).delta as LandscapeContextDelta
        // Only deltas flagged as all or season can change the list.
        if (!delta.all && !delta.season) return
        val seasonId = season.getSeasonId()
        // A delta that leaves the season id unchanged, such as winter to winter, skips both the
        // rebuild and the dispatch.
        if (currentSeasonId == seasonId) return
        currentSeasonId = seasonId
        filterActions()
    }

    // Actions tied to a script are kept only when that script allows the current season;
    // all other actions are always kept.
    private fun filterActions() {
        val actions = ArrayList<LandscapeAction>()
        // checkNotNull throws IllegalStateException if the manifest has no action list.
        for (action in checkNotNull(landscape.getInfo().getManifest().getActions())) {
            // A matched id adds its action only if its check passes, then continues and skips the
            // unconditional add below. Unmatched ids fall through to that add.
            when (action.getId()) {
                "scythe" -> {
                    if (isActionAvailable("grandpa_mow")) {
                        actions.add(action)
                    }
                    continue
                }
                "mushroom" -> {
                    if (isActionAvailable("grandpa_mushrooms")) {
                        actions.add(action)
                    }
                    continue
                }
                "ski" -> {
                    if (isActionAvailable("grandpa_ski")) {
                        actions.add(action)
                    }
                    continue
                }
                "sunbathe" -> {
                    if (isActionAvailable("grandpa_sunbathe")) {
                        actions.add(action)
                    }
                    continue
                }
                "spade" -> {
                    if (isActionAvailable("grandpa_digging")) {
                        actions.add(action)
                    }
                    continue
                }
                "snowball" -> {
                    // Snowball compares the season id directly instead of using a script
                    // condition.
                    if (currentSeasonId == "winter") {
                        actions.add(action)
                    }
                    continue
                }
                "skating" -> {
                    if (isActionAvailable("grandpa_ice_skating")) {
                        actions.add(action)
                    }
                    continue
                }
                "tamburin" -> {
                    if (isActionAvailable("grandpa_shaman")) {
                        actions.add(action)
                    }
                    continue
                }
                "swim" -> {
                    if (isActionAvailable("grandpa_swimming")) {
                        actions.add(action)
                    }
                    continue
                }
                "snowman" -> {
                    if (isActionAvailable("grandpa_snowman")) {
                        actions.add(action)
                    }
                    continue
                }
                "duck" -> {
                    // Duck reuses the swimming condition, so it is offered in exactly the seasons
                    // swim is.
                    if (isActionAvailable("grandpa_swimming")) {
                        actions.add(action)
                    }
                    continue
                }
                "sleigh" -> {
                    if (isActionAvailable("grandpa_pig_sledding")) {
                        actions.add(action)
                    }
                    continue
                }
                "artist" -> {
                    if (isActionAvailable("grandpa_artist")) {
                        actions.add(action)
                    }
                    continue
                }
            }
            actions.add(action)
        }
        // Replaced with a new array rather than mutated, so an array already returned by
        // availableActions keeps its old contents.
        this.actions = actions.toTypedArray()
        // Dispatched on every rebuild, including the first one from init, even if the list is
        // unchanged.
        landscape.availableActionsChange.dispatch()
    }

    private fun isActionAvailable(name: String): Boolean {
        // getValue throws NoSuchElementException for a name missing from the conditions map, and
        // the cast throws if the entry is not a YoScriptCondition.
        val condition = GrandpaScripts.getConditions().getValue(name) as YoScriptCondition
        // Uses the stored currentSeasonId rather than the live season, so it matches the value
        // last set by init or onContextChange.
        return condition.getSeasons().contains(currentSeasonId)
    }
}
