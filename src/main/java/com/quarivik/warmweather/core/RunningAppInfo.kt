package com.quarivik.warmweather.core

/** A running app. */
class RunningAppInfo(val packageName: String)
