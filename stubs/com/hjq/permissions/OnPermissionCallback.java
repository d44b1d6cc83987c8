// Stand-in for the unserved XXPermissions library: only the members this app calls.
package com.hjq.permissions;

import java.util.List;

/**
 * Result of {@link XXPermissions#request}: exactly one of the two methods is called, once, so a
 * caller that carries on the same way in both is not run twice.
 */
public interface OnPermissionCallback {

    /** Every requested permission is granted ({@code all} is then true). */
    void onGranted(List<String> permissions, boolean all);

    /**
     * At least one requested permission is refused; {@code permissions} lists the refused ones and
     * {@code never} is true when one of them can no longer be asked for ("don't ask again").
     */
    void onDenied(List<String> permissions, boolean never);
}
