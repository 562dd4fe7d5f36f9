/*
 * Starts the activity through the package's launcher intent under Robolectric and prints the
 * resulting Compose semantics tree to standard output. It asserts nothing.
 */
package dev.renriza.clipboard

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app as the launcher would and prints what the screen shows: mvn -q test -Dtest=Launch */
@RunWith(RobolectricTestRunner::class)
class Launch {
    /**
     * The empty rule launches no activity itself, so the scenario below must start one before
     * onRoot can find a tree.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The !! makes the test fail if the manifest declares no launcher activity for this
        // package.
        ActivityScenario.launch<MainActivity>(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        println(composeRule.onRoot().printToString())
    }
}
