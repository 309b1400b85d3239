package app.fonts

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.j_2
import androidx.emoji2.text.r_2

object FontConfigs {
    class FontConfig(val b: j_2)

    /** The system's emoji font config, its loader in b; null without a font provider. */
    fun createConfig(context: Context): FontConfig? =
        DefaultEmojiCompatConfig.create(context)?.let { FontConfig(r_2(it)) }
}
