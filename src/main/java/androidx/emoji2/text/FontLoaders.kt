package androidx.emoji2.text

import android.content.Context
import app.discovery.MultiTaskRunnable
import java.util.concurrent.*

/** Runs the font load (MultiTaskRunnable kind 1) on an executor of its own. */
class BackgroundLoader(val context: Context) : EmojiCompat.MetadataRepoLoader {
    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        val executor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque())
        executor.execute(MultiTaskRunnable(this, loaderCallback, executor, 1))
    }
}

/** Hands the load on to the font request config's loader, run on executor. */
class FontLoader(private val config: FontRequestEmojiCompatConfig) : EmojiCompat.MetadataRepoLoader {
    val lock = Any()
    lateinit var executor: Executor

    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        synchronized(lock) {
            config.setLoadingExecutor(executor)
        }
        config.mMetadataLoader.load(loaderCallback)
    }
}

/** Forwards the result, then shuts the executor that ran the load. */
class ShutdownCallback(private val callback: EmojiCompat.MetadataRepoLoaderCallback, private val executor: ThreadPoolExecutor) :
    EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        callback.onLoaded(metadataRepo)
        executor.shutdown()
    }

    override fun onFailed(throwable: Throwable?) {
        callback.onFailed(throwable)
        executor.shutdown()
    }
}
