package app.input

class ResumeCoroutine(private val owner: InputOwner) {
  /**
   * Suspends until the delegate's query completes and returns its result.
   */
  suspend fun resume() = owner.delegate.query()
}
