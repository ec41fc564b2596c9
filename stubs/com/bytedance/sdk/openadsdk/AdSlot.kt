// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk); not the real SDK.
package com.bytedance.sdk.openadsdk

/** An ad request as the Builder set it. */
class AdSlot {
    var codeId = ""
    var supportDeepLink = false
    var adCount = 1
    var expressWidth = 0f
    var expressHeight = 0f
    var imageWidth = 0
    var imageHeight = 0
    var rewardName = ""
    var rewardAmount = 0
    var orientation = TTAdConstant.VERTICAL

    class Builder {
        private val slot = AdSlot()
        fun setCodeId(codeId: String) = apply { slot.codeId = codeId }
        fun setSupportDeepLink(support: Boolean) = apply { slot.supportDeepLink = support }
        /**
         * adCount is kept as given with no range check here, while the Pangle SDK takes 1 to 3 ads
         * per request.
         */
        fun setAdCount(count: Int) = apply { slot.adCount = count }
        fun setExpressViewAcceptedSize(width: Float, height: Float) = apply { slot.expressWidth = width; slot.expressHeight = height }
        fun setImageAcceptedSize(width: Int, height: Int) = apply { slot.imageWidth = width; slot.imageHeight = height }
        fun setRewardName(name: String) = apply { slot.rewardName = name }
        fun setRewardAmount(amount: Int) = apply { slot.rewardAmount = amount }
        fun setOrientation(orientation: Int) = apply { slot.orientation = orientation }
        fun build() = slot
    }
}
