/*
 * Plays a scale and a rotation together about the view's center for the same duration. When it
 * ends, the view returns to its own size and angle, since fillAfter is not set.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.CycleInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

object ShakeUtils {
    /**
     * Pulses the view between scaleSmall and scaleLarge and rocks it by shakeDegrees either way, over duration ms.
     */
    fun shake(view: View?, scaleSmall: Float, scaleLarge: Float, shakeDegrees: Float, duration: Long) {
        view ?: return
        val center = Animation.RELATIVE_TO_SELF
        // false keeps each child's interpolator, so only the rotation cycles, twice, while the
        // scale runs once.
        val shake = AnimationSet(false)
        shake.addAnimation(ScaleAnimation(scaleSmall, scaleLarge, scaleSmall, scaleLarge, center, .5f, center, .5f))
        shake.addAnimation(RotateAnimation(-shakeDegrees, shakeDegrees, center, .5f, center, .5f).apply {
            interpolator = CycleInterpolator(2f)
        })
        shake.duration = duration
        view.startAnimation(shake)
    }
}
