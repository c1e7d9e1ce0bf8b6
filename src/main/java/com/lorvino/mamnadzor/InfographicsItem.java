/*
 * Describes an infographic with a title, an icon and image URLs at several widths.
 */
package com.lorvino.mamnadzor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class InfographicsItem {
    String title;
    NamedResource icon;
    ArrayList<ResolutionUrl> urls;
    
    /**
     * Sorts urls widest first in place, then keeps the narrowest one at least as wide as
     * requested. With widths 1920, 1080 and 640, a request of 800 gives 1080 and 2000 gives the
     * 1920 default. An empty list throws.
     */
    public String getBestUrl(int width) {
        Collections.sort( urls, new Comparator<ResolutionUrl>() {
            @Override
            public int compare(ResolutionUrl lhs, ResolutionUrl rhs) {
                return rhs.width - lhs.width;
            }});
        String ret = urls.get(0).url; //default
        for (ResolutionUrl ru : urls) {
            if (width <= ru.width) {
                ret = ru.url;
            }
        }
        return ret;
    }
}
