/*
 * Helpers for distances and map zoom: Distance holds meters and formats them for display, and the
 * static methods turn spans in meters into zoom levels or degrees.
 */
package com.lorvino.mamnadzor;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class Geo {

  public static class Distance {
    private double distance;
    
    public Distance(double x) {
        distance = x;
    }
    
    /**
     * Location.distanceBetween writes the distance in meters into the first array slot.
     */
    public Distance(LatLng a, LatLng b) {
        float[] results = new float[1];
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, results);
        distance = results[0];
    }
    
    public double getDistance() {
        return distance;
    }
    
    @Override
    public String toString() {
        // 1234 m gives round(12.34) / 10 = "1.2 км", and 150400 m gives "150 км". String.format
        // uses the default locale, so the decimal separator can be a comma.
        String ret;
        if (distance < 1000) { // < 1км, отображаем в метрах
            ret = Integer.toString((int)Math.round(distance)) + " м";
        } else if (distance < 100000) { // < 100км, отображаем с десятыми долами
            ret = String.format("%.1f", Math.round(distance / 100.0) / 10.0f) + " км";
        } else { // >= 100км, отображаем целым числом
            ret = String.format("%.0f", (float)(Math.round(distance / 1000.0))) + " км";
        }
        return ret;
    }
    
    public double get() {
        return distance;
    }
  }

  /**
   * Base-2 logarithm of a fixed constant over x, so each doubling of x lowers the result by one.
   */
  public static double getZoomForX(double x) {
    return Math.log(4.003023642389422E07 / x) / Math.log(2.0);
  }

  public static double getZoomForY(double y) {
    return Math.log(2.001511821194711E07 / y) / Math.log(2.0);
  }

  public static double metersToDegrees(double meters) {
    return 8.9932019e-06 * meters;
  }
}
