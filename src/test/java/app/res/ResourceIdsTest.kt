/*
 * Checks that the fixed ids in StringRes and ResourceIds name the expected entries in the app's
 * resources.
 */
package app.res

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.Device

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {
    @Test
    fun pinnedIdsResolveToTheirResources() {
        val device = Device()
        val res = device.app.resources
        // getResourceEntryName throws when the id matches no resource, so a stale id fails here.
        assertEquals("ad_manager_app_id", res.getResourceEntryName(StringRes.ad_manager_app_id))
        assertEquals("is_support_link_boost", res.getResourceEntryName(ResourceIds.is_support_link_boost))
        device.stop()
    }
}
