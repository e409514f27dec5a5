package com.valtavo.logic.core.pages.home

import com.valtavo.logic.core.pages.base.BaseSwipeBackActivity

/**
 * Base of the home page. ProxyServiceManager shows its change-node dialog only over an instance of
 * this class.
 */
abstract class HomeBaseActivity : BaseSwipeBackActivity()
