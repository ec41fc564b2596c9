package com.quarivik.warmweather.cn

// Foundation types that cn files use without an import.
typealias BaseActivity = com.quarivik.warmweather.core.BaseActivity
typealias ErrorPolicy = com.quarivik.warmweather.core.ErrorPolicy
typealias ShareConfig = com.quarivik.warmweather.core.ShareConfig
