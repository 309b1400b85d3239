/*
 * Robolectric tests that drive the app's screens against a HostServer on the loopback address,
 * checking the label text, the drawer menu, dialogs and the lines the server receives. start
 * writes hosts.txt before setting up MainActivity, so a test fixes its host list before the
 * activity reads it, and next then takes the server's lines in order. Tests that open a HostServer
 * close it through use, freeing its port for the next one. The ad, review, emoji and coroutine
 * tests check the callbacks, loaders and delegates directly.
 */
import android.app.Activity
import android.content.*
import android.content.pm.*
import android.net.Uri
import android.provider.Settings
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.emoji2.text.*
import app.input.*
import app.session.*
import app.target.Target
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.internal.ads.`in`
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.testing.FakeReviewManager
import java.io.File
import java.net.*
import java.util.concurrent.*
import kotlin.concurrent.thread
import kotlin.coroutines.*
import logging.DebugLoggingState
import org.belrenex.app.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

val app get() = RuntimeEnvironment.getApplication()

val hostsFile get() = File(app.filesDir, "hosts.txt")

/**
 * Returns an unstarted ActivityController; callers pick create, setup or further lifecycle steps.
 */
inline fun <reified T : Activity> build(intent: Intent? = null) = Robolectric.buildActivity(T::class.java, intent)

fun start(vararg hosts: String): MainActivity {
    // Each host gets its own newline-ended line, so start() with no hosts leaves the file empty.
    hostsFile.writeText(hosts.joinToString("") { "$it\n" })
    return build<MainActivity>().setup().get()
}

/**
 * Reads the current-host label unless another view id is given.
 */
fun Activity.text(id: Int = R.id.label_current_host) = findViewById<TextView>(id).text.toString()

fun MainActivity.menu() = findViewById<NavigationView>(R.id.navigationView).menu

fun MainActivity.openDrawer() = findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START, false)

/**
 * A line not seen within two seconds comes back as null, so a missing line shows as a mismatch in
 * the list instead of a hang.
 */
fun HostServer.next(count: Int) = List(count) { received.poll(2, TimeUnit.SECONDS) }

/**
 * Builds an event at (x, 0) with zero times and meta state; actions are MotionEvent codes, 0 down,
 * 1 up, 2 move, 3 cancel.
 */
fun touch(view: View, action: Int, x: Float = 0f) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 0f, 0))

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun theAdIsLoadedShownAndDismissed() {
        val main = build<MainActivity>().create()
        // Creating alone is expected to leave a loaded ad on the activity.
        assertNotNull(main.get().interstitialAd)
        // Starting is expected to show the ad and its dismissal to clear it to null.
        assertNull(main.start().get().interstitialAd)
    }

    @Test
    fun adReceiversFollowTheBroadcasts() {
        start()
        // ADB_ENABLED is set to 1 first, so the debug-logging broadcast is expected to turn both
        // enabled and initialized on.
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        app.sendBroadcast(Intent(MobileAds.DEBUG_LOGGING_CHANGED))
        // Broadcasts are delivered through the main looper, so it is idled before each check.
        ShadowLooper.idleMainLooper()
        assertTrue(DebugLoggingState.enabled && DebugLoggingState.initialized)
        // Pairs of plug state and expected `in`.a: state 1 gives 2, an intent without the extra
        // still reads 2, and state 0 gives 1.
        for ((state, stored) in listOf(1 to 2, null to 2, 0 to 1)) {
            val plug = Intent("android.media.action.HDMI_AUDIO_PLUG")
            app.sendBroadcast(if (state == null) plug else plug.putExtra("android.media.extra.AUDIO_PLUG_STATE", state))
            ShadowLooper.idleMainLooper()
            assertEquals(stored, `in`.a)
        }
    }

    @Test
    fun reviewIsLaunchedOnlyAfterASuccessfulRequest() {
        // The first pause and its looper work finish before the manager is swapped, so only the
        // request from the second pause can set launched.
        val main = build<MainActivity>().setup().pause()
        ShadowLooper.idleMainLooper()
        var launched = false
        main.get().manager = object : FakeReviewManager(app) {
            override fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo) =
                super.launchReviewFlow(activity, reviewInfo).also { launched = true }
        }
        main.resume().pause()
        ShadowLooper.idleMainLooper()
        assertTrue(launched)
    }

    @Test
    fun emojiFontLoadReportsToTheCallback() {
        start()
        // Each failure is kept with its message and the name of the thread that reported it.
        val failures = LinkedBlockingQueue<Pair<String?, String>>()
        val callback = object : EmojiCompat.MetadataRepoLoaderCallback() {
            override fun onLoaded(metadataRepo: MetadataRepo) {}
            override fun onFailed(throwable: Throwable?) = failures.put(throwable?.message to Thread.currentThread().name)
        }
        BackgroundLoader(app).load(callback)
        // Without a font provider the first load is expected to fail with this message.
        assertEquals("EmojiCompat font provider not available on this device.", failures.poll(5, TimeUnit.SECONDS)?.first)
        // With a font provider, FontLoader runs the load on BackgroundLoader's executor.
        val system = ApplicationInfo().apply { packageName = "fonts"; flags = ApplicationInfo.FLAG_SYSTEM }
        // A system package with a provider for the emoji font action lets the default config find
        // a provider on the second load.
        with(shadowOf(app.packageManager)) {
            installPackage(PackageInfo().apply { packageName = "fonts"; applicationInfo = system; signatures = arrayOf(Signature("00")) })
            addOrUpdateProvider(ProviderInfo().apply { packageName = "fonts"; name = "Fonts"; authority = "fonts"; applicationInfo = system })
            addIntentFilterForProvider(ComponentName("fonts", "Fonts"), IntentFilter("androidx.content.action.LOAD_EMOJI_FONT"))
        }
        BackgroundLoader(app).load(callback)
        // Default pool threads are named pool-N-thread-M, so this checks the failure was reported
        // from BackgroundLoader's executor and not the test thread.
        assertTrue(failures.poll(5, TimeUnit.SECONDS)!!.second.startsWith("pool-"))
        assertEquals(EmojiCompat.LOAD_STATE_FAILED, EmojiCompat.get().loadState)
    }

    @Test
    fun coroutinesForwardToTheDelegate() {
        val uri = Uri.parse("belrenex:desk")
        val event = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        val target = object : Target {}
        // Each delegate call, and each returned value, is appended here in order.
        val calls = mutableListOf<Any?>()
        val delegate = object : InputOwner.Delegate, SessionOwner.Delegate {
            override suspend fun handleUri(uri: Uri) { calls += uri }
            override suspend fun handleUriEvent(uri: Uri, event: InputEvent) { calls += uri to event }
            override suspend fun query() = "query"
            override suspend fun process(target: Target) = target
        }
        val input = object : InputOwner { override val delegate = delegate }
        val session = object : SessionOwner { override val delegate = delegate }
        // startCoroutine runs the block on this thread until it first suspends; these delegate
        // functions return without suspending, and getOrThrow rethrows any failure into the test.
        suspend {
            HandleUriCoroutine(input, uri).handle()
            HandleUriEventCoroutine(input, uri, event).handle()
            calls += ResumeCoroutine(input).resume()
            calls += ProcessTargetCoroutine(session, target).process()
        }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertEquals(listOf(uri, uri to event, "query", target), calls)
    }

    @Test
    fun startConnectsToTheStoredHost() {
        // A version 2 server is expected to give Connected and to receive exactly one HELLO 2
        // line.
        HostServer(2).use {
            assertEquals("desk Connected", start("desk,127.0.0.1,1").text())
            assertEquals(listOf("HELLO 2"), it.next(1))
        }
        // With the server closed nothing listens on the port, which is expected to give
        // Unreachable.
        assertEquals("desk Unreachable", start("desk,127.0.0.1,1").text())
        // A bare socket answering NO instead of OK and a version is expected to give Incompatible.
        ServerSocket(HostServer.PORT).use {
            thread { it.accept().getOutputStream().write("NO\n".toByteArray()) }
            assertEquals("desk Incompatible", start("desk,127.0.0.1,1").text())
        }
        // An empty host file is expected to give no selection and a placeholder menu item.
        val main = start()
        assertEquals("No Host Selected", main.text())
        main.openDrawer()
        assertEquals("<No Hosts Added>", main.menu().getItem(0).title)
    }

    @Test
    fun theDrawerPicksAHost() = HostServer(1).use {
        val main = start("desk,127.0.0.1,1", "laptop,127.0.0.1,1")
        main.openDrawer()
        // Item 1 is the second host line, laptop.
        main.onNavigationItemSelected(main.menu().getItem(1))
        assertEquals("laptop UpgradeNeeded", main.text())
        assertEquals("UpgradeNeeded", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun keysGoToTheHost() {
        // With no host, a key event is expected not to be consumed.
        assertFalse(start().dispatchKeyEvent(KeyEvent(0, KeyEvent.KEYCODE_A)))
        HostServer(2).use {
            val main = start("desk,127.0.0.1,1")
            // The back key goes first; the expected lines hold only HELLO and the A key, so back
            // is not expected to reach the server.
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A))
            // 29 is KEYCODE_A and the field after it is the action, 0 down and 1 up.
            assertEquals(listOf("HELLO 2", "KEY 29 0 97", "KEY 29 1 97"), it.next(3))
        }
    }

    @Test
    fun touchesMoveAndClickThePointer() = HostServer(2).use {
        val pad = start("desk,127.0.0.1,2").findViewById<View>(R.id.btn_enter)
        // Down at x 10, moves to 13 and back to 10, then up at the same place.
        for ((action, x) in listOf(0 to 10f, 2 to 13f, 2 to 10f, 1 to 10f)) touch(pad, action, x)
        // The host's third field is 2 here and the expected moves are twice the x steps: 10 to 13
        // gives 6, 13 to 10 gives -6.
        assertEquals(listOf("HELLO 2", "MOVE 6 0", "MOVE -6 0", "CLICK"), it.next(4))
    }

    @Test
    fun mediaButtonsSendTheirKeyCode() = HostServer(2).use {
        val main = start("desk,127.0.0.1,1")
        // onMedia starts the Media screen, which is then built from the started intent.
        main.onMedia(main.window.decorView)
        val media = build<Media>(shadowOf(main).nextStartedActivity).setup().get()
        // Actions down, up, down, cancel; the expected lines show 1 after both up and cancel, so a
        // cancel is expected to release the key like an up.
        for (action in listOf(0, 1, 0, 3)) touch(media.findViewById(R.id.ibtn_mute), action)
        // 164 is KEYCODE_VOLUME_MUTE.
        assertEquals(listOf("HELLO 2", "KEY 164 0 0", "KEY 164 1 0", "KEY 164 0 0", "KEY 164 1 0"), it.next(5))
    }

    @Test
    fun editingAHostUpdatesAndDeletesIt() {
        val main = start("desk,127.0.0.1,1", "laptop,127.0.0.2,1")
        main.openDrawer()
        // Item 1 is updated first, then item 0 deleted, so desk goes and server moves to index 0;
        // both checks of getItem(item) therefore expect server.
        for (item in listOf(1, 0)) {
            main.menu().getItem(item).actionView!!.performClick()
            val started = shadowOf(main).nextStartedActivityForResult
            val edit = build<EditHost>(started.intent).setup()
            with(edit.get()) {
                if (item == 1) {
                    assertEquals("127.0.0.2", text(R.id.ipaddr))
                    findViewById<SeekBar>(R.id.seekBar).progress = 3
                    // Progress 3 is expected to show as -4x.
                    assertEquals("-4x", text(R.id.scale))
                    findViewById<SeekBar>(R.id.seekBar).progress = 7
                    findViewById<TextView>(R.id.hostname).text = "server"
                    onClickUpdate(window.decorView)
                } else onClickDelete(window.decorView)
                assertEquals(Activity.RESULT_OK, shadowOf(this).resultCode)
            }
            edit.destroy()
            shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
            assertEquals("server", main.menu().getItem(item).title)
        }
        // Only the updated host remains, its third field expected as 4 after progress 7.
        assertEquals("server,127.0.0.2,4\n", hostsFile.readText())
    }

    @Test
    fun addingAHostListsIt() {
        val main = start()
        val header = main.findViewById<NavigationView>(R.id.navigationView).getHeaderView(0) as ViewGroup
        // Header child 0 is expected to start AddHost for a result.
        header.getChildAt(0).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val add = build<AddHost>(started.intent).setup()
        add.get().findViewById<TextView>(R.id.hostname).text = "desk"
        add.get().findViewById<TextView>(R.id.ipaddr).text = "127.0.0.1"
        // The header is only the clicked view here; onClickAdd does not read its argument.
        add.get().onClickAdd(header)
        // AddHost calls storeData in onDestroy, so the file is read only after destroy.
        add.destroy()
        assertEquals("desk,127.0.0.1,1\n", hostsFile.readText())
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("desk", main.menu().getItem(0).title)
        // Header child 1 is expected to open HelpAndSupport.
        header.getChildAt(1).performClick()
        assertEquals(HelpAndSupport::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun discoveryListsHostServers() {
        val add = build<AddHost>().setup().get()
        val button = add.findViewById<Button>(R.id.discover)
        // Clicks Discover, then while the button stays disabled sleeps 50 ms and idles the main
        // looper, up to 100 rounds or about five seconds, so the posted MultiTaskRunnable can run
        // and re-enable it.
        val discover = {
            button.performClick()
            for (i in 1..100) if (!button.isEnabled) Thread.sleep(50).also { ShadowLooper.idleMainLooper() }
        }
        // The server is closed after the first round, so the second round is expected to find no
        // new host.
        HostServer(2).use { discover() }
        assertEquals("1 - New Host Discovered", ShadowToast.getTextOfLatestToast())
        assertEquals(add.getString(R.string.discover_hosts), button.text)
        add.findViewById<ViewGroup>(R.id.discoveredHostsLinearlayout).getChildAt(0).performClick()
        // The tapped entry is expected to fill the name with the server's host name and the
        // address with 127.0.0.1.
        assertEquals(InetAddress.getLocalHost().hostName + "127.0.0.1", add.text(R.id.hostname) + add.text(R.id.ipaddr))
        discover()
        assertEquals("No New Hosts Discovered", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun helpShowsTheFaq() {
        val help = build<HelpAndSupport>().setup().get()
        // The FAQ string is expected to be loaded as data into the web view.
        assertEquals(help.getString(R.string.faq), shadowOf(help.findViewById<WebView>(R.id.web)).lastLoadDataWithBaseURL.data)
    }
}
