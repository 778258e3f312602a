/*
 * Holds the two page addresses parsed from the config JSON; missing ones stay null.
 */
package com.gallalor.common.bean

class AppConfigBean(
    /** The main screen's page. */
    val app_h5_url: String? = null,
    /** The account-deletion page. */
    val destroy_account_url: String? = null
)
