/*
 * Shows one stored host record, picked by the "id" extra, for editing. The record comes from
 * native code as one comma-separated string of hostname, address and scale. A seek bar rewrites
 * the scale text. Update writes the three fields back, and delete removes the record. Both return
 * RESULT_OK and finish, and storeData runs in onDestroy after either one.
 */
package org.belrenex.app

import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale
import kotlin.math.pow

class EditHost : BaseActivity(), SeekBar.OnSeekBarChangeListener {

    /**
     * Index of the host being edited; it stays 0 when the launching intent has no "id" extra.
     */
    private var hostIndex = 0

    companion object {
         init {
            System.loadLibrary("belrenex-lib")
        }
    }

    private external fun getHost(index: Int): String
    private external fun updateHost(index: Int, data: String)
    private external fun deleteHost(index: Int)

    private external fun storeData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_host)

        hostIndex = intent.getIntExtra("id", 0)
        // getHost must return at least three comma-separated fields, or args[1] or args[2] throws.
        // A comma inside a field would shift the later fields.
        var args = getHost(hostIndex).split(",").toTypedArray()

        val hostname = args[0]
        val IPaddr = args[1]
        val scale = args[2]

        findViewById<TextView>(R.id.hostname).text = hostname
        findViewById<TextView>(R.id.ipaddr).text = IPaddr
        findViewById<TextView>(R.id.scale).text = scale

        findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)
    }

    /**
     * storeData runs on every destroy, so a change made by updateHost or deleteHost is stored
     * after the screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        storeData()
    }

    fun onClickUpdate(view: View){
        val hostname = findViewById<TextView>(R.id.hostname).text
        val IPaddr = findViewById<TextView>(R.id.ipaddr).text
        val scale = findViewById<TextView>(R.id.scale).text
        // Fields are joined with commas in the same order onCreate splits them; the scale text
        // already ends in "x" after a seek.
        val data = String.format("%s,%s,%s", hostname,IPaddr,scale)
        updateHost(hostIndex, data)
        // The same intent is returned, and MainActivity rebuilds its host menu on this OK result.
        setResult(RESULT_OK, intent)
        finish()
    }

    fun onClickDelete(view: View){
        deleteHost(hostIndex)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        val tv = findViewById<TextView>(R.id.scale)
        // Position 5 is 1x; lower positions show the divisor as a negative value
        tv.text = if (i < 5)
            // Example: position 3 gives 2^(3-5) = 0.25, whose inverse is 4, shown as "-4x".
            // Position 7 gives 2^2 = 4, shown as "4x". Position 0 gives "-32x".
            String.format(Locale.getDefault(),
                "%dx", -1*(1/2.0.pow(i.toDouble()-5.0)).toInt())
        else
            String.format(Locale.getDefault(),
                "%dx", 2.0.pow(i.toDouble()-5.0).toInt())
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

}
