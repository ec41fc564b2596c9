package com.quarivik.warmweather.core

import com.tencent.mm.opensdk.openapi.IWXAPI

object WeChatApiHolder {
    var api: IWXAPI? = null
}
