/*
 * Adds a host from typed fields or from network discovery, all through native methods of the
 * loaded library. onClickAdd hands a "name,address,1" line to addHost, returns RESULT_OK and
 * finishes, and onDestroy then calls storeData. Discovery runs discoverHosts off the UI thread and
 * posts a MultiTaskRunnable back to update the button.
 */
package org.belrenex.app

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.discovery.MultiTaskRunnable

class AddHost : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Loaded once with the class, before any native method can be called.
         */
        init {
            System.loadLibrary("belrenex-lib")
        }
    }

    private external fun addHost(data: String)
    private external fun discoverHosts()
    external fun getDiscoveredHost(): String?

    private external fun storeData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_host)
    }

    override fun onDestroy() {
        super.onDestroy()
        storeData()
    }

    fun onClickAdd(view: View) {
        val hostname = findViewById<TextView>(R.id.hostname).text
        val IPaddr = findViewById<TextView>(R.id.ipaddr).text
        addHost(String.format("%s,%s,1", hostname, IPaddr))
        setResult(RESULT_OK, intent)
        finish()
    }

    // Discovery waits for replies, so it runs in the background.
    fun onClickDiscover(view: View) {
        val button = view as Button
        button.text = "Discovering..."
        button.isEnabled = false
        Thread {
            discoverHosts()
            runOnUiThread(MultiTaskRunnable(this, this, button, 0))
        }.start()
    }

    // A tapped discovered host fills the fields from its "name,address" entry.
    override fun onClick(view: View) {
        // An entry without a comma splits into one part, and args[1] then throws.
        val args = (view as TextView).text.split(",")
        findViewById<TextView>(R.id.hostname).text = args[0]
        findViewById<TextView>(R.id.ipaddr).text = args[1]
    }
}
