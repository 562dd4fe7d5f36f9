// Stand-in for Google Play Billing (com.android.billingclient.api with its Kotlin extensions), which no registry here serves.
// It is a phone on which the app was never bought: it owns no purchases and has no product details to give,
// so every purchase answers unpaid. Only tests put purchases in BillingClient.owned.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import org.json.JSONObject

class BillingResult(val responseCode: Int)

interface BillingClientStateListener {
    fun onBillingServiceDisconnected()
    fun onBillingSetupFinished(result: BillingResult)
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?)
}

interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(result: BillingResult, details: MutableList<ProductDetails>)
}

class BillingClient private constructor() {
    object ProductType { const val INAPP = "inapp" }

    object BillingResponseCode {
        const val OK = 0
        const val ERROR = 6
    }

    class Builder {
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = this
        fun build() = BillingClient()
    }

    /**
     * Calls onBillingSetupFinished synchronously with OK before returning, whereas the library
     * connects to the Play service asynchronously and reports later.
     */
    fun startConnection(listener: BillingClientStateListener) =
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))

    /**
     * Always returns ERROR and shows no purchase screen, unlike the library, which opens the Play
     * purchase flow.
     */
    fun launchBillingFlow(activity: Activity, params: Params) = BillingResult(BillingResponseCode.ERROR)

    companion object {
        /** The purchases this phone owns: none, unless a test adds them. */
        val owned = mutableListOf<Purchase>()

        fun newBuilder(context: Context) = Builder()
    }
}

class ProductDetails

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val purchaseState get() = json.optInt("purchaseState")
    val isAcknowledged get() = json.optBoolean("acknowledged")
    val purchaseToken: String get() = json.optString("purchaseToken")

    object PurchaseState { const val PURCHASED = 1 }
}

class PurchaseHistoryResult(val purchaseHistoryRecordList: List<Purchase>?)

class ProductDetailsResult(val productDetailsList: List<ProductDetails>?)

/** One builder stands for the builders of every params class: the stand-in reads only the purchase token. */
class Params {
    internal var token = ""

    fun setProductType(productType: String) = this
    fun setProductList(productList: List<Params>) = this
    fun setProductId(productId: String) = this
    fun setProductDetails(productDetails: ProductDetails) = this
    fun setProductDetailsParamsList(productDetailsParamsList: List<Params>) = this
    fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
    fun build() = this
}

object QueryPurchaseHistoryParams { fun newBuilder() = Params() }

object QueryProductDetailsParams {
    fun newBuilder() = Params()
    object Product { fun newBuilder() = Params() }
}

object BillingFlowParams {
    fun newBuilder() = Params()
    object ProductDetailsParams { fun newBuilder() = Params() }
}

object AcknowledgePurchaseParams { fun newBuilder() = Params() }

/**
 * Ignores params, including the product type, and returns a snapshot of every owned purchase.
 */
suspend fun BillingClient.queryPurchaseHistory(params: Params) = PurchaseHistoryResult(BillingClient.owned.toList())

suspend fun BillingClient.queryProductDetails(params: Params) = ProductDetailsResult(emptyList())

suspend fun BillingClient.acknowledgePurchase(params: Params) = BillingResult(
    if (BillingClient.owned.any { it.purchaseToken == params.token }) BillingClient.BillingResponseCode.OK
    else BillingClient.BillingResponseCode.ERROR
)
