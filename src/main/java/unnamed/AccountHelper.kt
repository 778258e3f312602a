/*
 * Opens the deletion page from the config AppConfigModel last loaded; until a load succeeds, that
 * address is null.
 */
package unnamed

import android.app.Activity
import com.gallalor.common.model.AppConfigModel
import com.gallalor.feed.ui.activity.FeedWebViewActivity

object AccountHelper {
    /** Opens the account-deletion page from the config. */
    fun jumpToDestroyAccount(activity: Activity) {
        FeedWebViewActivity.startFeedWebView(
            activity, AppConfigModel.mAppConfigBean.destroy_account_url, null, false, false
        )
    }
}
