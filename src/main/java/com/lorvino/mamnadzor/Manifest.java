package com.lorvino.mamnadzor;

/**
 * Permission name constant for the maps receive permission.
 */
public final class Manifest { 
    public static final class permission { 
        //Пользовательское разрешение, позволящее открывать Google Maps.
        public static final java.lang.String MAPS_RECEIVE="com.lorvino.mamnadzor.permission.MAPS_RECEIVE"; 
    }
}
