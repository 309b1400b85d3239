package androidx.emoji2.text

import android.content.Context
import app.discovery.MultiTaskRunnable
import app.emoji.EmojiLoadCallback
import java.util.concurrent.*

/** Runs the font load (MultiTaskRunnable kind 1) on an executor of its own. */
class m_2(val k: Context) : EmojiCompat.MetadataRepoLoader {
    override fun load(loaderCallback: EmojiCompat.MetadataRepoLoaderCallback) {
        val executor = ThreadPoolExecutor(0, 1, 15, TimeUnit.SECONDS, LinkedBlockingDeque())
        executor.execute(MultiTaskRunnable(this, EmojiLoadCallback(loaderCallback), executor, 1))
    }
}

/** A loader that reports to the callback it is given. */
interface j_2 {
    fun a(callback: EmojiCompat.MetadataRepoLoaderCallback)
}

/** Hands the load on to the font request config's loader, run on executor p. */
class r_2(private val config: FontRequestEmojiCompatConfig) : j_2 {
    val n = Any()
    lateinit var p: Executor

    override fun a(callback: EmojiCompat.MetadataRepoLoaderCallback) {
        synchronized(n) {
            config.setLoadingExecutor(p)
        }
        config.mMetadataLoader.load(callback)
    }
}

/** Forwards the result, then shuts the executor that ran the load. */
class l_2(private val callback: EmojiLoadCallback, private val executor: ThreadPoolExecutor) :
    EmojiCompat.MetadataRepoLoaderCallback() {
    override fun onLoaded(metadataRepo: MetadataRepo) {
        callback.onLoaded(metadataRepo)
        executor.shutdown()
    }

    override fun onFailed(throwable: Throwable?) {
        callback.onLoadFailed(throwable)
        executor.shutdown()
    }
}
