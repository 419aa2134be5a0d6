/*
 * Each vote carries a fixed permitted flag, so callers can test isPermitted instead of comparing
 * against SUCCESS.
 */
package com.fr.privilege.filter.core;

/**
 * The outcome of a privilege check: SUCCESS lets the request through, the errors do not.
 */
public enum PrivilegeVoteImpls {
    SUCCESS(true), MP_AUTH_ERROR(false), MP_ROLE_ERROR(false);

    private boolean permitted;

    PrivilegeVoteImpls(boolean permitted) {
        this.permitted = permitted;
    }

    public boolean isPermitted() {
        return permitted;
    }
}
