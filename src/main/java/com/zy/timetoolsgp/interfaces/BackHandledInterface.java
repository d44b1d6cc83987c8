/*
 * Callback letting a fragment register itself as the selected one.
 */
package com.zy.timetoolsgp.interfaces;

import com.zy.timetoolsgp.fragments.BackHandledFragment;

public interface BackHandledInterface {
    void setSelectedFragment(BackHandledFragment selectedFragment);
}
