package app.input

import android.net.Uri

class HandleUriCoroutine(private val owner: InputOwner, private val uri: Uri) {
  suspend fun handle() {
    // Forwards the URI to the delegate, suspending until handling completes.
    owner.delegate.handleUri(uri)
  }
}
