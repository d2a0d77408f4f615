package scroll

import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * Shows [target] (e.g. a shadow under a header) while the content is scrolled away from the top,
 * and hides it again at the top.
 */
class ScrollChangeListener(private val target: View) : NestedScrollView.OnScrollChangeListener {

    override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        target.visibility = if (scrollY > 0) View.VISIBLE else View.INVISIBLE
    }
}
