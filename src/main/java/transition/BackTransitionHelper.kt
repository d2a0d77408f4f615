package transition

import android.app.Activity

object BackTransitionHelper {

    /** Fades between [activity], which has just finished, and the home screen under it. */
    fun applyHomeExitTransition(activity: Activity) {
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
