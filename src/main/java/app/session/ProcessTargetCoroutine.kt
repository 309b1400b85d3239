package app.session

import app.target.Target

class ProcessTargetCoroutine(private val owner: SessionOwner, private val target: Target) {
  /**
   * Returns the delegate's result for this target, suspending until processing finishes.
   */
  suspend fun process() = owner.delegate.process(target)
}
