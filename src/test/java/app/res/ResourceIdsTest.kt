package app.res

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResourceIdsTest {
    private val res = RuntimeEnvironment.getApplication().resources

    @Test
    fun pinnedIdsResolveToTheirResources() {
        assertEquals("ad_manager_app_id", res.getResourceEntryName(StringRes.ad_manager_app_id))
        assertEquals("is_support_link_boost", res.getResourceEntryName(ResourceIds.is_support_link_boost))
        assertTrue(res.getBoolean(ResourceIds.is_support_intercom))
    }
}
