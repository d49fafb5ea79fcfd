/*
 * Holds what a subscription banner should show: whether a buy button is offered, which kind of
 * banner applies and how many days remain before expiry. Instances come from explicit values, from
 * a no-argument default of no button, no banner and 0 days, or from a JSON object whose numeric
 * codes are converted here.
 */
package com.brilazo.app.mvvm.model.data

import org.json.JSONException
import org.json.JSONObject

class SubscriptionBannerState {
    val buyButtonAvailable: Boolean
    val bannerType: BannerTypes
    /** Null when the JSON has no days_til_expiry value */
    val daysUntilExpired: Int?

    constructor(buyButtonAvailable: Boolean, bannerType: BannerTypes, daysUntilExpired: Int?) {
        this.buyButtonAvailable = buyButtonAvailable
        this.bannerType = bannerType
        this.daysUntilExpired = daysUntilExpired
    }

    constructor() {
        buyButtonAvailable = false
        bannerType = BannerTypes.NONE
        daysUntilExpired = 0
    }

    @Throws(JSONException::class)
    constructor(bannerStateJson: JSONObject) {
        // Only exactly 1 counts as available, so 0 or 2 both give false; getInt throws
        // JSONException when a key is absent or not numeric.
        buyButtonAvailable = bannerStateJson.getInt("buy_button_state") == 1
        bannerType = BannerTypes.getStateById(bannerStateJson.getInt("banner_state"))

        // Both checks are needed because getInt on a JSON null throws. For example,
        // {"buy_button_state":1,"banner_state":2} gives true, SUBSCRIPTION_EXPIRED and null.
        if (bannerStateJson.has("days_til_expiry") && !bannerStateJson.isNull("days_til_expiry")) {
            daysUntilExpired = bannerStateJson.getInt("days_til_expiry")
        } else {
            daysUntilExpired = null
        }
    }

    enum class BannerTypes {
        NONE,
        SUBSCRIPTION_EXPIRING_SOON,
        SUBSCRIPTION_EXPIRED;

        companion object {
            /**
             * Unknown ids such as 7 map to NONE, the same as 0, so unexpected values never throw.
             */
            fun getStateById(id: Int): BannerTypes {
                return when (id) {
                    0 -> BannerTypes.NONE
                    1 -> BannerTypes.SUBSCRIPTION_EXPIRING_SOON
                    2 -> BannerTypes.SUBSCRIPTION_EXPIRED
                    else -> BannerTypes.NONE
                }
            }
        }
    }
}
