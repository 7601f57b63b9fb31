package ru.elterel.app

import android.app.Application
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

/**
 * Runs before MainActivity is launched: starts the stub on 127.0.0.1, points `zona.site` at it and,
 * on a phone, gives the device a touchscreen (without one the app is on a TV).
 */
class StubRule(private val tv: Boolean = false) : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty("zona.site", server.url)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv)
    }

    override fun after() = server.stop()
}
