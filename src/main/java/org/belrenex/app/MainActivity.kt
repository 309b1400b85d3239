/*
 * Main remote-control screen, backed by native functions from the loaded library. At construction,
 * initialize runs. onCreate then opens the data file under the app's files directory and reads it
 * before any host is shown. The drawer menu is rebuilt from a comma-separated host list, and each
 * item id is that host's index. The same index selects the current host or is passed to EditHost.
 * Key and touch events go to native handlers only while a current host exists, and a false result
 * refreshes the host label. Interstitial ads and a review request are also set up here.
 */
package org.belrenex.app

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import callbacks.AdContentListener
import callbacks.AdLoadListener
import callbacks.ReviewCompleteListener

class MainActivity : BaseActivity(), View.OnClickListener,
    NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener,
    View.OnTouchListener {

    private lateinit var imm: InputMethodManager

    companion object {
        init {
            System.loadLibrary("belrenex-lib")
        }

        const val defaultIndex = 0
    }

    private external fun openDataFile(path: String)

    external fun retriveData()

    private external fun cleanup()

    private external fun initialize()

    private external fun chkCurrentHost(): Boolean

    private external fun getHostNames(): String?

    private external fun setCurrentHost(hostIndex: Int): String?

    private external fun handleKey(keyCode: Int, event: KeyEvent): Boolean

    private external fun handleTouch(event: MotionEvent): Boolean

    /**
     * Nothing in this class assigns it, so the safe calls in onCreate and onStart do nothing while
     * it is null.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * The instance initializer runs during construction, before onCreate, so initialize comes
     * before openDataFile and retriveData.
     */
    init {
        initialize()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        findViewById<Button>(R.id.btn_enter).setOnTouchListener(this)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.addDrawerListener(this)

        val navView = findViewById<NavigationView>(R.id.navigationView)
        navView.setNavigationItemSelectedListener(this)

        val context = this.applicationContext
        // openDataFile receives the files directory path, and it must come before retriveData
        // reads from it.
        openDataFile(context.filesDir.path)
        retriveData()

        imm =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

        // Create an instance of ReviewManager
        manager = ReviewManagerFactory.create(context)

        ///mobileAds init
        MobileAds.initialize(this) {}

        val adRequest: AdRequest = AdRequest.Builder().build()

        InterstitialAd.load(
            this,
            "ca-app-pub-0000000000000000/0000000000",
            adRequest, AdLoadListener(this)
        )

        interstitialAd?.fullScreenContentCallback = AdContentListener(this)

    }

    override fun onStart() {
        super.onStart()
        // -1 matches no menu item id (those are 0 and up, or 9999). The label is refreshed with
        // whatever setCurrentHost returns for it.
        showCurrentHost(-1)

        interstitialAd?.show(this)
    }

    override fun onPause() {
        // A review flow is requested on every pause. manager is set in onCreate, which always
        // precedes onPause.
        val startReviewFlow = manager.requestReviewFlow()
        startReviewFlow.addOnCompleteListener(ReviewCompleteListener(this))
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cleanup()
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // EditHost, AddHost and Media use request code 1; the host menu is rebuilt only for an OK
        // result.
        if (requestCode != 1) return

        if (resultCode != RESULT_OK) return

        populateHostMenu()
    }

    /**
     * Only the edit icons built in populateHostMenu register this listener, so view.id is the
     * host's index in the list.
     */
    override fun onClick(view: View) {
        val intent = Intent(this, EditHost::class.java)
        intent.putExtra("id", view.id)
        startActivityForResult(intent, 1)
    }

    private fun showCurrentHost(id: Int) {
        // The cast throws if setCurrentHost returns null.
        var label_text = setCurrentHost(id) as String
        val label : TextView = findViewById(R.id.label_current_host)
        label.text = label_text

        if (label_text.contains("Incompatible") ||
            label_text.contains("UpgradeNeeded")) {

            // The dialog title is the label's last space-separated word. For example, "host1
            // UpgradeNeeded" gives "UpgradeNeeded". A label without spaces is used whole.
            val i = label_text.lastIndexOf(" ")

            if (i != -1) {
                label_text = label_text.substring(i + 1, label_text.length)
            }

            val msg = AlertDialog.Builder(this)
            msg.setTitle(label_text)
            msg.setMessage("Please upgrade your Host Server Package Using\n\n$ sudo pip3 install --upgrade linux-remote")
            msg.setPositiveButton("Ok", null)
            msg.show()
        }
    }

    //a function to open current hosts' list
    fun onDrawerNav(view: View) {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.openDrawer(GravityCompat.START)
    }

    fun onAddHost(view: View) {
        val intent = Intent(this, AddHost::class.java)
        startActivityForResult(intent, 1)
    }

    fun onHelp(view: View) {
        startActivity(Intent(this, HelpAndSupport::class.java))
    }

    fun onMedia(view: View) {
        val intent = Intent(this, Media::class.java)
        startActivityForResult(intent, 1)
    }

    fun onKeyboard(view: View) {
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    fun onVoice(view: View) {
        // The keyboard is toggled and the UI thread waits 100 ms before the input method picker
        // opens.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        SystemClock.sleep(100)
        imm.showInputMethodPicker()
    }

    override fun onDrawerOpened(drawerView: View) {
        // The keyboard is hidden, and the host list is rebuilt on every open, so edits made
        // elsewhere appear.
        imm.hideSoftInputFromWindow(drawerView.windowToken, 0)
        populateHostMenu()
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val key = event.keyCode
        // Back is handed to the framework before the host check, so onBackPressed can still close
        // the drawer or the activity.
        if (key == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        if (!chkCurrentHost()) return false

        val returnValue = handleKey(key, event)

        if (!returnValue) {
            showCurrentHost(-1)
        }

        return returnValue
    }

    /**
     * Only the enter button registers this listener, so only its touches are forwarded.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (!chkCurrentHost()) return false

        val returnValue = handleTouch(motionEvent)

        if (!returnValue) {
            showCurrentHost(-1)
        }

        return returnValue
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    ///navigation menu

    lateinit var manager: ReviewManager

    private fun populateHostMenu() {

        val navMenu = findViewById<NavigationView>(R.id.navigationView).menu
        // The group is removed first, so repeated calls do not stack duplicate items.
        navMenu.removeGroup(R.id.hosts_menu)
        val groupId = R.id.hosts_menu
        val order = 1

        val hostsStr = getHostNames()
        if (hostsStr == null) {
            // Selecting this placeholder passes its id 9999 to showCurrentHost.
            navMenu.add(groupId, 9999, order, "<No Hosts Added>")
            return
        }

        // For example, "alpha,beta" gives items "alpha" and "beta" with ids 0 and 1, each with an
        // edit icon whose view id matches.
        val hosts = hostsStr.split(",").toTypedArray()

        for (i in hosts.indices) {
            val hostname = hosts[i]
            val iconView = ImageButton(this)
            iconView.id = i
            iconView.setImageResource(R.drawable.ic_edit)
            iconView.setBackgroundColor(Color.TRANSPARENT)
            iconView.setOnClickListener(this)

            val newItem = navMenu.add(groupId,i,order,hostname)
            newItem.setActionView(iconView)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        showCurrentHost(item.itemId)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }
}
