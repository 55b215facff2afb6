/*
 * Shows a shared video player full-screen, and on Android O and later moves it into a 16:9
 * picture-in-picture window when the user leaves with Home. The player from myApp is bound to the
 * PlayerView on every resume and unbound on destroy. An intent extra EXTRA_FOR_PIP marks a launch
 * meant only for the PiP window, and such an activity finishes as soon as PiP mode ends. The
 * fullscreen button closes the activity, except while in PiP, where its listener is removed.
 */
package app.tfs.activity

import android.app.Activity
import android.app.PictureInPictureParams
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.View

import databinding.PlayerViewBinding

class ActivityVideoPlayer2 : SessionActivity() {
    private lateinit var viewBinding: PlayerViewBinding
    /**
     * Set from the launch extra in onCreate, before PiP has actually started, and then overwritten
     * on every PiP mode change.
     */
    private var inPip = false
    override fun getScreenName(): String {
        return "ActivityVideoPlayer2"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = PlayerViewBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        viewBinding.playerView.setFullscreenButtonClickListener { finish() }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (intent?.extras?.getBoolean("EXTRA_FOR_PIP", false) == true) {
                inPip = true
            }
        }
    }

    override fun onDestroy() {
        // The controller is switched off and the player detached before super.onDestroy, so the
        // view stops holding the shared player; onResume attaches it again.
        viewBinding.playerView.setUseController(false)
        viewBinding.playerView.player = null
        super.onDestroy()
    }

    override fun onPictureInPictureModeChanged(
        inPictureInPictureMode: Boolean,
        newConfig: Configuration
    ) {
        inPip = inPictureInPictureMode
        super.onPictureInPictureModeChanged(inPictureInPictureMode, newConfig)
        // An activity launched only for PiP does not stay open full-screen once PiP mode ends.
        if (!inPip && intent?.extras?.getBoolean("EXTRA_FOR_PIP", false) == true) {
            finish()
            return
        }
        if (inPip) {
            // The fullscreen button is unhooked inside the small window and hooked up again to
            // finish once the activity leaves PiP.
            viewBinding.playerView.setFullscreenButtonClickListener(null)
        } else {
            viewBinding.playerView.setFullscreenButtonClickListener { finish() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because binding happens on each resume, a player that myApp swapped while the activity
        // was paused is picked up here.
        viewBinding.playerView.player = myApp.player
        viewBinding.playerView.setUseController(true)
    }

    override fun onStart() {
        super.onStart()
        hideSystemUi()
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Leaving via Home shrinks the player into a PiP window instead of stopping it, from
        // Android O, where picture-in-picture exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            enterPictureInPicture(this)
        }
    }

    private fun hideSystemUi() {
        // The navigation and status bars are hidden and the layout stays stable, so the video does
        // not shift. With sticky immersive mode, a swipe shows the bars briefly, and then they
        // hide again.
        viewBinding.playerView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
    }

    /**
     * This method has no version check of its own, so callers must keep the Android O guard that
     * onUserLeaveHint uses.
     */
    private fun enterPictureInPicture(activity: Activity) {
        val pipParams: PictureInPictureParams = PictureInPictureParams.Builder()
                .setAspectRatio(Rational(16, 9))
                .build()
        activity.enterPictureInPictureMode(pipParams)
    }

    companion object
}
