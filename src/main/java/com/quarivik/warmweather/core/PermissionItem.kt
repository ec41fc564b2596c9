/*
 * Holds one permission row's type, level, texts, status and event name, all mutable.
 */
package com.quarivik.warmweather.core

class PermissionItem(
    var type: PermissionHelper.PermissionType,
    var level: Int,
    var title: String,
    var description: String,
    var status: PermissionHelper.Status,
    var eventName: String
)
