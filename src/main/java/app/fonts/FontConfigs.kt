package app.fonts

import android.content.Context
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.FontLoader

object FontConfigs {
    class FontConfig(val loader: EmojiCompat.MetadataRepoLoader)

    /** The system's emoji font config, its FontLoader in loader; null without a font provider. */
    fun createConfig(context: Context): FontConfig? =
        DefaultEmojiCompatConfig.create(context)?.let { FontConfig(FontLoader(it)) }
}
