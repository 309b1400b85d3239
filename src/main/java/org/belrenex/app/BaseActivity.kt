package org.belrenex.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.emoji2.text.BackgroundLoader
import androidx.emoji2.text.EmojiCompat

/** The screens' base; it starts EmojiCompat once (init keeps the first), its font loaded by BackgroundLoader. */
open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EmojiCompat.init(object : EmojiCompat.Config(BackgroundLoader(applicationContext)) {})
    }
}
