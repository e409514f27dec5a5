/*
 * Wraps an UpgradeInfo in a BaseException with the fixed code 35 and the UpgradeInfo's message.
 */
package com.valtavo.logic.core.exception

import app.ads.config.UpgradeInfo

class APIUpgradeException(val upgradeInfo: UpgradeInfo) :
    BaseException(35, upgradeInfo.message)
