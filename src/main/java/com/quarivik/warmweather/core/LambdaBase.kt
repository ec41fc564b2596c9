package com.quarivik.warmweather.core

typealias LambdaBase = kotlin.jvm.internal.Lambda<Unit>
