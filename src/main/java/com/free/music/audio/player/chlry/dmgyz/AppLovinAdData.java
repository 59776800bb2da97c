/*
 * A plain holder of public String fields with no logic; any field the parser does not set stays
 * null.
 */
package com.free.music.audio.player.chlry.dmgyz;

/**
 * One native ad as parsed by AppLovinNativeAd: its texts, image and video addresses, and the
 * action and tracker URLs.
 */
public class AppLovinAdData {
    public String headline;
    public String mainText;
    public String ctaText;
    public String mainImageUrl;
    public String iconUrl;
    public String videoUrl;
    public String rating;
    public String actionUrl;
    public String impressionUrl;
    public String completionUrl;
}
