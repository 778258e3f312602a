/*
 * Maps the splash dialogs' two data-bound layouts to their binding classes in both directions. A
 * layout id picks the class built over an inflated view, and a root tag picks the layout id. Any
 * other id or tag gives null or 0, and no variable id has a name.
 */
package androidx.databinding

import android.view.View
import com.gallalor.splash.R
import com.gallalor.splash.databinding.DialogReAgreementBinding
import com.gallalor.splash.databinding.DialogUserGreementBinding

/**
 * What the data binding compiler would generate: maps each data-bound layout (its root tag
 * "layout/<name>_0") to its binding class.
 */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        when (layoutId) {
            R.layout.dialog_user_greement -> DialogUserGreementBinding(view)
            R.layout.dialog_re_agreement -> DialogReAgreementBinding(view)
            else -> null
        }

    /**
     * Only a single root is bound: an empty array or several views give null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>, layoutId: Int): ViewDataBinding? =
        views.singleOrNull()?.let { getDataBinder(component, it, layoutId) }

    override fun getLayoutId(tag: String?): Int = when (tag) {
        "layout/dialog_user_greement_0" -> R.layout.dialog_user_greement
        "layout/dialog_re_agreement_0" -> R.layout.dialog_re_agreement
        else -> 0
    }

    override fun convertBrIdToString(localId: Int): String? = null
}
