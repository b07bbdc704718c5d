package yo.lib.mp.model.ui

/** What the user chose in the landscape organizer. */
class LandscapeOrganizerResult(val landscapeId: String)
