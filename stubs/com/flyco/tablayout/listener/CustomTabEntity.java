// Stand-in for the unserved FlycoTabLayout library: only the members this app calls.
package com.flyco.tablayout.listener;

/** One tab: its title and its icons (drawable resource ids) when selected and unselected. */
public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
