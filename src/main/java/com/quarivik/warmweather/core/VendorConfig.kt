package com.quarivik.warmweather.core

/** The adapters' vendor config is the ad library's. */
typealias VendorConfig = com.oh.ad.core.base.VendorConfig
