package app.input

import android.net.Uri
import android.view.InputEvent

class HandleUriEventCoroutine(private val owner: InputOwner, private val uri: Uri, private val event: InputEvent) {
  suspend fun handle() {
    // Forwards the URI and its event to the delegate, suspending until done.
    owner.delegate.handleUriEvent(uri, event)
  }
}
