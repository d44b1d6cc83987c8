/*
 * Callbacks reporting a permission result with its request code, and a chosen picture's path.
 */
package com.zy.timetoolsgp.interfaces;

public interface BaseActivityActionCall {
    void hadGetPermission(boolean isGranted, int permissionRequestCode);

    void hadChoiceSystemPic(String picPathString);
}
