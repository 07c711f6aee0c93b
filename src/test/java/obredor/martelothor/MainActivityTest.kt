/*
 * Drives MainActivity under Robolectric and checks what a user would see, hear and feel: the start
 * dialog, toasts, hammer animations, sounds, vibration, torch blinks, sharing and motion hits.
 * setUp makes each MediaPlayer record itself in players with a data source that names its raw
 * resource, so sound and played can find sounds by file-name prefix. Tests start the activity
 * first, then act through click or tilt and move time with idle, which depends on the
 * choreographer that launch pauses.
 */
package obredor.martelothor

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val torch = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
    private val vibrator = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
    /**
     * Filled in creation order by the create listener set in setUp; tests read it to learn which
     * sounds were started.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun setUp() {
        // A player's data source is the offset of its sound in the resource apk, so it names the sound.
        DataSource.setFileDescriptorTransform { _, offset -> "$offset" }
        // Each player reports a 100 ms sound with no preparation delay, so it prepares at once and
        // completes after 100 ms of clock; the last test relies on this to reach END within
        // idle(200).
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // Without a registered accelerometer, getDefaultSensor has nothing to return and tilt
        // would reach no listener.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
    }

    /**
     * Starts through the app's launcher intent, which also checks that the manifest makes
     * MainActivity the launcher entry. setup runs create, start, resume and visible, and only then
     * is the choreographer paused so that animations advance only through idle.
     */
    private fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        ShadowChoreographer.setPaused(true)
        return activity
    }

    // The paused choreographer draws a frame only after the clock moves, so the clock moves a millisecond at a time.
    private fun idle(ms: Long) {
        // Runs what is already queued first, so idle(0) delivers posted callbacks such as a
        // click's toast without moving the clock.
        shadowOf(Looper.getMainLooper()).idle()
        // For example, idle(150) moves the clock 150 times by 1 ms, which allows up to 150
        // animation frames.
        repeat(ms.toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)) }
    }

    /**
     * Builds the same data source that the transform in setUp gives a player opened on this raw
     * resource: its start offset in the apk, as text.
     */
    private fun sound(raw: Int) = DataSource.toDataSource("${app.resources.openRawResourceFd(raw).use { it.startOffset }}")

    /**
     * Finds by reflection every R.raw field whose name begins with prefix, so pancada matches
     * every hit sound variant.
     */
    private fun sounds(prefix: String) =
        R.raw::class.java.fields.filter { it.name.startsWith(prefix) }.map { sound(it.getInt(null)) }

    /**
     * Counts players rather than distinct sounds, so one sound played twice counts as two.
     */
    private fun played(prefix: String): Int {
        val wanted = sounds(prefix)
        return players.count { it.dataSource in wanted }
    }

    private fun click(activity: MainActivity, id: Int) = activity.findViewById<ImageButton>(id).performClick()

    /**
     * Sends one accelerometer reading with the given x and z and with y at zero; it reaches the
     * activity only while it is listening.
     */
    private fun tilt(x: Float, z: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder().setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
            .setValues(floatArrayOf(x, 0f, z)).build())

    /**
     * Checks the start state: portrait, no action bar, fullscreen, four buttons shown, three
     * hammer images in the layout with both overlays transparent, an ad listener set, and the
     * alert dialog whose positive button shows a toast.
     */
    @Test
    fun startShowsScreenDialogAndAdSlot() {
        val activity = launch()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        for (id in listOf(R.id.BTanimar, R.id.BTanimar2, R.id.BTflash, R.id.BTanimar3)) {
            assertTrue(activity.findViewById<ImageButton>(id).isShown)
        }
        val layout = activity.findViewById<RelativeLayout>(R.id.constraintLayout)
        for (view in listOf(activity.imageView, activity.imageView2, activity.imageView3)) {
            assertEquals(layout, view.parent)
        }
        assertEquals(0f, activity.imageView2.alpha)
        assertEquals(0f, activity.imageView3.alpha)
        assertNotNull(activity.mAdView.adListener)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Alert Attention", shadowOf(dialog).title)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(0)
        assertEquals("Move Now...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraPermissionIsAskedAndRefusalsAreTold() {
        // A grant gives no toast. A denial, or an empty result such as a cancelled request, shows
        // the refusal toast.
        val activity = launch()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertNull(ShadowToast.getLatestToast())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
        // Without this reset, the earlier toast would already satisfy the next assertion.
        ShadowToast.reset()
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraPermissionIsNotAskedWhenGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertNull(shadowOf(launch()).lastRequestedPermission)
    }

    @Test
    fun spinTurnsHammerPlaysSoundAndFlashesOverlay() {
        // After 100 ms of frames, the spin has rotated the hammer and faded in the overlay, and
        // exactly one player exists, for the spin sound.
        val activity = launch()
        click(activity, R.id.BTanimar)
        idle(100)
        assertNotEquals(0f, activity.imageView.rotation)
        assertTrue(activity.imageView2.alpha > 0f)
        assertEquals(listOf(sound(R.raw.soundgiro)), players.map { it.dataSource })
    }

    @Test
    fun hitPlaysSoundVibratesAndPulsesBackground() {
        val activity = launch()
        // Read through a lambda so that each call sees the background as it is at that moment.
        val background = { (activity.findViewById<View>(R.id.constraintLayout).background as ColorDrawable).color }
        click(activity, R.id.BTanimar2)
        assertEquals(1, played("pancada"))
        // The hit vibrates for one of three lengths.
        assertTrue(vibrator.milliseconds in listOf(200L, 250L, 500L))
        idle(150)
        // At 150 ms the pulse has pushed red above 0xC0; by 650 ms the background is back to the
        // theme color and the overlay is hidden.
        assertTrue(Color.red(background()) > 0xC0)
        idle(500)
        assertEquals(app.getColor(R.color.colorPrimaryDark), background())
        assertEquals(0f, activity.imageView2.alpha)
    }

    @Test
    fun flashModeBlinksTorchOnEachHitUntilTurnedOff() {
        // Camera 0 must exist so that its torch can be switched. Turning flash on also plays one
        // hit; the torch is on at 20 ms and off again by 50 ms.
        torch.addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val activity = launch()
        val flash = activity.findViewById<ImageButton>(R.id.BTflash)
        flash.performClick()
        assertEquals("Flash ON", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.flash, shadowOf(flash.background).createdFromResId)
        assertEquals(1, played("pancada"))
        idle(20)
        assertTrue(torch.getTorchMode("0"))
        idle(30)
        assertFalse(torch.getTorchMode("0"))

        flash.performClick()
        assertEquals("Flash OFF", ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.flashoff, shadowOf(flash.background).createdFromResId)
        // With flash off, a hit leaves the torch off.
        click(activity, R.id.BTanimar2)
        idle(20)
        assertFalse(torch.getTorchMode("0"))
    }

    @Test
    fun shareSendsLinksOnlyWhenAnAppTakesThem() {
        // Camera permission is granted so that launch asks for no permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = launch()
        // No app takes ACTION_SEND with text/plain yet, so nothing starts. Once an app registers a
        // matching filter, a share intent carrying text starts.
        click(activity, R.id.BTanimar3)
        assertNull(shadowOf(activity).nextStartedActivity)

        val target = ComponentName("some.app", "some.app.Share")
        shadowOf(app.packageManager).addActivityIfNotPresent(target)
        val filter = IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) }
        shadowOf(app.packageManager).addIntentFilterForActivity(target, filter)
        click(activity, R.id.BTanimar3)
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("text/plain", sent.type)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://apps.example/ndnp"))
    }

    @Test
    fun motionHitsAndWindsOnlyWhileResumed() {
        // x at 10 with z at 4 gives one hit. Two readings with z at 9 give the first wind sound,
        // two at -9 the second, then a single reading at 9 the third.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        tilt(10f, 4f)
        assertEquals(1, played("pancada"))
        tilt(0f, 9f)
        tilt(0f, 9f)
        assertEquals(1, played("vento"))
        tilt(0f, -9f)
        tilt(0f, -9f)
        assertEquals(2, played("vento"))
        tilt(0f, 9f)
        assertEquals(3, played("vento"))

        // After pause the activity must no longer be a sensor listener, so tilts no longer reach
        // it.
        controller.pause()
        assertFalse(shadowOf(sensorManager).hasListener(controller.get()))
    }

    @Test
    fun eachSwingZoneLatchesOnItsOwnUntilXDropsToMinusFour() {
        // Three readings, one for each zone, give one hit each. Repeating them gives nothing more
        // until a reading with x at -4, after which the first zone hits again.
        launch()
        tilt(20f, -1f)
        tilt(10f, 9f)
        tilt(10f, 4f)
        assertEquals(3, played("pancada"))
        tilt(20f, -1f)
        tilt(10f, 9f)
        tilt(10f, 4f)
        assertEquals(3, played("pancada"))
        tilt(-4f, 0f)
        tilt(20f, -1f)
        assertEquals(4, played("pancada"))
    }

    @Test
    fun focusSetsFullScreenAgain() {
        val activity = launch()
        // Clearing the flags and then regaining focus must set them again, checked here through
        // hide navigation.
        activity.window.decorView.systemUiVisibility = 0
        activity.onWindowFocusChanged(true)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION != 0)
    }

    @Test
    fun randomIntGivesBothEndsAndNothingOutside() {
        // 300 draws from 1 to 6 must give exactly the set 1 to 6: both ends are reachable and
        // nothing falls outside. Missing one value in 300 uniform draws is very unlikely.
        val activity = launch()
        assertEquals((1..6).toSet(), List(300) { activity.getRandomInt(1, 6) }.toSet())
    }

    @Test
    fun playSoundStartsWhenPreparedAndFreesPlayerWhenDone() {
        // Uses MediaPlayers directly, without an activity. idle(0) runs the prepared callback,
        // which starts playback; after 200 ms the 100 ms sound has completed and the player has
        // been released.
        MediaPlayers(app).playSound(R.raw.vento6)
        val player = players.single()
        assertEquals(sound(R.raw.vento6), player.dataSource)
        idle(0)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        idle(200)
        assertEquals(ShadowMediaPlayer.State.END, player.state)
    }
}
