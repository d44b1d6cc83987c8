/*
 * Looks up mipmap ids by name at run time.
 */
package com.zy.timetoolsgp.util;

import android.content.Context;

public class ResourceUtil {

    /**
     * Resolves a stored name such as "R.mipmap.head_1" to its mipmap id; 0 if there is none.
     */
    public static int getMipmapId(Context context, String name) {
        // Keeps the text after the last dot. When there is no dot, lastIndexOf gives -1 and the
        // whole name is kept.
        String resName = name.substring(name.lastIndexOf('.') + 1);
        return context.getResources().getIdentifier(resName, "mipmap", context.getPackageName());
    }
}
