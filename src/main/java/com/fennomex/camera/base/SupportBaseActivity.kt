package com.fennomex.camera.base

/**
 * Base of the screens that set their own content view in onCreate (getLayoutId stays 0) and use
 * the support fragment manager, such as the settings page.
 */
abstract class SupportBaseActivity : BaseActivity()
