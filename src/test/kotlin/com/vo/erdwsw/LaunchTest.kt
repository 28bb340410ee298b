/*
 * Checks where the splash screen sends the user. With nothing stored it starts AccessAllActivity;
 * with splash_open_state set to "true" and every permission granted it starts HomeActivity.
 */
package com.vo.erdwsw

import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.home.HomeActivity
import com.vo.erdwsw.splash.AccessAllActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Before fun setUp() = TestSupport.controlRxTime()
    @After fun tearDown() = TestSupport.reset()

    /**
     * Builds and resumes the splash, advances the controlled Rx clock by 5 s so its delayed route
     * fires, and returns the full class name of the activity it started, or null.
     */
    private fun routeAfterSplash(): String? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        advance(5000)
        return nextStarted()?.component?.className
    }

    @Test
    fun firstLaunchGoesToTheSubscriptionScreen() {
        assertEquals(AccessAllActivity::class.java.name, routeAfterSplash())
    }

    @Test
    fun returningUserWithPermissionsGoesHome() {
        TestSupport.save("splash_open_state", "true")
        TestSupport.grantAll()
        assertEquals(HomeActivity::class.java.name, routeAfterSplash())
    }
}
