package app.session

import app.target.Target

/** ProcessTargetCoroutine's caller; it forwards to its delegate. */
interface SessionOwner {
    val delegate: Delegate

    interface Delegate {
        suspend fun process(target: Target): Any?
    }
}
