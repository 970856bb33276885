/*
 * Callbacks that report granted or denied permissions after a request.
 */
package com.example.qwanapp.core;

import java.util.List;

public interface PermissionListener {
    void onGranted();
    void onGranted(List<String> grantedPermission);
    void onDenied(List<String> deniedPermission);
}
