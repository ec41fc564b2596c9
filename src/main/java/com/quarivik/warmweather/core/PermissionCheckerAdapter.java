/*
 * Answers PermissionService's checker query with PermissionUtils.isGranted(); check does not
 * consult the stored service.
 */
package com.quarivik.warmweather.core;

import com.oh.permission.acquire.PermissionService;

public class PermissionCheckerAdapter implements PermissionService.Checker {

    public final PermissionService service;

    public PermissionCheckerAdapter(PermissionService service) {
        this.service = service;
    }

    @Override
    public boolean check() {
        return PermissionUtils.isGranted();
    }
}
