package app.input

import android.net.Uri
import android.view.InputEvent

/** The input coroutines' caller; they forward to its delegate. */
interface InputOwner {
    val delegate: Delegate

    interface Delegate {
        suspend fun handleUri(uri: Uri)

        suspend fun handleUriEvent(uri: Uri, event: InputEvent)

        suspend fun query(): Any?
    }
}
