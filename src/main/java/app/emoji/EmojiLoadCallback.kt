package app.emoji

import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.MetadataRepo

/** The font load's callback as MultiTaskRunnable sees it: reports to EmojiCompat's own callback. */
class EmojiLoadCallback(private val callback: EmojiCompat.MetadataRepoLoaderCallback) {
    fun onLoaded(metadataRepo: MetadataRepo) = callback.onLoaded(metadataRepo)

    fun onLoadFailed(throwable: Throwable?) = callback.onFailed(throwable)
}
