/*
 * Drives one Lottie view through the scanner states by switching between three compositions loaded
 * from raw resources. Loading starts in the constructor and finishes asynchronously. Before
 * showing anything, each helper checks that its composition is set, and otherwise logs a warning
 * and clears lastState. animateState is the entry point: it drops a repeat of the last state and
 * sends the new one to its helper. The view is shared, so each helper sets the progress limit,
 * repeat settings and composition it needs before showing anything.
 */
package ru.sylarix.ilock.users.mvp.scanner

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.util.log.ILogger

 class ScannerCompositeAnimation (activity : Activity, private val logger : ILogger, private val view : LottieAnimationView) {
    /**
     * Assigned only in the load listeners below, so reading one before its listener has run would
     * throw; the helpers guard against this with isInitialized.
     */
    private lateinit var openAnimation: LottieComposition
    private lateinit var connectionAnimation: LottieComposition
    private lateinit var searchAnimation: LottieComposition
    /**
     * Starts at DEFAULT, so an early DEFAULT request is ignored; null matches no state, so any
     * next request goes through.
     */
    private var lastState: STATE? = STATE.DEFAULT

    init{
        LottieCompositionFactory.fromRawRes(
            activity,
            R.raw.ikey_connect_animation
        )
            .addListener {
                connectionAnimation = it
                // setDefault shows openAnimation. If that one has not finished loading yet, this
                // call only logs and clears lastState.
                setDefault()
            }
            .addFailureListener { throwable ->
                logger.e(
                    "Error while loading connectionAnimation"
                )
            }

        LottieCompositionFactory.fromRawRes(
            activity,
            R.raw.ikey_open_animation
        )
            .addListener {
                openAnimation = it
            }
            .addFailureListener { throwable ->
                logger.e(
                    "Error while loading openAnimation"
                )
            }

        LottieCompositionFactory.fromRawRes(
            activity,
            R.raw.ikey_search_animation
        )
            .addListener {
                searchAnimation = it
            }
            .addFailureListener { throwable ->
                logger.e(
                    "Error while loading searchAnimation"
                )
            }
    }

    fun animateState(state : STATE){
        // Repeating the current state is ignored, so a running animation is not restarted. A state
        // skipped because its composition was not loaded yet clears lastState, so resending it
        // plays it.
        if(lastState == state){
            return
        }

        lastState = state

        when(state) {
            STATE.CONNECTED -> connected(false)
            STATE.CONNECTED_OBSOLETE -> connected(true)
            STATE.OPENED -> opened(false)
            STATE.OPENED_OBSOLETE -> opened(true)
            STATE.SEARCHING -> searching()
            // CONNECTING plays the same loop as SEARCHING, yet moving between the two still
            // restarts it because the states differ; the unlisted DEFAULT and CLOSED go to
            // setDefault.
            STATE.CONNECTING -> searching()
            else -> setDefault()
        }
    }

    private fun setDefault() {
        if(::openAnimation.isInitialized) {
            view.setComposition(openAnimation)
            view.setRepeatMode(LottieDrawable.RESTART)
            // Cancelling and capping progress at 0 leaves the open composition frozen on its first
            // frame.
            view.cancelAnimation()
            view.setMaxProgress(0.0f)
        } else {
            logger.w(
                "Skipping not initialized animation: openAnimation"
            )
            lastState = null
        }
    }

    private fun searching(){
        if(::searchAnimation.isInitialized) {
            // Stops the current playback and lifts any 0 cap left by setDefault before the endless
            // loop starts.
            view.cancelAnimation()
            view.setMaxProgress(1.0f)
            view.setRepeatMode(LottieDrawable.RESTART)
            view.setRepeatCount(LottieDrawable.INFINITE)
            view.setComposition(searchAnimation)
            view.playAnimation()
        } else {
            logger.w(
                "Skipping not initialized animation: searchAnimation"
            )
            lastState = null
        }
    }

    private fun opened(obsolete : Boolean){
        if(::openAnimation.isInitialized) {
            view.setComposition(openAnimation)
            // Plays once, while the obsolete variant jumps straight to the last frame without
            // playing.
            view.setRepeatCount(0)
            view.setMaxProgress(1.0f)

            if(obsolete){
                view.progress = 1f
            } else {
                view.playAnimation()
            }
        } else {
            logger.w(
                "Skipping not initialized animation: openAnimation"
            )
            lastState = null
        }
    }

    private fun connected(obsolete : Boolean){
        if(::connectionAnimation.isInitialized) {
            view.pauseAnimation()
            // The view loads the raw resource by id here; connectionAnimation only decides whether
            // this branch runs.
            view.setAnimation(R.raw.ikey_connect_animation)
            view.setMaxProgress(1.0f)
            view.setRepeatCount(0)

            if(obsolete){
                view.progress = 1f
            } else {
                view.playAnimation()
            }
        } else {
            logger.w(
                "Skipping not initialized animation: connectionAnimation"
            )
            lastState = null
        }
    }

    /**
     * DEFAULT and CLOSED have no helper of their own; both end on the first frame of the open
     * animation.
     */
    enum class STATE{
        DEFAULT,
        CONNECTED,
        CONNECTED_OBSOLETE,
        OPENED,
        OPENED_OBSOLETE,
        SEARCHING,
        CLOSED,
        CONNECTING
    }
}
