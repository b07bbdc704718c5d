package l6

/**
 * Lets l6 code use navigation.Navigation under this name.
 */
typealias Navigation = navigation.Navigation
