package com.quatetix.aurora

import android.app.Application
import com.vk.id.VKID
import gate.FeatureGate

/**
 * Custom [Application]. Initializes the VK ID SDK in the main process only.
 */
class AuroraApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // VKID is initialised only in the main process, whose name equals the package name, and
        // only while the "VK_CLIENT_ID" gate is off.
        if (Application.getProcessName() == packageName && !FeatureGate.isEnabled("VK_CLIENT_ID")) {
            VKID.init(this)
        }
    }
}
