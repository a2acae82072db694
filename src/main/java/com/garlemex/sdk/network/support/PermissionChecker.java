package com.garlemex.sdk.network.support;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.DeezerErrorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A helper used to check permissions.
 */
public final class PermissionChecker {

    /**
     * Context.
     */
    public final Context context;


    /**
     * Default constructor.
     *
     * @param context The context
     */
    public PermissionChecker(final Context context) {
        this.context = context;
    }
    /**
     * Check that the needed permission is present, otherwise throw a
     * {@link DeezerError}.
     *
     * @param permission
     *            the permission needed
     * @throws com.garlemex.sdk.network.request.event.DeezerError
     *             The missing permissions exception
     */
    public final void checkPermission(final String permission)
            throws DeezerError {
        checkPermissions(Collections.singletonList(permission));
    }

    /**
     * Check that the needed permissions are present, otherwise throw a
     * {@link DeezerError}.
     *
     * @param permissions
     *            the list of permissions needed
     * @throws com.garlemex.sdk.network.request.event.DeezerError
     *             The missing permissions exception
     */
    private void checkPermissions(
            final List<String> permissions) throws DeezerError {
        // With a null context no permission is checked and nothing is thrown.
        if (null != this.context) {

            // Every missing permission is collected so that one error lists them all, for example
            // "...missing : android.permission.INTERNET,android.permission.WAKE_LOCK".
            List<String> missingPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (!hasPermission(permission)) {
                    missingPermissions.add(permission);
                }
            }

            if (!missingPermissions.isEmpty()) {
                throw DeezerErrorType.MISSING_PERMISSION
                        .toError("The following permissions are missing : "
                                + TextUtils.join(",", missingPermissions));
            }
        }
    }

    /**
     * Check if the app has this permission.
     *
     * @param permission
     *            the permission to check
     * @return true if permission is present, false otherwise
     */
    private boolean hasPermission(final String permission) {
        boolean result = false;
        if (null != this.context) {
            // During an incoming IPC call this checks the calling process, and otherwise it checks
            // this app.
            result = (this.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }
}
