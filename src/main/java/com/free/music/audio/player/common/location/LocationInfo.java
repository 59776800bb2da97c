/*
 * Works the country out again on each getCountry call by reading and parsing the stored JSON. A
 * reply stored later is therefore picked up without making a new instance.
 */
package com.free.music.audio.player.common.location;

import android.content.Context;

import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.common.util.Constants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The user's country: the one in the location reply that LocationSync stores in "config" /
 * "location_info", or the default locale's country until such a reply is stored.
 */
public class LocationInfo {

    private Context context;

    public LocationInfo(Context context) {
        this.context = context;
    }

    public String getCountry() {
        String info = (String) AppUtils.getPref(context, "config", "location_info", String.class, "");
        if (!Constants.isEmptyText(info)) {
            try {
                // optString gives "" for a missing key. That case, an empty country, or JSON that
                // does not parse all fall through to the locale's country.
                String country = new JSONObject(info).optString("country");
                if (!Constants.isEmptyText(country)) {
                    return country;
                }
            } catch (Exception e) {
            }
        }
        return Locale.getDefault().getCountry();
    }
}
