package lighting

/** The light of a house's window, lit from fraction [from] to fraction [to] of its group's span. */
class WindowLight(val group: LightGroup, val name: String) {
    /**
     * With the defaults 0 and 1, the light stays on for the group's whole span.
     */
    var from = 0f
    var to = 1f
}
