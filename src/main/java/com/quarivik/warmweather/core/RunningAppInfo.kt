package com.quarivik.warmweather.core

/** A running app and the ids of its processes. */
class RunningAppInfo(val packageName: String, val pids: MutableList<Int> = ArrayList())
