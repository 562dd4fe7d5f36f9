/*
 * Robolectric tests that drive MainActivity through its Compose screen. They press the button with
 * a clip set and recreate the activity to check what persists in default shared preferences. They
 * also plant purchases in the stub billing client's static owned list to check unlocking. The
 * tests all share that list, so it is emptied after each one. Asynchronous billing results are
 * awaited with waitUntil, and toasts are read back through ShadowToast.
 */
package dev.renriza.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Looper
import android.widget.Toast
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import java.util.Calendar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
    /**
     * This is a getter, so every read resolves against the current activity, which recreate
     * replaces.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(rule.activity)
    private val clipboard get() = rule.activity.getSystemService(ClipboardManager::class.java)

    /**
     * The companion list outlives each test, so without this clear, a purchase from one test would
     * unlock the next.
     */
    @After
    fun disown() = BillingClient.owned.clear()

    /**
     * The token joins state and flag, for example "t1false", so each planted purchase gets its own
     * token. The stub's acknowledgePurchase matches against that token.
     */
    private fun own(state: Int, acknowledged: Boolean) = Purchase("""{"purchaseState":$state,"acknowledged":$acknowledged,"purchaseToken":"t$state$acknowledged"}""", "").also { BillingClient.owned += it }

    private fun pressWithClip() {
        clipboard.setPrimaryClip(ClipData.newPlainText("password", "secret"))
        rule.onNodeWithText("Clear clipboard").performClick()
    }

    private fun restartShows(text: String) {
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText(text).assertExists()
    }

    private fun assertUnlimited() {
        // The unlock arrives only after a billing query, so the label is checked once purchased
        // turns true.
        rule.waitUntil(5000) { rule.activity.purchased.value }
        rule.onNodeWithText("Unlimited clears").assertExists()
        pressWithClip()
        assertFalse(clipboard.hasPrimaryClip())
        // An unlimited press clears the clip yet leaves the stored count at its daily 7.
        assertEquals(7, rule.activity.count.intValue)
    }

    @Test
    fun startShowsSevenClearsAndTheButton() {
        val launcher = rule.activity.packageManager.getLaunchIntentForPackage("dev.renriza.clipboard")!!
        assertEquals(MainActivity::class.java.name, launcher.component!!.className)
        rule.onNodeWithText("Free clears left today: 7").assertExists()
        rule.onNodeWithText("Clear clipboard").assertExists()
    }

    @Test
    fun pressClearsTheClipboardAndCountsDown() {
        pressWithClip()
        assertFalse(clipboard.hasPrimaryClip())
        rule.onNodeWithText("Free clears left today: 6").assertExists()
        assertEquals(6, prefs.getInt("count", -1))
        assertEquals(today, prefs.getInt("day", -1))
        assertEquals("Clipboard has been cleared!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun countHoldsThroughTheDayAndResetsOnANewOne() {
        pressWithClip()
        restartShows("Free clears left today: 6")
        // today % 28 + 1 never equals today: day 5 gives 6, day 28 gives 1 and day 31 gives 4. So
        // the next start sees a new day and resets the count.
        prefs.edit().putInt("day", today % 28 + 1).commit()
        restartShows("Free clears left today: 7")
        assertEquals(7, prefs.getInt("count", -1))
    }

    @Test
    fun outOfClearsKeepsTheClipAndOffersThePurchase() {
        // Saved with today's day so that the recreated activity keeps 0 and does not reset it.
        prefs.edit().putInt("count", 0).putInt("day", today).commit()
        restartShows("Free clears left today: 0")
        pressWithClip()
        // The main looper is idled on each poll so that posted work runs. The stub returns no
        // product details, and the test expects the fetch-error toast.
        rule.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.showedToast("Error: Cannot fetch in-app product.") }
        assertTrue(clipboard.hasPrimaryClip())
        assertTrue(ShadowToast.showedToast("You have used all slots for today. Please wait until tomorrow or unlock unlimited slots for only $1."))
        // The first toast shown must be the long out-of-slots message, not the later error.
        assertEquals(Toast.LENGTH_LONG, shadowOf(rule.activity.application).shownToasts.first().duration)
    }

    @Test
    fun acknowledgedPurchaseInHistoryUnlocks() {
        own(Purchase.PurchaseState.PURCHASED, true)
        restartShows("Clear clipboard")
        assertUnlimited()
    }

    @Test
    fun pendingPurchaseLocksAndUnacknowledgedOneIsAcknowledgedAndUnlocks() {
        // In Play Billing, state 2 is a pending purchase, and the test expects it to leave the
        // free count in place.
        own(2, false)
        restartShows("Clear clipboard")
        // Gives the asynchronous history check time to finish, so the check that the screen stayed
        // locked proves something.
        Thread.sleep(500)
        rule.onNodeWithText("Free clears left today: 7").assertExists()
        // The pending purchase stays in owned, so the history now holds both purchases.
        own(Purchase.PurchaseState.PURCHASED, false)
        restartShows("Clear clipboard")
        assertUnlimited()
    }

    @Test
    fun purchaseHandedToOnPurchasesUpdatedUnlocks() {
        val purchase = own(Purchase.PurchaseState.PURCHASED, false)
        // Calls the listener directly, as the library would after a purchase flow, with no
        // activity restart.
        rule.activity.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), mutableListOf(purchase))
        assertUnlimited()
    }
}
