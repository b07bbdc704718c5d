package o8

/** What the app knows about one of the user's locations for its ads. */
class LocationInfo {
    /** No ad network but the primary one may serve this location. */
    var isBlocked = false

    /** The location belongs to a private user, who gets one default provider. */
    var isPrivateUser = false
}
