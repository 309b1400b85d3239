/*
 * Media remote screen. Each listed button forwards press and release to native sendKeyEvent as key
 * down and key up. The key code comes from the button's content description, so each button's
 * layout entry must hold a numeric description. Whatever sendKeyEvent returns decides whether the
 * touch counts as handled.
 */
package org.belrenex.app

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

class Media : BaseActivity(), View.OnTouchListener {
    companion object {
        init {
            System.loadLibrary("belrenex-lib")
        }
    }

    private external fun sendKeyEvent(keyCode: Int, action: Int): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media)

        val ibtns = intArrayOf(
            R.id.ibtn_mute, R.id.ibtn_vol_down, R.id.ibtn_vol_up,
            R.id.ibtn_backward, R.id.ibtn_fast_backward, R.id.ibtn_stop,
            R.id.ibtn_fast_forward, R.id.ibtn_forward,
            R.id.ibtn_play_pause, R.id.ibtn_record, R.id.ibtn_power,
            R.id.ibtn_m1, R.id.ibtn_m2, R.id.ibtn_m3, R.id.ibtn_m4, R.id.ibtn_m5,
            R.id.ibtn_kbd
        )

        // All these views share one touch listener and are told apart only by their content
        // descriptions.
        for (btn in ibtns) {
            val imageButton = findViewById<View>(btn)
            imageButton.setOnTouchListener(this)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // The content description holds the key code sent for the button
        val keyCode = view.contentDescription.toString().toInt()
        // Only press and release are forwarded (a cancelled touch releases); moves and other
        // actions are consumed without sending anything.
        val action: Int = when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> KeyEvent.ACTION_DOWN
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> KeyEvent.ACTION_UP
            else -> return true
        }
        // If this returns false, the touch is left unconsumed, and the view may not receive the
        // rest of the gesture.
        return sendKeyEvent(keyCode, action)
    }

}
