// Stand-in for the maker's permission library (com.oh.permission.acquire); not the real library.
package com.oh.permission.acquire;

/** Acquires a permission; a Checker tells whether it is granted. */
public class PermissionService {
    public interface Checker {
        boolean check();
    }
}
