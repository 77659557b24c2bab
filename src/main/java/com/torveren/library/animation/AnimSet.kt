/*
 * Wraps one ValueAnimator per Anim and one AnimatorSet per AnimSet, so a caller can declare
 * animations in nested blocks and play them together. anim only collects; start hands the
 * animators collected so far to the set, so animations added afterwards are not part of that run.
 */
package com.torveren.library.animation

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator

/**
 *Description: A small DSL over ValueAnimator and AnimatorSet
 *
 *     animSet {
 *         anim {
 *             setValues(0f, 1f)
 *             duration = 300
 *             setAction { value -> ... }
 *         }
 *         start()
 *     }
 */

/** Builds an [AnimSet] with [block]; call start() inside or on the result to run it. */
fun animSet(block: AnimSet.() -> Unit): AnimSet = AnimSet().apply(block)

/** Animations that play together. */
class AnimSet {
    private val animatorSet = AnimatorSet()
    private val anims = mutableListOf<Anim>()

    /** Adds one animation configured by [block]. */
    fun anim(block: Anim.() -> Unit): Anim = Anim().apply(block).also { anims += it }

    /** Plays every animation added so far together. */
    fun start() {
        animatorSet.playTogether(anims.map { it.animator })
        animatorSet.start()
    }

    /** Stops the animations where they are. */
    fun cancel() {
        animatorSet.cancel()
    }
}

/** One value animation; each frame hands the animated value to the action. */
class Anim {
    /**
     * Internal, so AnimSet can collect it while callers use the typed setters.
     */
    internal val animator = ValueAnimator()

    /** The timing curve; the default is the platform's ease in and out. */
    var interpolator: TimeInterpolator
        get() = animator.interpolator
        set(value) {
            animator.interpolator = value
        }

    /** The length in milliseconds. */
    var duration: Long
        get() = animator.duration
        set(value) {
            animator.duration = value
        }

    /** Animates a Float from [start] to [end]. */
    fun setValues(start: Float, end: Float) {
        animator.setFloatValues(start, end)
    }

    /** Calls [action] on every frame with the animated value (a Float after setValues). */
    fun setAction(action: (Any) -> Unit) {
        // Each call adds another listener, and earlier actions keep running.
        animator.addUpdateListener { action(it.animatedValue) }
    }
}
