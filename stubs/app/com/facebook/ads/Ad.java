package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad type (the ad service is not rebuilt here): the ad
 * objects pass themselves to their listeners as an Ad.
 */
public interface Ad {
}
