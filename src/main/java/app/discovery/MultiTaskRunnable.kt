package app.discovery

import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.emoji2.text.BackgroundLoader
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontLoader
import androidx.emoji2.text.ShutdownCallback
import app.fonts.FontConfigs
import java.util.concurrent.ThreadPoolExecutor
import org.belrenex.app.AddHost
import org.belrenex.app.R

/**
 * kind picks the job: 0 lists discovered hosts, any other value loads EmojiCompat fonts. Each
 * branch casts its arguments and throws ClassCastException on a mismatch.
 */
class MultiTaskRunnable(val owner: Any?, val host: Any?, val resource: Any?, val kind: Int) : Runnable {
  override fun run() {
    when (kind) {
      0 -> { // list the discovered hosts
        owner as AddHost
        host as AddHost
        resource as Button
        val discoveredHosts = owner.findViewById<LinearLayout>(R.id.discoveredHostsLinearlayout)
        // Cleared first so each run replaces the previous list instead of appending to it.
        discoveredHosts.removeAllViews()

        // Counts added hosts and also serves as each view's id, starting at 0.
        var discoveredHostTextViewId = 0
        while (true) {
          val hostname = owner.getDiscoveredHost() ?: break
          val hostTextView = TextView(host)
          hostTextView.id = discoveredHostTextViewId
          hostTextView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
          hostTextView.textSize = 24f
          hostTextView.text = hostname
          hostTextView.setTextColor(Color.parseColor("#B1B0B0"))
          hostTextView.isClickable = true
          hostTextView.setOnClickListener(host)
          discoveredHosts.addView(hostTextView)
          discoveredHostTextViewId++
        }

        // For example, three hosts show "3 - New Host Discovered".
        val discoveredHostsListMessage = if (discoveredHostTextViewId == 0) {
          "No New Hosts Discovered"
        } else {
          "$discoveredHostTextViewId - New Host Discovered"
        }
        Toast.makeText(owner.applicationContext, discoveredHostsListMessage, Toast.LENGTH_SHORT).show()

        resource.setText(R.string.discover_hosts)
        resource.isEnabled = true
      }
      else -> { // EmojiCompat
        owner as BackgroundLoader
        host as EmojiCompat.MetadataRepoLoaderCallback
        resource as ThreadPoolExecutor
        try {
          val config = FontConfigs.createConfig(owner.context)
          // A null config becomes an exception so it reaches onFailed below.
          if (config == null) {
            throw RuntimeException("EmojiCompat font provider not available on this device.")
          }
          val fontLoader = config.loader as FontLoader
          // The executor is assigned while holding the loader's lock.
          synchronized(fontLoader.lock) {
            fontLoader.executor = resource
          }
          config.loader.load(ShutdownCallback(host, resource))
        } catch (e: Throwable) {
          host.onFailed(e)
          resource.shutdown()
        }
      }
    }
  }
}
