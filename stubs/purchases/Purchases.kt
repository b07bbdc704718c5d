package purchases

/**
 * Stand-in for the app store's purchases, which are an outside service. Nothing is bought here:
 * it answers unpaid, unless a test's own call records a purchase.
 */
object Purchases {
    private val bought = HashSet<String>()

    fun isPurchased(productId: String): Boolean = productId in bought

    /** Only tests call this. */
    fun recordPurchaseForTest(productId: String) {
        bought.add(productId)
    }

    fun clear() {
        bought.clear()
    }
}
