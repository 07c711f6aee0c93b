/*
 * Runs one full-screen portrait screen that shows a main image with two hidden overlay images. It
 * reacts to button taps and accelerometer swings with rotation, fade and background-color
 * animations, sounds, vibration and torch flashes. Accelerometer readings reach onSensorChanged
 * only between onResume and onPause. getAccelerometer turns them into strikes (pancadagolpes plus
 * efeitosvisuaisvibracoes) or swings (ventogolpes). The pass flags are shared latches that let
 * each gesture fire once until the device moves back past an opposite threshold. The flash button
 * only sets flashboolean; openFlashLight does the torch toggling and is called twice per strike.
 */
package obredor.martelothor

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Implements SensorEventListener so the activity itself can be registered with the SensorManager
 * in onResume and unregistered in onPause.
 */
class MainActivity : AppCompatActivity(), SensorEventListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the camera request.
     */
    private val CAMERA_PERMISSION = 200
    /**
     * Each passN flag starts armed (true). getAccelerometer clears it when its gesture fires and
     * sets it again only when a reading crosses the opposite threshold, so holding the phone past
     * a threshold fires once instead of on every sensor event.
     */
    var pass = true
    var pass2 = true
    var pass3 = true
    var pass4 = true
    var pass5 = true
    lateinit var mAdView: AdView

    /**
     * Main image: the target of every rotation animation in this class.
     */
    lateinit var imageView: ImageView
    /**
     * Overlay drawn above imageView; it starts invisible, fades in and out on each strike, and is
     * randomly mirrored by efeitosvisuaisvibracoes.
     */
    lateinit var imageView2: ImageView

    /**
     * Top overlay; it starts invisible, fades with each strike, and gets a random rotation each
     * time.
     */
    lateinit var imageView3: ImageView

    lateinit var bg: ImageView

    /**
     * Nullable and assigned in onCreate; the safe calls in onResume and onPause make those methods
     * do nothing if it were still null.
     */
    private var sensorManager: SensorManager? = null

    override fun onSensorChanged(event: SensorEvent?) {

        // The type check keeps only accelerometer readings; the !! throws if the framework ever
        // passes null.
        if (event!!.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event)
        }

    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Re-applies the full-screen flags whenever focus changes, for example after the startup
     * dialog closes.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        showSystemUI()
    }

    fun showSystemUI() {
        // Uses IMMERSIVE rather than IMMERSIVE_STICKY, so bars revealed by a swipe stay visible
        // until these flags are set again. That happens on focus change and at the start of each
        // strike.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )
    }

    /**
     * Asynchronous: the user's answer arrives later in onRequestPermissionsResult with
     * CAMERA_PERMISSION as the request code.
     */
    private fun setupPermissions() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty result array means the request was cancelled. Here a denial only shows a
            // toast and nothing else is switched off.
            CAMERA_PERMISSION -> if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * flashLightStatus is the torch state this activity last set; flashboolean is the user's
     * on/off choice from the flash button.
     */
    var flashLightStatus = false
    var flashboolean = false

    /**
     * Toggles rather than sets, so a pair of calls gives one blink. In efeitosvisuaisvibracoes the
     * torch goes on at about 20 ms and off at about 50 ms.
     */
    private fun openFlashLight() {

        if (flashboolean) {

            val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId = cameraManager.cameraIdList[0]

            try {

                // The status flag is flipped only after setTorchMode returns. If it throws
                // CameraAccessException, the flag keeps matching the last successful call.
                if (!flashLightStatus) {
                    cameraManager.setTorchMode(cameraId, true)
                    flashLightStatus = true


                } else {
                    cameraManager.setTorchMode(cameraId, false)
                    flashLightStatus = false

                }
            } catch (e: CameraAccessException) {
            }

        }
    }

    private var color: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // para travar a tela, setando orientação
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // supportActionBar can be null; the !! turns that into a NullPointerException, which
            // the catch swallows.
            getSupportActionBar()!!.hide()
        } catch (e: NullPointerException) {
        }

        val permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Runtime permission requests exist only from API 23 (M); below that the manifest grant
        // applies and no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permission != PackageManager.PERMISSION_GRANTED) {
            setupPermissions()
        }
        // The dialog does not block, so onCreate goes on with the rest of the setup while the
        // dialog is on screen.
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setTitle("Alert Attention")
        mBuilder.setMessage("This app detects your movements, move to have more realism.")
        mBuilder.setPositiveButton("OK", { _: DialogInterface, _: Int ->
            Toast.makeText(this, "Move Now...", Toast.LENGTH_LONG).show()
        })
        mBuilder.show()

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager

        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_image_view_example)

        val constraintLayout: RelativeLayout = findViewById(R.id.constraintLayout)

        // Views are added in this order, so each later one draws on top: bg, imageView,
        // imageView2, then imageView3.
        bg = ImageView(this)
        bg.alpha = 0f
        bg.setBackgroundColor(Color.BLUE)
        constraintLayout.addView(bg)

        imageView = ImageView(this)
        imageView.setImageResource(R.drawable.diamond_dword)
        constraintLayout.addView(imageView)


        imageView2 = ImageView(this)
        imageView2.setImageResource(R.drawable.diamond_dword_efeito)
        imageView2.alpha = 0F
        constraintLayout.addView(imageView2)



        imageView3 = ImageView(this)
        imageView3.setImageResource(R.drawable.diamond_dword_efeito2)
        imageView3.alpha = 0F
        constraintLayout.addView(imageView3)

        mAdView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
            }

            override fun onAdOpened() {
            }

            override fun onAdClicked() {
                println("=== === foda se == = ==  =  ")
            }

            fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
            }
        }

        val spinButton: ImageButton = findViewById(R.id.BTanimar)

        spinButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reverse mode alternates direction each pass. repeatCount 12 gives 13 passes of
                // 200 ms (2600 ms), and the odd count ends on the forward pass at 360 degrees.
                val animationHamaerIdle = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 360f)

                animationHamaerIdle.repeatCount = 12
                animationHamaerIdle.duration = 200
                animationHamaerIdle.repeatMode = ObjectAnimator.REVERSE
                animationHamaerIdle.start()

                // A new MediaPlayers is built with the application context on every tap.
                val mp = MediaPlayers(applicationContext)

                mp.playSound(R.raw.soundgiro)

                // 12 passes of 250 ms last 3000 ms. The even count ends on a reverse pass, so the
                // overlay is back at alpha 0.
                val animationEffectIdle = ObjectAnimator.ofFloat(imageView2, View.ALPHA, 0f, 1f)

                animationEffectIdle.duration = 250
                animationEffectIdle.repeatCount = 11
                animationEffectIdle.repeatMode = ObjectAnimator.REVERSE
                animationEffectIdle.start()

                println("=== ===  =  " + animationEffectIdle.duration)
            }

        })

        val hitButton: ImageButton = findViewById(R.id.BTanimar2)

        hitButton.setOnClickListener(object : View.OnClickListener {

            // Runs the same sequence as a strike detected by getAccelerometer.
            override fun onClick(view: View) {
                pancadagolpes()
                efeitosvisuaisvibracoes()
            }

        })


        val flashButton: ImageButton = findViewById(R.id.BTflash)

        flashButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Switching on fires a strike right away so the torch blinks as confirmation.
                // Switching off only clears the flag and swaps the icon.
                if (flashboolean == false) {

                    flashboolean = true
                    Toast.makeText(applicationContext, "Flash ON", Toast.LENGTH_LONG).show()


                    findViewById<ImageButton>(R.id.BTflash).setBackgroundResource(R.drawable.flash)
                    pancadagolpes()
                    efeitosvisuaisvibracoes()

                } else {

                    flashboolean = false
                    findViewById<ImageButton>(R.id.BTflash).setBackgroundResource(R.drawable.flashoff)
                    Toast.makeText(applicationContext, "Flash OFF", Toast.LENGTH_LONG).show()
                }

            }

        })

        val shareButton: ImageButton = findViewById(R.id.BTanimar3)

        shareButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "•••Mjolnir Thor•••\n\n" +
                            "https://apps.example/details?id=mjolnir\n\n" +
                            "•••Stormbreaker Thor•••\n\n" +
                            "https://apps.example/details?id=stormbreaker\n\n" +
                            "•••Marreta Biônica Chapolin•••\n\n" +
                            "https://apps.example/details?id=marreta\n\n" +
                            "•••Não Durma No Ponto / Don't Miss The Stop•••\n\n" +
                            "https://apps.example/ndnp\n"
                )
                sendIntent.type = "text/plain"
                // resolveActivity returns null when no installed app accepts ACTION_SEND text;
                // skipping startActivity then avoids ActivityNotFoundException.
                if (sendIntent.resolveActivity(packageManager) != null) {
                    startActivity(sendIntent);
                }

            }

        })

    }//fim oncreat

    /**
     * Each call starts new animators on the same properties, so quick repeats restart them from
     * their start values. The first rotation lasts 160 ms (two 80 ms passes). At 100 ms a second
     * animator starts from 0 toward -20, so the image jumps back to 0 and swings the other way.
     */
    fun efeitosvisuaisvibracoes() {
        showSystemUI()
        val animationHamaerIdle = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 20f)

        animationHamaerIdle.repeatCount = 1
        animationHamaerIdle.duration = 80
        animationHamaerIdle.repeatMode = ObjectAnimator.REVERSE
        animationHamaerIdle.start()

        Run.after(100) {
            var animationHamaerIdle = ObjectAnimator.ofFloat(imageView, "rotation", 0f, -20f)

            animationHamaerIdle.repeatCount = 1
            animationHamaerIdle.duration = 80
            animationHamaerIdle.repeatMode = ObjectAnimator.REVERSE
            animationHamaerIdle.start()
        }

        // Both torch calls do anything only when flashboolean is true; together they toggle the
        // torch on and then off again.
        Run.after(20) {
            openFlashLight()
        }

        Run.after(50) {
            openFlashLight()
        }

        //Flip Horizontal do simbolo Diamond Dword
        val num = getRandomInt(1, 2)
        // 1 mirrors the overlay and 2 restores it, so it is mirrored about half the time.
        when (num) {
            1 -> imageView2.scaleX = -1f
            2 -> imageView2.scaleX = 1f
        }

        //rotate do simbolo Diamond Dword
        imageView3.rotation = getRandomInt(0, 360).toFloat()

        //muda a cor de fundo
        val constraintLayout: RelativeLayout = findViewById(R.id.constraintLayout)
        // Both colors are read from resources on every call.
        val colorPrimaryDark: Int = ContextCompat.getColor(this, R.color.colorPrimaryDark)
        val colorAccent: Int = ContextCompat.getColor(this, R.color.colorAccent)
        // Goes to colorAccent in 150 ms and back in 150 ms, ending on colorPrimaryDark.
        val backgroudnColorAnimator =
            ObjectAnimator.ofObject(constraintLayout, "backgroundColor", ArgbEvaluator(), colorPrimaryDark, colorAccent)
        backgroudnColorAnimator.repeatCount = 1
        backgroudnColorAnimator.repeatMode = ObjectAnimator.REVERSE
        backgroudnColorAnimator.duration = 150
        backgroudnColorAnimator.start()

        //imagem secundaria aparece e some
        val animationEffect = ObjectAnimator.ofFloat(imageView2, View.ALPHA, 0f, 1f)
        // One pass up and one reverse pass: 600 ms in total, ending at alpha 0 so the overlay is
        // hidden again.
        animationEffect.duration = 300
        animationEffect.repeatCount = 1
        animationEffect.repeatMode = ObjectAnimator.REVERSE
        animationEffect.start()

        //imagem terciaria aparece e some
        val animationEffect2 = ObjectAnimator.ofFloat(imageView3, View.ALPHA, 0f, 1f)
        // Same timing as the imageView2 fade, so both overlays appear and disappear together.
        animationEffect2.duration = 300
        animationEffect2.repeatCount = 1
        animationEffect2.repeatMode = ObjectAnimator.REVERSE
        animationEffect2.start()
    }       // fim efeitosvisuaisvibracoes

    fun getRandomInt(min: Int, max: Int): Int {

        // Both ends are included, so getRandomInt(1, 6) returns 1 to 6. If min > max the range
        // is empty and random() throws.
        return (min..max).random()
    }

    fun ventogolpes() {
        // A smaller, slower sway than a strike: to 8 degrees and back over 200 ms, then to -8
        // degrees from 100 ms, which cuts into the first swing halfway.
        val animationHamaerIdle = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 8f)

        animationHamaerIdle.repeatCount = 1
        animationHamaerIdle.duration = 100
        animationHamaerIdle.repeatMode = ObjectAnimator.REVERSE
        animationHamaerIdle.start()

        Run.after(100) {
            var animationHamaerIdle = ObjectAnimator.ofFloat(imageView, "rotation", 0f, -8f)

            animationHamaerIdle.repeatCount = 1
            animationHamaerIdle.duration = 100
            animationHamaerIdle.repeatMode = ObjectAnimator.REVERSE
            animationHamaerIdle.start()
        }
        val mp = MediaPlayers(applicationContext)

        // Each of the six outcomes plays a different sound, so each sound has an equal chance.
        val num = getRandomInt(1, 6)
        when (num) {
            1 -> mp.playSound(R.raw.vento1)
            2 -> mp.playSound(R.raw.vento2)
            3 -> mp.playSound(R.raw.vento3)
            4 -> mp.playSound(R.raw.vento4)
            5 -> mp.playSound(R.raw.vento5)
            6 -> mp.playSound(R.raw.vento6)
        }
    } // fim ventogolpes//

    fun pancadagolpes() {

        val mp = MediaPlayers(applicationContext)

        // vibrate takes a duration in milliseconds; case 1 vibrates longest at 500 ms and the rest
        // at 200 or 250 ms.
        val vb = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        // The cases cover every value from 1 to 11, so every call plays exactly one sound with its
        // vibration.
        val num = getRandomInt(1, 11)
        when (num) {
            1 -> {
                mp.playSound(R.raw.pancada1)
                vb.vibrate(500)
            }
            2 -> {
                mp.playSound(R.raw.pancada2)
                vb.vibrate(250)
            }
            3 -> {
                mp.playSound(R.raw.pancada3)
                vb.vibrate(250)
            }
            4 -> {
                mp.playSound(R.raw.pancada4)
                vb.vibrate(200)
            }
            5 -> {
                mp.playSound(R.raw.pancada5)
                vb.vibrate(200)
            }
            6 -> {
                mp.playSound(R.raw.pancada6)
                vb.vibrate(250)
            }
            7 -> {
                mp.playSound(R.raw.pancada7)
                vb.vibrate(200)
            }
            8 -> {
                mp.playSound(R.raw.pancada8)
                vb.vibrate(200)
            }
            9 -> {
                mp.playSound(R.raw.pancada9)
                vb.vibrate(200)
            }
            10 -> {
                mp.playSound(R.raw.pancada10)
                vb.vibrate(200)
            }
            11 -> {
                mp.playSound(R.raw.pancada11)
                vb.vibrate(200)
            }

        }
    }//final pancadagolpes

    /**
     * Values are accelerations in m/s² that include gravity (about 9.8). One reading can trigger
     * several branches. For example, x=9, z=5 fires only the first strike; x=9, z=9 fires the
     * pass3 swing and the pass2 strike; x=17, z=-1 fires only the pass5 strike.
     */
    private fun getAccelerometer(event: SensorEvent) {
        val values = event.values
        // Movement
        val x = values[0]
        val y = values[1]
        val z = values[2]

        // The z window (0, 8) keeps this strike separate from the pass2 strike, which needs z >=
        // 8, and the pass5 strike, which needs z <= 0.
        if (x >= 8 && pass && z < 8 && z > 0) {
            pass = false
            pancadagolpes()
            efeitosvisuaisvibracoes()
        } else if (x <= -4) {
            pass = true
        }

        // pass3 and pass4 re-arm each other: a swing at z >= 8 fires once until z reaches -8, and
        // the swing at z <= -8 fires once until z reaches 8. Flipping the phone back and forth
        // therefore gives one swing per flip.
        if (z >= 8 && pass3) {
            pass3 = false
            ventogolpes()
        } else if (z <= -8) {
            pass3 = true
        }

        if (z <= -8 && pass4) {
            pass4 = false
            ventogolpes()
        } else if (z >= 8) {
            pass4 = true
        }

        // Uses the same re-arm condition as pass (x <= -4), so swinging back past -4 re-arms both
        // strikes.
        if (x >= 8 && z >= 8 && pass2) {
            pass2 = false
            pancadagolpes()
            efeitosvisuaisvibracoes()
        } else if (x <= -4.0f) {
            pass2 = true
        }

        // Needs a harder push (x >= 16) than the other strikes. The condition z <= 0 excludes the
        // cases handled by the first strike (z > 0) and the pass2 strike (z >= 8).
        if (x >= 16 && z <= 0 && pass5) {
            pass5 = false
            pancadagolpes()
            efeitosvisuaisvibracoes()
        } else if (x <= -4) {
            pass5 = true
        }

    }

    private fun getScaleBasedOnZ(zVal: Float): Float {
        return zVal * 1f + 2f
    }

    override fun onResume() {
        super.onResume()
        // SENSOR_DELAY_UI sets the update rate. Registering here and unregistering in onPause
        // means no readings, and no strikes, arrive while the activity is paused.
        sensorManager?.registerListener(this, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)

    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(this)
    }


    class Run {
        companion object {
            /**
             * The Handler is created on the calling thread's Looper. Every call here comes from
             * the main thread, so the block runs on the main thread after delay milliseconds,
             * counted from the time of the call.
             */
            fun after(delay: Long, process: () -> Unit) {
                Handler().postDelayed({
                    process()
                }, delay)
            }
        }
    }

}//fim
