package landscapes

/** One item of the card's toolbar menu; shown on the bar itself or in the overflow. */
class MenuAction(val id: Int, val title: String, val isShownInToolbar: Boolean)

/**
 * isShownInToolbar on each item decides between the bar and the overflow.
 */
class MenuActions(val items: List<MenuAction>)

/** What the card's toolbar offers. */
class ToolbarState(val actions: MenuActions)
