/*
 * Supplies a text-only tab for the tab layout's CustomTabEntity: the given title, and 0 for both
 * the selected and unselected icon resources.
 */
package com.zy.timetoolsgp.views;

import com.flyco.tablayout.listener.CustomTabEntity;

public class TabEntity implements CustomTabEntity {
    String mTitle ;

    public TabEntity (String string){
        mTitle=string;
    }

    @Override
    public String getTabTitle () {
        return mTitle;
    }

    @Override
    public int getTabSelectedIcon () {
        return 0;
    }

    @Override
    public int getTabUnselectedIcon () {
        return 0;
    }
}
