/*
 * Exchanges ad configuration with a server as JSON. buildRequestBody gathers app, device, country
 * and counter values under short keys held in static strings, and resets the stored show counts
 * once it has read them. postJson sends a body with Apache HttpClient and returns the response
 * text only on HTTP 200. applyConfig parses such a response and writes each settings group into
 * AdConfigPrefs and the strategy table. Several keys (lteFlag, ifBackground, disableTask,
 * installTime) are used both when sending and when parsing, so changing one static string changes
 * both directions.
 */
package com.free.music.audio.player.chlry;

import android.content.Context;
import android.os.Build;

import com.free.music.audio.player.chlry.ads.config.AdConfigPrefs;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.common.util.DeviceUtils;
import com.free.music.audio.player.gg.database.OrmDBHelper;
import com.free.music.audio.player.gg.database.Strat;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigApi {

    /**
     * Request field names written by buildRequestBody. They are mutable statics, so every reader
     * sees any reassignment.
     */
    public static String appPackageName = "apn";
    public static String appVersionCode = "avc";
    public static String appVersionName = "avn";
    public static String channelId = "cid";
    public static String fullCount = "fcount";
    public static String adCount = "acount";
    public static String installTime = "itt";
    public static String installUser = "inur";
    public static String repeatFlag = "repe";
    public static String androidId = "aid";
    public static String country = "country";
    public static String lteFlag = "lte";
    public static String ifBackground = "ifba";
    public static String disableTask = "dtsk";
    public static String deviceModel = "ml";


    public static String nextReview = "nurevie";
    public static String retryLimit = "rlt";

    /**
     * applyConfig reads statusCode and dataKey as the envelope fields of a response.
     */
    public static String messageKey = "msg";
    public static String statusCode = "code";
    public static String dataKey = "data";
    public static String listKey = "lst";
    /**
     * Each feature group uses a flag key plus a start and end key. applyConfig reads each group as
     * three values into a CountConfig.
     */
    public static String letKey = "let";
    public static String rteKey = "rte";
    public static String rstKey = "rst";
    public static String retKey = "ret";

    public static String ifBackgroundAd = "ifbaad";
    public static String fbasKey = "fbas";
    public static String fbaeKey = "fbae";
    public static String inBackgroundKey = "inba";
    public static String nbasKey = "nbas";
    public static String nbaeKey = "nbae";
    public static String dtkstKey = "dtkst";
    public static String dtketKey = "dtket";
    public static String ulkKey = "ulk";
    public static String ulksKey = "ulks";
    public static String ulkeKey = "ulke";
    public static String inunaKey = "inuna";
    public static String inunasKey = "inunas";
    public static String inunaeKey = "inunae";

    public static String intescKey = "intesc";
    public static String intescsKey = "intescs";
    public static String intescKeyEnd = "intesce";

    /**
     * Field names read from each element of the cl array to build one Strat row.
     */
    public static String classKey = "cl";
    public static String adIdKey = "ai";
    public static String position = "po";
    public static String type = "ty";
    public static String party = "pa";
    public static String priority = "pr";

    /**
     * Field names read from each element of the it array. Each element must carry po to be
     * applied.
     */
    public static String itemsKey = "it";
    public static String timeKey = "ti";
    public static String czKey = "cz";

    public static String cactiKey = "cacti";
    public static String cacKey = "cac";
    public static String lgotKey = "lgot";

    public static String snmKey = "snm";


    /**
     * Fills fields in order inside a single try. An exception stops the filling, but the JSON
     * built so far is still returned.
     */
    public static String buildRequestBody(Context context, String repe) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(appPackageName, AppUtils.getPackageName());
            jsonObject.put(appVersionCode, AppUtils.getVersionCode());
            jsonObject.put(appVersionName, AppUtils.getVersionName());
            jsonObject.put(channelId, AppUtils.getChannel());
            jsonObject.put(repeatFlag, repe);

            jsonObject.put(deviceModel, Build.MODEL);

            jsonObject.put(androidId, DeviceUtils.getAndroidId());

            LocationInfo locInfo = new LocationInfo(context);

            jsonObject.put(country, locInfo.getCountry());

            // Show counts 2 and 3 are sent as fcount and acount and then reset. Each body
            // therefore reports the counts since the previous call, and a body that is never
            // posted loses them.
            jsonObject.put(AdConfigApi.fullCount, AdConfigPrefs.getAdShowCount(2));

            jsonObject.put(AdConfigApi.adCount, AdConfigPrefs.getAdShowCount(3));

            AdConfigPrefs.resetAdShowCounts();


            Long initTime = AdConfigPrefs.getInitServerTime(context);

            jsonObject.put(installTime, initTime);
            // A stored server time of 0 means none has been received yet, so the request marks the
            // device as a new install.
            if (initTime == 0) {
                jsonObject.put(installUser, true);
            } else {
                jsonObject.put(installUser, false);
            }
            jsonObject.put(lteFlag, AdConfigPrefs.isUserLockEnabled(context));
            jsonObject.put(ifBackground, AdConfigPrefs.isUserFloatEnabled(context));
            jsonObject.put(disableTask, AdConfigPrefs.isUserShortcutEnabled(context));


        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns null on any status other than 200 or on any exception. The connection manager is
     * shut down in finally, so every call creates and discards its own client.
     */
    public static String postJson(Context context, String url, String jsonString) {
        String result = null;
        HttpPost httpPost = new HttpPost(url);
        StringEntity se = null;
        DefaultHttpClient client = new DefaultHttpClient();

        try {
            se = new StringEntity(jsonString);
            httpPost.setEntity(se);
            HttpResponse httpResponse = client.execute(httpPost);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }


        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Acts only when the text contains the code key and its numeric value is 10000. The data field
     * is read as a string and parsed a second time. Any exception stops processing, so groups
     * after the failing point are not stored.
     */
    public static void applyConfig(Context context, String serverResponse) {
        try {
            if (serverResponse != null && serverResponse.contains(statusCode)) {
                JSONObject jsonObject = new JSONObject(serverResponse);
                if (jsonObject != null) {
                    int code = jsonObject.optInt(statusCode);
                    if (code == 10000) {
                        String data = jsonObject.getString(dataKey);
                        if (data != null) {
                            JSONObject dataObject = new JSONObject(data);

                            if (dataObject != null) {
                                // One CountConfig is reused for every group. reset between groups
                                // keeps values from one group out of the next.
                                CountConfig config = new CountConfig();

                                // The lock group has primary 2 when lte is absent. For example,
                                // data holding only lst=5 is stored as "2,5,0,1,1".
                                config.primary = 2;

                                if (dataObject.has(lteFlag))
                                    config.primary = dataObject.optInt(lteFlag);
                                if (dataObject.has(listKey))
                                    config.secondary = dataObject.optInt(listKey);
                                if (dataObject.has(letKey))
                                    config.tertiary = dataObject.optInt(letKey);

                                AdConfigPrefs.setRemoteLockState(context, config.toConfigString());

                                config.reset();

                                if (dataObject.has(rteKey))
                                    config.primary = dataObject.optInt(rteKey);
                                if (dataObject.has(rstKey))
                                    config.secondary = dataObject.optInt(rstKey);
                                if (dataObject.has(retKey))
                                    config.tertiary = dataObject.optInt(retKey);

                                AdConfigPrefs.setRemoteGpRateState(context, config.toConfigString());


                                config.reset();

                                // The float and shortcut groups also default primary to 2. The
                                // other groups default it to 0 after reset.
                                config.primary = 2;
                                if (dataObject.has(ifBackground))
                                    config.primary = dataObject.optInt(ifBackground);
                                if (dataObject.has(fbasKey))
                                    config.secondary = dataObject.optInt(fbasKey);
                                if (dataObject.has(fbaeKey))
                                    config.tertiary = dataObject.optInt(fbaeKey);

                                AdConfigPrefs.setRemoteFloatState(context, config.toConfigString());


                                config.reset();


                                if (dataObject.has(inBackgroundKey))
                                    config.primary = dataObject.optInt(inBackgroundKey);
                                if (dataObject.has(nbasKey))
                                    config.secondary = dataObject.optInt(nbasKey);
                                if (dataObject.has(nbaeKey))
                                    config.tertiary = dataObject.optInt(nbaeKey);

                                AdConfigPrefs.setRemoteNotifyBarState(context, config.toConfigString());


                                config.reset();


                                config.primary = 2;

                                if (dataObject.has(disableTask))
                                    config.primary = dataObject.optInt(disableTask);
                                if (dataObject.has(dtkstKey))
                                    config.secondary = dataObject.optInt(dtkstKey);
                                if (dataObject.has(dtketKey))
                                    config.tertiary = dataObject.optInt(dtketKey);

                                AdConfigPrefs.setRemoteShortcutState(context, config.toConfigString());


                                config.reset();

                                if (dataObject.has(ulkKey))
                                    config.primary = dataObject.optInt(ulkKey);
                                if (dataObject.has(ulksKey))
                                    config.secondary = dataObject.optInt(ulksKey);
                                if (dataObject.has(ulkeKey))
                                    config.tertiary = dataObject.optInt(ulkeKey);

                                AdConfigPrefs.setRemoteUnlockState(context, config.toConfigString());


                                config.reset();

                                if (dataObject.has(inunaKey))
                                    config.primary = dataObject.optInt(inunaKey);
                                if (dataObject.has(inunasKey))
                                    config.secondary = dataObject.optInt(inunasKey);
                                if (dataObject.has(inunaeKey))
                                    config.tertiary = dataObject.optInt(inunaeKey);

                                AdConfigPrefs.setRemoteApkCleanState(context, config.toConfigString());


                                config.reset();

                                if (dataObject.has(intescKey))
                                    config.primary = dataObject.optInt(intescKey);
                                if (dataObject.has(intescsKey))
                                    config.secondary = dataObject.optInt(intescsKey);
                                if (dataObject.has(intescKeyEnd))
                                    config.tertiary = dataObject.optInt(intescKeyEnd);

                                AdConfigPrefs.setRemoteInterstitialState(context, config.toConfigString());


                                if (dataObject.has(classKey)) {
                                    JSONArray typesArray = dataObject.getJSONArray(classKey);
                                    // Existing strategy rows are deleted only when the array has
                                    // entries, so an empty cl array keeps the old table.
                                    if (typesArray != null && typesArray.length() > 0) {
                                        OrmDBHelper.getHelper().getStratDao().delTabStrat();
                                    }
                                    for (int j = 0; j < typesArray.length(); j++) {
                                        JSONObject classObject = new JSONObject(typesArray.getString(j));
                                        Strat strat = new Strat();
                                        if (classObject.has(adIdKey))
                                            strat.id = classObject.optString(adIdKey);
                                        if (classObject.has(position))
                                            strat.index = classObject.optInt(position);
                                        if (classObject.has(type))
                                            strat.type = classObject.optInt(type);
                                        if (classObject.has(party))
                                            strat.compant = classObject.optInt(party);
                                        if (classObject.has(priority))
                                            strat.level = classObject.optInt(priority);

                                        // The key joins index, compant and type as decimals with
                                        // no separator. For example, index 7, party 1 and type 2
                                        // gives "712", but (1,12,3) and (11,2,3) both give "1123".
                                        strat.key = "" + strat.index + strat.compant + strat.type;

                                        OrmDBHelper.getHelper().getStratDao().insert(strat);
                                    }

                                }

                                if (dataObject.has(itemsKey)) {
                                    JSONArray itemsArray = dataObject.getJSONArray(itemsKey);
                                    for (int i = 0; i < itemsArray.length(); i++) {
                                        JSONObject subObj = new JSONObject(itemsArray.getString(i));

                                        // Each setting is applied only when its value key and po
                                        // are both present in the same element.
                                        if (subObj.has(timeKey) && subObj.has(position))
                                            AdConfigPrefs.setAdRequestInterval(context, subObj.optInt(position), subObj.optInt(timeKey));

                                        // getInt throws on a non-numeric value, which ends the
                                        // whole applyConfig run.
                                        if (subObj.has(czKey) && subObj.has(position))
                                            AdConfigPrefs.setAdClickZone(context, subObj.getInt(position), subObj.getInt(czKey));
                                        if (subObj.has(cactiKey) && subObj.has(position))
                                            AdConfigPrefs.setAdCacheInterval(context, subObj.getInt(position), subObj.getLong(cactiKey));
                                    }
                                }

                                Long initTime = AdConfigPrefs.getInitServerTime(context);

                                // The server install time is stored only while none is stored, so
                                // later responses cannot overwrite it.
                                if (initTime == 0 && dataObject.has(installTime)) {
                                    AdConfigPrefs.setInitServerTime(context, dataObject.optLong(installTime));
                                }
                                if (dataObject.has(cacKey)) {
                                    AdConfigPrefs.setRemoteCacheState(context, dataObject.optInt(cacKey));
                                }
                                if (dataObject.has(lgotKey)) {
                                    AdConfigPrefs.setRemote1002Time(context, dataObject.getLong(lgotKey));
                                }
                                if (dataObject.has(snmKey)) {
                                    AdConfigPrefs.setRemoteSnmCount(context, dataObject.optInt(snmKey));
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
