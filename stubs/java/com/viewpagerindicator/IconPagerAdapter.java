// Replacement for ViewPagerIndicator's IconPagerAdapter (not served): a pager adapter with an icon
// for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
