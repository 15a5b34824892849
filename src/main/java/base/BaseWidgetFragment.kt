package base

import android.app.Fragment

/**
 * A widget screen; the host activity hands Back to it first.
 */
abstract class BaseWidgetFragment : Fragment() {
    /**
     * Returns true when the fragment consumed Back.
     */
    abstract fun handleBack(): Boolean
}
