/*
 * Serves as the shared base activity for the app's screens. It ties a bottom navigation bar and
 * the options menu to a Navigation component controller, and it keeps a chat unread badge and a
 * settings/buy indicator up to date. It also drives the comms module's lifecycle, its radio
 * overlay and its auth token. onCreate builds the view, then the nav bar, then the badge; onResume
 * and onPause pair up the screen-on timeout, light-sensor auto-dim, preference and chat listeners,
 * notification blocking and location tracking. Navigation requests from menus, launch intents and
 * comms callbacks all end in NavController.navigate calls.
 */
package com.brilazo.app.shared

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.ActivityNavigator
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment

import com.pelvivio.nyota.ActiveCommsModule
import com.pelvivio.nyota.overlay.MinimalOverlayFragment
import com.brilazo.app.R
import com.brilazo.app.api.XmppSingleton
import com.brilazo.app.map.ForegroundLocationService
import com.brilazo.app.model.Active911PubSub
import com.brilazo.app.model.Active911Singleton
import com.brilazo.app.mvvm.model.SubscriptionModel
import com.brilazo.app.mvvm.model.access.local.LocalAccess
import com.brilazo.app.mvvm.model.access.remote.HttpAccess
import com.brilazo.app.mvvm.model.access.remote.HttpQueue
import com.brilazo.app.mvvm.model.callback.CallbackException
import com.brilazo.app.mvvm.model.callback.CallbackInterface
import com.brilazo.app.mvvm.model.data.SubscriptionBannerState
import com.brilazo.app.util.PermissionUtil
import com.brilazo.app.util.RingtonesUtil
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.ArrayList
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask
import java.util.function.Consumer

/**
 * Subclasses supply the layout through initializeView; everything else, including sensor,
 * preference and pub-sub callbacks, is handled here so each screen gets the same lifecycle wiring.
 */
abstract class Active911Activity : AppCompatActivity(), SensorEventListener, Active911PubSub.Listener<Any?>, SharedPreferences.OnSharedPreferenceChangeListener {

    protected var _bottomNav: BottomNavigationView? = null
    private var _menu: Menu? = null
    private var mBannerFragment: FeedbackBannerFragment? = null
    private var mForegroundLocationService: ForegroundLocationService? = null
    private var mLight: Sensor? = null
    private var mSensorManager: SensorManager? = null
    private var mTimer: Timer? = null
    private var mDimTimer: Timer? = null
    private var actionBar: ActionBar? = null

    private var chatBadge: TextView? = null
    private var chatBadgeFrameLayout: FrameLayout? = null
    private var _bottomNavMenu: Menu? = null
    /**
     * Holds the menu item id of the tab that should show as checked; -1 means no tab, and
     * guaranteeCorrectBottomNavItemSelected then clears every item.
     */
    @JvmField
    protected var selectedBottomNavActionId : Int = -1

    /**
     * Mirrors the last buyButtonAvailable value from the subscription banner state; it changes
     * only in onStart's callback, which then invalidates the menu so updateSettingsIndicator runs
     * again with the new value.
     */
    private var mShowBuySubscriptionIndicator = false

    open fun setActionBarTitleVisibility(visible: Boolean) {
        val ab = actionBar
        ab?.setDisplayShowTitleEnabled(visible)
    }

    open fun setCurrentView(titleId: Int, menuId: Int) {
        setCurrentView(menuId)
        supportActionBar!!.setTitle(titleId)
    }

    open fun setCurrentView(title: String, menuId: Int) {
        setCurrentView(menuId)
        supportActionBar!!.title = title
    }

    /**
     * Every screen change goes through here, so stale banners are hidden and the tab selection is
     * re-applied on each switch.
     */
    open fun setCurrentView(navbarId: Int) {
        clearErrorBanners()
        setActionBarTitleVisibility(true)
        selectedBottomNavActionId = navbarId
        guaranteeCorrectBottomNavItemSelected()
    }

    /**
     * Up navigation is routed to the back-press handling, and false is returned so the toolbar
     * does not also treat it as handled navigation.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return false
    }

    /**
     * Hides rather than removes, so a banner fragment stays in the manager and can be shown again;
     * nothing is committed when no fragment sits in the container.
     */
    private fun hideBannerWithId(id: Int) {
        val ft = supportFragmentManager.beginTransaction()
        val hiddenFragment = supportFragmentManager.findFragmentById(id)

        if (hiddenFragment !== null) {
            ft.hide(hiddenFragment)
            ft.commit()
        }
    }

    open fun clearErrorBanners() {
        hideBannerWithId(R.id.banner_fragment_container)
        hideBannerWithId(R.id.error_banner)
    }

    /**
     * The flag is inverted: false means the API call failed, so a 10-second error banner replaces
     * the container's content; true removes the last banner created here, if any.
     */
    open fun updateBannerOnApiResponse(showBanner: Boolean, errorMsg: String) {
        val ft = supportFragmentManager.beginTransaction()
        if (!showBanner) {
            mBannerFragment = FeedbackBannerFragment.newInstance(FeedbackBannerFragment.BannerType.ERROR, errorMsg, 10 * 1000, true)
            ft.replace(R.id.banner_fragment_container, mBannerFragment!!)
        } else if (mBannerFragment !== null) {
            ft.remove(mBannerFragment!!)
        }

        // State loss is allowed because API responses can arrive after the activity has saved its
        // state, where a plain commit would throw.
        ft.commitAllowingStateLoss()
    }

    private fun deselectAllBottomNavMenuItems() {
        if(_bottomNavMenu != null) {
            for (i in 0 until _bottomNavMenu!!.size()) {
                // Checkability is switched off around the uncheck and restored right after, so
                // each item can be cleared here and still be selected by a later tap.
                _bottomNavMenu!!.getItem(i).isCheckable = false
                _bottomNavMenu!!.getItem(i).isChecked = false
                _bottomNavMenu!!.getItem(i).isCheckable = true
            }
        }
    }

    open fun guaranteeCorrectBottomNavItemSelected() {
        val nav = _bottomNav
        nav?.let {
            if (selectedBottomNavActionId > -1) {
                // findItem returns null for an id that is not in the bottom menu, so
                // selectedBottomNavActionId must hold a real tab id whenever it is non-negative.
                nav.menu.findItem(selectedBottomNavActionId).isChecked = true
            } else {
                deselectAllBottomNavMenuItems()
            }
        }
    }

    /**
     * Returns false without a controller. The four tab ids jump to their global actions with the
     * back stack cleared; about and settings only clear the tab selection and then fall through to
     * normal navigation.
     */
    open fun handleNavigationAction(item: MenuItem): Boolean {
        val controller = getNavController() ?: return false

        clearErrorBanners()
        val id = item.itemId
        setActionBarTitleVisibility(true)

        when (id) {
            R.id.agency_alerts_view -> {
                navigateAndClearBackstack(controller, R.id.agency_alerts_view, R.id.action_global_agency_alerts_view)
                return true
            }
            R.id.personnel_view -> {
                navigateAndClearBackstack(controller, R.id.personnel_view, R.id.action_global_personnel_view)
                return true
            }
            R.id.chat_view -> {
                navigateAndClearBackstack(controller, R.id.chat_view, R.id.action_global_chat_view)
                return true
            }
            R.id.map_view -> {
                navigateAndClearBackstack(controller, R.id.map_view, R.id.action_global_map_view)
                return true
            }
            R.id.about_view -> {
                deselectAllBottomNavMenuItems()
            }
            R.id.settings_view -> {
                deselectAllBottomNavMenuItems()
            }
        }

        // Otherwise, navigate as usual while maintaining backstack

        // Utilize NavDestination logic to get animation options
        val currentDestination = controller.currentDestination!!
        val currentGraph = currentDestination.parent!!
        // Primary-category items, where the order carries no CATEGORY_SECONDARY bit, pop back to
        // the graph's start destination and save the popped state; secondary items keep the full
        // back stack (popUpTo -1).
        val parent = (item.order and Menu.CATEGORY_SECONDARY) == 0
        // Activity destinations use view animations from R.anim, while fragment destinations use
        // animators from R.animator, so the four animation ids are chosen together by this one
        // test.
        val isBuiltInNavigation = currentGraph.findNodeComprehensive(item.itemId, currentGraph, false) is ActivityNavigator.Destination
        val animationId = if (isBuiltInNavigation) R.anim.nav_default_enter_anim else R.animator.nav_default_enter_anim
        val exitAnimId = if (isBuiltInNavigation) R.anim.nav_default_exit_anim else R.animator.nav_default_exit_anim
        val popEnterAnimId = if (isBuiltInNavigation) R.anim.nav_default_pop_enter_anim else R.animator.nav_default_pop_enter_anim
        val popExitAnimId = if (isBuiltInNavigation) R.anim.nav_default_pop_exit_anim else R.animator.nav_default_pop_exit_anim
        val popUpTo: Int
        val saveState: Boolean
        if (parent) {
            popUpTo = controller.graph.findStartDestination().id
            saveState = true
        } else {
            popUpTo = -1
            saveState = false
        }
        val singleTopOption = true
        val options = NavOptions.Builder()
            .setLaunchSingleTop(singleTopOption)
            .setRestoreState(true)
            .setPopUpTo(popUpTo, false, saveState)
            .setEnterAnim(animationId)
            .setExitAnim(exitAnimId)
            .setPopEnterAnim(popEnterAnimId)
            .setPopExitAnim(popExitAnimId)
            .build()

        // The result is true only when the new current destination, or one of its parent graphs,
        // has the item's id; an id not reachable from the current destination throws
        // IllegalArgumentException, which is logged and turns into false.
        return try {
            controller.navigate(item.itemId, null, options)
            // Return true only if the destination we've navigated to matches the MenuItem
            controller.currentDestination?.hierarchy?.any { it.id == item.itemId } ?: false
        } catch (e: IllegalArgumentException) {
            Log.i("NavigationUI", "Ignoring onNavDestinationSelected for MenuItem " +
                    "${NavDestination.getDisplayName(controller.context, item.itemId)} " +
                    "as it cannot be found from the current destination " +
                    "${controller.currentDestination}", e)
            false
        }
    }

    open fun getNavController(): NavController? {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?
        return navHostFragment?.let { NavHostFragment.findNavController(it) }
    }

    /**
     * The tab's own destination is kept on the stack (not inclusive) while everything above it is
     * popped; EXTRA_TAB_NAV marks the arguments so the target can tell tab navigation from other
     * entry.
     */
    open fun navigateAndClearBackstack(controller: NavController, popUpTo: Int, action: Int) {
        val navOptions = NavOptions.Builder()
            .setPopUpTo(popUpTo, false, false)
            .build()
        val args = Bundle()
        args.putBoolean(EXTRA_TAB_NAV, true)

        controller.navigate(action, args, navOptions)
    }

    /**
     * Does nothing without a nav controller. It first installs a callback on the comms module and
     * then opens the incident hub for alertId.
     */
    open fun navigateToIncidentHub(alertId: Int, alertName: String) {
        val navController = getNavController()
        if(navController != null) {
            // When the module reports an alert id, an alert that is not loaded sends the user to
            // the alerts list, while a loaded one keeps the hub and titles the screen with
            // alertName on the alerts tab; a null id is ignored.
            val IHNav : Consumer<Int?> = Consumer<Int?> { id ->
                if(id == null) return@Consumer
                val alreadyHasHub = Active911Application.getModel().alertIsLoaded(id)
                if (!alreadyHasHub) {
                    navController.navigate(R.id.action_global_agency_alerts_view, null, null)
                } else {
                    setCurrentView(alertName, R.id.agency_alerts_view)
                }
            }
            ActiveCommsModule.getInstance().IHViewListener = IHNav
            val args = Bundle()
            args.putInt("alert_id", alertId)
            navController.navigate(R.id.action_global_IncidentHub, args, null)
        }
    }

    /**
     * Called by the comms module through UnbindCommsServiceRunnable. The module's connection is
     * cleared only after a successful unbind, so a failed unbind leaves it in place and it is
     * attempted again next time.
     */
    internal fun unbindCommsService() {
        val commsModule = ActiveCommsModule.getInstance()
        val application = this.application
        val serviceConnection= commsModule.serviceConnection
        if (serviceConnection != null) {
            try {
                application.unbindService(serviceConnection)
                commsModule.serviceConnection = null
            } catch (e: Exception) {
                Log.w("COMMS_MODULE", "Failed to unbind service", e)
            }
        }
    }

    /**
     * Runs on a worker thread started from onRequestPermissionsResult; any failure while loading
     * ringtones is printed and swallowed so the thread ends quietly.
     */
    internal fun loadStockRingtonesSafely() {
        try {
            val ringtonesUtil = RingtonesUtil(applicationContext)
            ringtonesUtil.loadStockRingtones()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        @JvmField
        protected var TAG: String = "Active911Activity"

        @JvmStatic
        fun goToActivity(activity: Activity, c: Class<out Activity?>?) {
            goToActivity(activity, c, null)
        }

        @JvmStatic
        fun goToActivity(activity: Activity, c: Class<out Activity?>?, extras: Bundle?) {
            goToActivity(activity, c, false, false, false, extras)
        }

        @JvmStatic
        fun goToActivity(activity: Activity, c: Class<out Activity?>?, replace: Boolean, force: Boolean) {
            goToActivity(activity, c, replace, force, false, null)
        }

        /**
         * Does nothing when the activity is already of class c, unless replace is set. Example:
         * moving to another class with noDelay=false and force=false sets only REORDER_TO_FRONT;
         * force=true adds CLEAR_TOP, NEW_TASK and CLEAR_TASK, which start a fresh task.
         */
        @JvmStatic
        fun goToActivity(activity: Activity, c: Class<out Activity?>?, replace: Boolean, force: Boolean, noDelay: Boolean, extras: Bundle?) {
            if (activity.javaClass != c || replace) {
                val intent = Intent()

                if (activity.javaClass != c && !noDelay) {
                    intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                }

                if (force) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }

                // c must be non-null here, or the !! throws.
                intent.component = ComponentName(activity, c!!)
                if (extras != null) {
                    intent.putExtras(extras)
                }
                activity.startActivity(intent)
            }
        }

        @JvmStatic
        fun removeOnGlobalLayoutListener(v: View, listener: ViewTreeObserver.OnGlobalLayoutListener?) {
            val vto = v.viewTreeObserver
            vto.removeOnGlobalLayoutListener(listener)
        }

        /**
         * Argument key that navigateAndClearBackstack sets to true on every tab navigation.
         */
        @JvmField
        var EXTRA_TAB_NAV: String = "tab_navigation_used"
        /**
         * Intent extra keys read in onStart; each is removed after use so a later onStart does not
         * navigate again.
         */
        @JvmField
        var EXTRA_SHOW_SETTINGS_ON_LAUNCH: String = "show_settings_on_launch"
        @JvmField
        var OPEN_SETTINGS_FROM_MIGRATION: String = "open_settings_from_migration"
    }

    /**
     * Hook for subclasses, which run it during onCreate before the nav bar is looked up; it should
     * set the content view so bottom_navigation and the other containers can be found.
     */
    open fun initializeView() {
    }

    /**
     * Returns early on layouts without a bottom navigation view, leaving _bottomNav null, which
     * also makes initializeChatBadge a no-op.
     */
    private fun initNavBar() {
        val bottomNav = findViewById<BottomNavigationView?>(R.id.bottom_navigation) ?: return
        _bottomNav = bottomNav
        _bottomNavMenu = bottomNav.menu
        guaranteeCorrectBottomNavItemSelected()
        // A tap records the tab id first, so guaranteeCorrectBottomNavItemSelected can restore it
        // later, and is then handled like an options item; returning true always marks the tapped
        // tab selected.
        bottomNav.setOnNavigationItemSelectedListener { menuItem ->
            selectedBottomNavActionId = menuItem.itemId
            onOptionsItemSelected(menuItem)
            true
        }

        // Hide the bottom navigation while the keyboard is shown
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _: View?, windowInsets: WindowInsetsCompat ->
            _bottomNav?.visibility = (
                windowInsets.isVisible(WindowInsetsCompat.Type.ime()).let { if(it) View.GONE else View.VISIBLE }
            )
            return@setOnApplyWindowInsetsListener windowInsets
        }
    }

    /**
     * The badge is attached to the fourth item view of the bottom menu, taken to be the chat tab.
     * Any earlier badge is hidden and detached before a new one is inflated, so repeated calls
     * never stack badges.
     */
    private fun initializeChatBadge() {
        //obtain reference to bottom navigation view
        _bottomNav ?: return
        val menuItemsContainer = _bottomNav?.getChildAt(0) as BottomNavigationMenuView
        val chatMenuItemView = menuItemsContainer.getChildAt(3) as BottomNavigationItemView

        // If prior chat badge container frame instance on screen, hide and remove it
        chatBadge?.let {
            it.visibility = View.INVISIBLE
        }
        //remove existing count badge if exist
        chatBadgeFrameLayout?.let {
            chatMenuItemView.removeView(it)
        }

        val badgeLayoutContainer = LayoutInflater.from(this).inflate(R.layout.chat_badge_layout, menuItemsContainer, false) as FrameLayout
        chatBadgeFrameLayout = badgeLayoutContainer
        chatBadge = badgeLayoutContainer.findViewById<View>(R.id.chat_badge) as TextView
        chatMenuItemView.addView(badgeLayoutContainer)
        updateUnreadChatMessagesCount()
    }

    /**
     * Runs on each onPostResume and after a confirmed comms login. It hands the module its
     * analytics and Runnable callbacks, which hold this activity, refreshes the overlay, loads
     * incident hubs, and starts the chat connection only when the module is initialized and has a
     * client.
     */
    private fun initializeComms() {
        val singleton = Active911Singleton.getInstance()
        singleton.initializeActiveComms(this)
        val commsModule = ActiveCommsModule.getInstance()
        //analytics events callback
        commsModule.analyticsListener.analyticsConsumer = Consumer { value ->
            @Suppress("UNCHECKED_CAST")
            this@Active911Activity.sendActiveCommsMixpanelEvent(value as Map<String, Any?>?)
        }

        // runnables for ActiveCommsModule to call
        commsModule.refreshCommsOverlayViewListener = RefreshCommsOverlayRunnable(this)
        commsModule.unbindServiceListener = UnbindCommsServiceRunnable(this)

        // refresh the comms view
        refreshCommsOverlayView()

        //load up incident hubs
        singleton.loadIncidentHubs()

        if (commsModule.initialized && commsModule.xmppClient != null) {
            commsModule.startXMPP(false)
        }
    }

    open fun onLogin() {
        initializeComms()
    }

    /**
     * The theme is applied before super.onCreate so it takes effect before any view is inflated.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        Active911Application.setTheme(this)
        super.onCreate(savedInstanceState)

        // These flags let the window turn the screen on and show over the keyguard, so an incoming
        // alert is visible at once.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        mSensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        mLight = mSensorManager!!.getDefaultSensor(Sensor.TYPE_LIGHT)
        mForegroundLocationService = Active911Application.getInstance().getForegroundLocationService()

        actionBar = supportActionBar
        // supportActionBar must exist, so the theme must provide an action bar, or this throws.
        actionBar!!.setDisplayHomeAsUpEnabled(false)

        // The order matters: the nav bar is looked up in the view set up by initializeView, and
        // the badge needs _bottomNav.
        initializeView()
        initNavBar()
        initializeChatBadge()
    }

    /**
     * The menu is saved before updateSettingsIndicator runs, since that method returns at once
     * while _menu is null.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        _menu = menu
        menuInflater.inflate(R.menu.main, menu)
        updateSettingsIndicator()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onContextMenuClosed(menu: Menu) {
        super.onContextMenuClosed(menu)
        val selectedRow = findViewById<View?>(R.id.selected_nearest_marker_row)
        selectedRow?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_email_feedback -> {
                // Falls back to "Unknown" when the package info cannot be read, so the subject
                // line always has a value.
                var appVersion: String? = "Unknown"

                try {
                    val pInfo = packageManager.getPackageInfo(packageName, 0)
                    appVersion = pInfo.versionName
                } catch (ignored: Exception) {
                }

                val i = Intent(Intent.ACTION_SENDTO)
                i.data = Uri.parse("mailto:")
                i.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("beta-feedback@mail.example")
                )
                i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for build $appVersion")
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i)
                } else {
                    Toast.makeText(this, "Error: No email client available", Toast.LENGTH_LONG).show()
                }
                return true
            }

            R.id.action_privacy -> {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.active911_privacy_policy_url))
                    )
                )
                return true
            }
        }
        // Items not handled above, including bottom-nav taps routed here, go to
        // handleNavigationAction, and only unhandled ones reach the superclass.
        if (handleNavigationAction(item)) { return true }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Undoes what onResume set up, in roughly the same groups: the screen timers, keep-screen-on,
     * the light sensor, the preference and chat listeners, notification blocking and location
     * tracking, then comms sounds.
     */
    override fun onPause() {
        super.onPause()
        Active911Application.onActivityPause(this)

        //cancel any scheduled screen clear
        if (mTimer != null) {
            mTimer!!.cancel()
            mTimer!!.purge()
            mTimer = null
        }

        //cancel any pending auto-dim theme switch
        mDimTimer?.cancel()
        mDimTimer = null

        val mySharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Unregistering a listener that was never registered (auto-dim off) is harmless, so this
        // does not check the preference.
        mSensorManager!!.unregisterListener(this)
        //auto-dim
        mySharedPref.unregisterOnSharedPreferenceChangeListener(this)

        Active911Application.getModel().pubSubModel.removeChatMessagesListener(this)

        //disable background xmpp tone notifications
        XmppSingleton.getInstance().blockNotifications = true

        // Stop tracking the user in the background
        mForegroundLocationService!!.stopTracking()

        //disable active comms connection sounds
        val commsModule =  ActiveCommsModule.instance
        if(commsModule != null) {
            val commsCore = commsModule.radioCore
            if(commsCore != null) {
                commsCore.topChannel?.canPlayConnectionSound = false
                commsCore.bottomChannel?.canPlayConnectionSound = false
            }
            // The comms data is reloaded on a new thread here, in onPostResume and after a token
            // change.
            Thread { commsModule.activeCommsRepo?.reloadData() }.start()
        }
    }

    /**
     * onPostResume runs after the fragments have resumed, so the comms overlay fragment is
     * attached to a fully resumed host.
     */
    override fun onPostResume() {
        super.onPostResume()

        initializeComms()

        val commsModule = ActiveCommsModule.instance
        if(commsModule != null) {
            val commsCore = commsModule.radioCore
            if(commsCore != null) {
                commsCore.topChannel?.canPlayConnectionSound = true
                commsCore.bottomChannel?.canPlayConnectionSound = true
            }
            Thread { commsModule.activeCommsRepo?.reloadData() }.start()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Create alert is shown only when at least one agency has the "create_alert" capability.
        if (Active911Singleton.getInstance().getCapableAgencies("create_alert").size > 0) {
            menu.findItem(R.id.create_alert_view).setVisible(true)
        } else {
            menu.findItem(R.id.create_alert_view).setVisible(false)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Restricted MenuBuilder API makes the overflow menu draw item icons, which the settings
     * indicator icon relies on; a failure only logs, and the panel still prepares.
     */
    @SuppressLint("RestrictedApi")
    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        try {
            if (menu is MenuBuilder) {
                menu.setOptionalIconsVisible(true)
            }
        } catch (e: Exception) {
            Log.e(javaClass.getSimpleName(), "onMenuOpened...unable to set icons for overflow menu", e)
        }

        return super.onPreparePanel(featureId, view, menu)
    }

    /**
     * Both arrays are walked in parallel. Only a granted storage permission has an effect: it
     * loads the stock ringtones on a new thread so the UI thread is not blocked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val len = permissions.size
        for (i in 0 until len) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                when (permissions[i]) {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                        //load stock ringtones in new thread
                        Thread(LoadStockRingtonesRunnable(this)).start()
                    }
                }
            }
        }
    }

    /**
     * If the comms module is missing or uninitialized it is set up here, before onPostResume's
     * initializeComms uses it.
     */
    override fun onResume() {
        super.onResume()
        val commsModule = ActiveCommsModule.instance
        // ActiveComms init if somehow not initialized
        if (commsModule == null || !commsModule.initialized) {
            val singleton = Active911Singleton.getInstance()
            singleton.initializeActiveComms(this)
        }

        guaranteeCorrectBottomNavItemSelected()

        Active911Application.onActivityResume(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //who knows how long this activity was paused. lets set a timer to
        //clear FLAG_KEEP_SCREEN_ON after some number of seconds...
        val mySharedPref = PreferenceManager.getDefaultSharedPreferences(this)
        // The preference is stored as a string of seconds: the default "60" schedules a clear
        // after 60000 ms, "0" or less keeps the screen on until onPause, and a non-numeric value
        // throws.
        val timeoutSeconds = mySharedPref.getString("alert_screen_timeout", "60")!!.toInt()

        if (timeoutSeconds > 0) {
            mTimer = Timer()
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so the window flag is changed on
                    // the UI thread.
                    runOnUiThread { window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
                }
            }, (timeoutSeconds * 1000).toLong())
        }

        val appSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance())
        // The light sensor is registered only when auto-dim is enabled; readings then arrive in
        // onSensorChanged.
        if (appSharedPreferences.getBoolean("active911_auto_dim", false)) {
            mSensorManager!!.registerListener(this, mLight, SensorManager.SENSOR_DELAY_NORMAL)
        }

        updateUnreadChatMessagesCount()
        appSharedPreferences.registerOnSharedPreferenceChangeListener(this)
        Active911Application.getModel().pubSubModel.registerChatMessageListener(this)
        XmppSingleton.getInstance().blockNotifications = false

        // Track the user in the background
        mForegroundLocationService!!.triggerTracking()
    }

    /**
     * Any chat message event from the pub-sub model just recomputes the badge; the event list
     * itself is not read.
     */
    override fun onPublish(list: MutableList<Active911PubSub.Event<Any?>>?) {
        updateUnreadChatMessagesCount()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Readings at or below 3 lux map to the dark theme and brighter ones to light. Example: 2 lux
     * while "light" is stored schedules a check that stores "dark" and restarts the activity with
     * its own intent so the new theme is applied in onCreate.
     */
    override fun onSensorChanged(event: SensorEvent) {
        val lux = event.values[0]
        val appSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance())
        val currentTheme = appSharedPreferences.getString("active911_app_theme", "light")

        val newTheme: String
        if (lux <= 3) {
            newTheme = "dark"
        } else {
            newTheme = "light"
        }

        // A reading that disagrees with the stored theme schedules one 3-second check, unless one
        // is already pending, against the theme read at that moment.
        if (!currentTheme.equals(newTheme)) {
            // mDimTimer is cleared only in onPause, so at most one theme check is scheduled per
            // resumed period.
            if (mDimTimer != null) return
            val timer = Timer()
            mDimTimer = timer
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    val editor = appSharedPreferences.edit()
                    if (lux <= 3 && !currentTheme.equals("dark")) {
                        editor.putString("active911_app_theme", "dark")
                        editor.commit()
                        finish()
                        startActivity(intent)
                    } else if (lux >= 3 && !currentTheme.equals("light")) {
                        editor.putString("active911_app_theme", "light")
                        editor.commit()
                        finish()
                        startActivity(intent)
                    }
                }
            }, 3000)
        }
    }

    /**
     * Both regexes have no special characters, so each test amounts to an exact key match; a new
     * auth token is pushed to comms without prompting for login.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key?.matches("chat_previous_read_time".toRegex()) == true) {
            updateUnreadChatMessagesCount()
        } else if (key?.matches("auth_token".toRegex()) == true) {
            provideAuthTokenToComms(false)
        }
    }


    /**
     * Permissions are requested only when the device code is not empty; the notification and media
     * audio permissions are added only on Android 13 and later.
     */
    override fun onStart() {
        super.onStart()
        val perms = ArrayList<String>()
        perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            perms.add(Manifest.permission.POST_NOTIFICATIONS)
            perms.add(Manifest.permission.READ_MEDIA_AUDIO)
        }
        perms.add(Manifest.permission.ACCESS_FINE_LOCATION)

        if (!Active911Application.getMyDeviceCode().equals("")) {
            PermissionUtil.ensurePermissions(perms.toTypedArray(), 0, this)
        }

        // The banner state loads asynchronously, and the menu is invalidated only when the buy
        // flag actually changes, so repeated onStart calls do not rebuild the menu needlessly;
        // load errors are ignored.
        SubscriptionModel.getInstance(HttpAccess.getInstance(HttpQueue.getInstance(this)), LocalAccess.getInstance())
            .getSubscriptionBannerState(object : CallbackInterface.ObjectLoadedCallback<SubscriptionBannerState> {
                override fun onDataLoaded(result: SubscriptionBannerState) {
                    if(result.buyButtonAvailable != mShowBuySubscriptionIndicator) {
                        mShowBuySubscriptionIndicator = result.buyButtonAvailable
                        invalidateOptionsMenu()
                    }
                }

                override fun onException(e: CallbackException) {
                }

            })

        val nav = getNavController()
        val extras = intent.extras
        if (nav != null && extras != null) {
            //parse intent extras
            val alertId = extras.getInt("alert_id", -1)
            if (alertId > 0) {
                val alertExtras = Bundle()
                alertExtras.putInt("alert_id", extras.getInt("alert_id"))
                intent.removeExtra("alert_id")
                nav.navigate(R.id.action_global_alert_details_view, alertExtras, null)
            } else if (extras.getBoolean(EXTRA_SHOW_SETTINGS_ON_LAUNCH, false)) {
                selectedBottomNavActionId = -1
                intent.removeExtra(EXTRA_SHOW_SETTINGS_ON_LAUNCH)
                nav.navigate(R.id.action_global_settings_view, null, null)
            } else if (extras.getBoolean(OPEN_SETTINGS_FROM_MIGRATION, false) || extras.getString("type", "").equals("migration")) {
                intent.removeExtra(OPEN_SETTINGS_FROM_MIGRATION)
                intent.removeExtra("type")
                Active911Singleton.getInstance().sendMixpanelMigrationTappedEvent(extras.getString("deviceId"))
                nav.navigate(R.id.action_global_settings_view, null, null)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun updateSettingsIndicator() {
        _menu ?: return
        val user: String? = PreferenceManager.getDefaultSharedPreferences(Active911Application.getInstance()).getString("device_user_uuid", "")
        val token = Active911Singleton.getInstance().getToken()
        var showIndicator = (!Active911Application.loggedInAsUser() && user != "") || (token != null && (token.daysRemaining() <= 30))

        val showBuyLayer: ViewTreeObserver.OnGlobalLayoutListener
        if(mShowBuySubscriptionIndicator) {
            // find the overflow menu button and append a buy indicator layer to its drawable
            val overflowContentDescription = getString(R.string.abc_action_menu_overflow_description)

            val decorView = window.decorView as ViewGroup
            // The overflow button is found by its content description after layout. The buy
            // indicator is layered on top, inset 40 px from the left and bottom so it sits in the
            // upper-right corner, and the listener removes itself after the first patch.
            showBuyLayer = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val outViews = arrayListOf<View?>()
                    decorView.findViewsWithText(outViews, overflowContentDescription, ViewGroup.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    if (outViews.isEmpty()) {
                        return
                    }

                    val matchingView = outViews[0] as AppCompatImageView
                    val baseSymbol = matchingView.drawable
                    val buyNowIndicator = getDrawable(R.drawable.buy_now_indicator)
                    val combinedDrawable = LayerDrawable(arrayOf(baseSymbol, buyNowIndicator))
                    combinedDrawable.setLayerInset(1, 40, 1, 1, 40)

                    matchingView.setImageDrawable(combinedDrawable)
                    removeOnGlobalLayoutListener(decorView, this)
                }
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(showBuyLayer)

            val isBuyButtonVisible = true
            showIndicator = isBuyButtonVisible
        } else {
            // remove a previously added buy indicator layer from the overflow menu button
            val overflowContentDescription = getString(R.string.abc_action_menu_overflow_description)

            val decorView = window.decorView as ViewGroup
            // This reverses the buy branch: if the overflow drawable is a LayerDrawable, its first
            // layer, the original icon, is put back; the listener stays registered until an
            // overflow button is found.
            showBuyLayer = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val outViews = arrayListOf<View?>()
                    decorView.findViewsWithText(outViews, overflowContentDescription, ViewGroup.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    if (outViews.isEmpty()) {
                        return
                    }

                    val matchingView = outViews[0] as AppCompatImageView?
                    var drawable = matchingView!!.drawable
                    if(drawable is LayerDrawable) {
                        drawable = drawable.getDrawable(0)
                    }
                    matchingView.setImageDrawable(drawable)
                    removeOnGlobalLayoutListener(decorView, this)
                }
            }
            decorView.viewTreeObserver.addOnGlobalLayoutListener(showBuyLayer)
        }

        val settingsMenuItem = _menu!!.findItem(R.id.settings_view)
        if (showIndicator) {
            settingsMenuItem.setIcon(R.drawable.buy_now_indicator)
        } else {
            settingsMenuItem.icon = null
        }
    }

    /**
     * Pub-sub and preference callbacks may arrive off the UI thread, so the badge update is posted
     * to it.
     */
    private fun updateUnreadChatMessagesCount() {
        runOnUiThread { updateUnreadChatBadge() }
    }

    /**
     * Does nothing before the badge exists. Example: 0 unread hides it, 42 shows "42", and 150
     * shows "99+"; visibility is set only when it changes.
     */
    private fun updateUnreadChatBadge() {
        val chatBadgeLocal = chatBadge ?: return
        val unreadMessagesCount =  Active911Application.getModel().totalUnreadMessages

        val badgeVisibility = chatBadgeLocal.visibility

        if (unreadMessagesCount == 0) {
            if (badgeVisibility != View.INVISIBLE) {
                chatBadgeLocal.visibility = View.INVISIBLE
            }
        } else {
            if (badgeVisibility != View.VISIBLE) {
                chatBadgeLocal.visibility = View.VISIBLE
            }

            val displayMessage = if (unreadMessagesCount < 100) {
                Integer.toString(unreadMessagesCount)
            } else {
                "99+"
            }

            chatBadgeLocal.text = displayMessage
        }
    }

    /**
     * Returns without a radio container or when the activity is finishing or destroyed. The
     * container is hidden when the module forces it or no comms licence exists; with a licence, a
     * new overlay fragment replaces whatever it held.
     */
    private fun initializeActiveCommsView() {
        val commsModule = ActiveCommsModule.getInstance()
        val commsContainerView: ViewGroup? = findViewById<ViewGroup?>(R.id.comms_radio)

        if(commsContainerView == null || this.isFinishing || this.isDestroyed) { return}
        // Look for a repo
        val connectionRepo = commsModule.activeCommsRepo
        if (connectionRepo == null) {
            Log.e("COMMS_MODULE", "Module used before initialization!")
        } else {
            //  Set radio overlay visible
            val radioVisibility = if(commsModule.forceHideRadio || !connectionRepo.hasACommsLicense()) {View.GONE} else {View.VISIBLE}
            commsContainerView.visibility = radioVisibility
        }

        if(commsModule.activeCommsRepo?.hasACommsLicense() ?: false) {
            val fragment = MinimalOverlayFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(commsContainerView.getId(), fragment, null)
            // Refreshes can come from comms callbacks after state is saved, so state loss is
            // allowed rather than throwing.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Only a logged-in user's unexpired token is forwarded. An equal token is skipped; a token for
     * a different subject resets the module before it is installed, and the repo then reloads on a
     * worker thread. Otherwise the login prompt appears only when showLogin is true.
     */
    private fun provideAuthTokenToComms(showLogin: Boolean) {
        val singleton = Active911Singleton.getInstance()
        val token = singleton.getToken()
        val commsModule = ActiveCommsModule.getInstance()

        if (Active911Application.loggedInAsUser() && token != null && !token.expired()) {
            val newToken2 = com.pelvivio.nyota.JWT(token.toString(), false)
            // Don't give comms the same token
            if (commsModule.authToken?.equals(newToken2) != true) {
                if (commsModule.authToken != null && commsModule.authToken?.sub?.equals(newToken2.sub) != true) {
                    commsModule.reset()
                }
                commsModule.authToken = newToken2
                val repo = commsModule.activeCommsRepo
                repo?.provideUserToken(newToken2)
                Thread { commsModule.activeCommsRepo?.reloadData() }.start()
            }
        } else {
            if(showLogin) {
                showActiveCommsLogin()
            }
        }
    }

    /**
     * showingLogin keeps a second prompt from opening; LoginCancelListener clears it. The prompt
     * needs the nav host's primary fragment, and it is displayed only after UserReceiver gets the
     * user's email.
     */
    private fun showActiveCommsLogin() {
        if(showingLogin) {
            return
        }

        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment?) ?: return
        val fragment = navController.childFragmentManager.primaryNavigationFragment ?: return
        showingLogin = true
        loginDialogBuilder = LoginBannerDialogBuilder(fragment)
            .setText(getString(R.string.verify_credentials), getString(R.string.login_activecomms_body))
            .setButtons(getString(R.string.confirm), getString(R.string.cancel))
            .setCallbacks(LoginConfirmListener(this), LoginCancelListener(this))
        loginDialogBuilder!!.getLoginUser(UserReceiver(Handler()))
    }

    private var loginDialogBuilder: LoginBannerDialogBuilder? = null
    internal var showingLogin = false

    /**
     * Expects a map with a "name" string and an optional "props" map whose keys and values are
     * strings. A null map or a wrong type throws inside the try block, and the event is only
     * logged, not sent.
     */
    private fun sendActiveCommsMixpanelEvent(results: Map<String, Any?>?) {
        try {
            val event = results!!["name"] as String?
            val properties = HashMap<String, String?>()
            @Suppress("UNCHECKED_CAST")
            val test = results["props"] as HashMap<Any?, Any?>?
            val singleton = Active911Singleton.getInstance()
            if (test != null) {
                for (item in test.keys) {
                    properties[item as String] = test[item] as String?
                }
            }
            singleton.sendCustomMixpanelEvent(event, properties)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send mixpanel event: $e")
        }
    }

    /**
     * Posted to the UI thread because the comms module calls this through
     * RefreshCommsOverlayRunnable from its own threads.
     */
    internal fun refreshCommsOverlayView() {
        runOnUiThread { initializeActiveCommsView() }
    }

    /**
     * Only result code 0 opens the login banner, with the returned email filled in. The receiver
     * is created with a Handler on the thread that called showActiveCommsLogin, so results are
     * delivered there.
     */
    inner class UserReceiver(handler: Handler?) : ResultReceiver((handler)) {
        public override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            if (resultCode == 0) {
                val name = resultData.getString("email")
                loginDialogBuilder!!.setLoginEmail(name)
                loginDialogBuilder!!.displayLoginBanner()
            }
        }
    }
}
