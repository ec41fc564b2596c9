package com.quarivik.warmweather.cn

typealias UpdateCallback = com.quarivik.warmweather.core.UpdateChecker
