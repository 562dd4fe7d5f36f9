/*
 * Runs a clipboard-clearing screen that allows a limited number of free clears per day and unlocks
 * unlimited clears through a one-time in-app purchase. onCreate restores the daily counter from
 * the default shared preferences, connects the billing client, replays purchase history through
 * handlePurchase and hands the activity to the Compose content. updateCounter is the action entry
 * point: it clears the clipboard and spends a slot, or starts makePurchase once the slots run out.
 * Purchases from history and from onPurchasesUpdated all pass through handlePurchase, the only
 * place that sets purchased to true.
 */
package dev.renriza.clipboard

import android.content.ClipboardManager
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.preference.PreferenceManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import dev.renriza.clipboard.theme.ClipboardCleanerTheme
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity(), BillingClientStateListener, PurchasesUpdatedListener, ProductDetailsResponseListener {
    private lateinit var billingClient: BillingClient
    /**
     * Built in onCreate from the app's package name plus ".unlimited"; for example, a package name
     * of dev.renriza.clipboard gives dev.renriza.clipboard.unlimited.
     */
    private lateinit var productID: String

    private lateinit var sharedPreferences:SharedPreferences

    /**
     * Compose state that starts false on every launch and is never reset once true, so unlimited
     * access after a restart depends on the purchase history replay in onCreate.
     */
    var purchased = mutableStateOf(false)

    /**
     * Remaining free clears for the current day, kept between 0 and 7: it starts at 7 and is only
     * decremented while above zero, and it is mirrored under the "count" preference.
     */
    var count = mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        productID = "$packageName.unlimited"

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // Only the day of the month is compared, so the stored value is a day number from 1 to 31,
        // not a full date.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        // Defaulting to today means a first run, with no stored "day", takes the same-day branch
        // and reads "count", which itself defaults to 7.
        val recordedDay = sharedPreferences.getInt("day", today)

        if(today == recordedDay) {
            count.intValue = sharedPreferences.getInt("count", 7)
        }else{
            // A new day refills the slots; for example, a stored day of 14 and a today of 15 reset
            // count to 7, while "day" is only rewritten on the next successful clear.
            count.intValue = 7
            sharedPreferences.edit().putInt("count", 7).apply()
        }

        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        billingClient.startConnection(this)

        // Restores purchased on launch by running every past in-app purchase record through
        // handlePurchase; a null or empty history leaves purchased false.
        GlobalScope.launch {
            val params = QueryPurchaseHistoryParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            val purchaseHistoryResult = billingClient.queryPurchaseHistory(params)
            if(purchaseHistoryResult.purchaseHistoryRecordList.isNullOrEmpty()){
                return@launch
            }

            purchaseHistoryResult.purchaseHistoryRecordList!!.forEach {
                // Each history record is rebuilt as a Purchase from its original JSON and
                // signature so handlePurchase can read its state and token.
                val purchase = Purchase(it.originalJson, it.signature)
                handlePurchase(purchase)
            }
        }

        setContent {
            ClipboardCleanerTheme {
                ClipboardContent(activity = this)
            }
        }
    }

    /**
     * With purchased true the clipboard is cleared with no slot spent and no toast; otherwise a
     * slot is spent, or the purchase flow starts when none remain.
     */
    fun updateCounter(){
        if(purchased.value){
            val clipboard: ClipboardManager = this.getSystemService(ClipboardManager::class.java)
            // Clearing repeats until the manager no longer reports a primary clip.
            while(clipboard.hasPrimaryClip()){
                clipboard.clearPrimaryClip()
            }
            return
        }

        if(count.intValue > 0){
            log("Count", count.intValue.toString())

            val clipboard: ClipboardManager = this.getSystemService(ClipboardManager::class.java)
            while(clipboard.hasPrimaryClip()){
                clipboard.clearPrimaryClip()
            }
            count.intValue -= 1
            // Count and today's day are saved together so the next onCreate on the same day
            // resumes from this count.
            sharedPreferences.edit().putInt("count", count.intValue).putInt("day", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).apply()
            showToast("Clipboard has been cleared!")
        }else{
            showToast("You have used all slots for today. Please wait until tomorrow or unlock unlimited slots for only $1.", Toast.LENGTH_LONG)
            // makePurchase suspends on billing calls, so it runs in a coroutine rather than on the
            // calling thread.
            GlobalScope.launch {
                makePurchase(productID)
            }
        }
    }

    /**
     * Posts to the UI thread because it is also called from coroutines started off the main
     * thread.
     */
    private fun showToast(text:CharSequence, duration:Int = Toast.LENGTH_SHORT){
        runOnUiThread{
            Toast.makeText(this, text, duration).show()
        }
    }

    /**
     * Queries details for the single in-app product on the IO dispatcher; an empty or null result
     * shows an error toast and launches nothing.
     */
    private suspend fun makePurchase(productID:String){
        val products = listOf(QueryProductDetailsParams.Product.newBuilder().setProductId(productID).setProductType(BillingClient.ProductType.INAPP).build())
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(products).build()

        val queryProductDetailsResult = withContext(Dispatchers.IO){
            billingClient.queryProductDetails(queryProductDetailsParams)
        }

        if(queryProductDetailsResult.productDetailsList.isNullOrEmpty()){
            showToast("Error: Cannot fetch in-app product.")
        }else{
            // Only the first returned product detail is used, matching the single product
            // requested.
            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(queryProductDetailsResult.productDetailsList!![0])
                    .build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The outcome of this flow arrives later through onPurchasesUpdated.
            billingClient.launchBillingFlow(this, billingFlowParams)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list is ignored, and only the first purchase in the list is handled.
        purchases?.get(0)?.also {
            GlobalScope.launch {
                handlePurchase(it)
            }
        }
    }

    private suspend fun handlePurchase(purchase: Purchase){
        //Purchase retrieved from BillingClient#queryPurchaseHistory or from PurchasesUpdatedListener
        if(purchase.purchaseState != Purchase.PurchaseState.PURCHASED){
            //Purchase is either in Pending or Unspecified state
            return
        }

        // An already acknowledged purchase unlocks immediately without another acknowledge call.
        if(purchase.isAcknowledged){
            purchased.value = true
            return
        }

        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)

        val ackPurchaseResult = withContext(Dispatchers.IO){
            billingClient.acknowledgePurchase(params.build())
        }

        // Unlocks only when acknowledgement returns OK; any other code leaves purchased unchanged.
        if(ackPurchaseResult.responseCode == BillingClient.BillingResponseCode.OK){
            purchased.value = true
        }
    }

    override fun onBillingServiceDisconnected() {

    }

    override fun onBillingSetupFinished(result: BillingResult) {

    }

    override fun onProductDetailsResponse(result: BillingResult, details: MutableList<ProductDetails>) {

    }

    private fun log(msg:String, tag:String = packageName) {
    }
}
