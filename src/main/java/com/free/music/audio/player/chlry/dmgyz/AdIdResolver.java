/*
 * Looks up a built-in ad id for a Strat that carries none: getAdId picks a table by strat.compant,
 * and that table picks the id by strat.index. Compant codes 2, 8 and 12 use the three Facebook
 * tables, and 3 and 9 use the two AdMob tables; every other code gives null. Each table covers the
 * same index set, 2, 3, 4, 7, 8, 50 to 54 and 61 to 63, and an index outside it also gives null.
 * AdFactory.createAd calls this only when strat.id is null or empty.
 */
package com.free.music.audio.player.chlry.dmgyz;

import com.free.music.audio.player.gg.database.Strat;

public class AdIdResolver {

    /**
     * Only compant and index are read; strat.type plays no part, so banner, native and
     * interstitial loaders of one compant share the same table.
     */
    public static String getAdId(Strat strat) {
        String id = null;
        // Example: compant 9 with index 8 goes to getAdmobIdType9 and returns its index 8 entry;
        // compant 11, the code PrimaryAd and SecondaryAd report, has no case and returns null.
        switch (strat.compant) {
            case 2:
                id = getFacebookIdType2(strat);
                break;
            case 8:
                id = getFacebookIdType8(strat);
                break;
            case 12:
                id = getFacebookIdType12(strat);
                break;
            case 3:
                id = getAdmobIdType3(strat);
                break;
            case 9:
                id = getAdmobIdType9(strat);
                break;
        }
        // A null result reaches the loader constructor as is; nothing here substitutes a fallback.
        return id;

    }

    /**
     * Facebook table for compant 2. Example: a Strat with compant 2 and index 62 falls to the case
     * that returns the same id as index 53.
     */
    private static String getFacebookIdType2(Strat strat) {
        String id = null;
        switch (strat.index) {
            case 2:
                id = "YOUR_FB_PLACEMENT_ID_2_2";
                break;
            case 3:
                id = "YOUR_FB_PLACEMENT_ID_2_3";
                break;
            case 4:
                id = "YOUR_FB_PLACEMENT_ID_2_4";
                break;
            case 7:
                id = "YOUR_FB_PLACEMENT_ID_2_7";
                break;
            case 8:
                id = "YOUR_FB_PLACEMENT_ID_2_8";
                break;
            case 50:
                id = "YOUR_FB_PLACEMENT_ID_2_50";
                break;
            case 51:
                id = "YOUR_FB_PLACEMENT_ID_2_51";
                break;
            case 52:
                id = "YOUR_FB_PLACEMENT_ID_2_52";
                break;
            case 53:
                id = "YOUR_FB_PLACEMENT_ID_2_53";
                break;
            case 54:
                id = "YOUR_FB_PLACEMENT_ID_2_54";
                break;
            // 61-63 reuse the ids of 54-52
            case 61:
                id = "YOUR_FB_PLACEMENT_ID_2_54";
                break;
            case 62:
                id = "YOUR_FB_PLACEMENT_ID_2_53";
                break;
            case 63:
                id = "YOUR_FB_PLACEMENT_ID_2_52";
                break;
        }
        // The return is the last assignment, so an index with no case keeps the initial null.
        return id;
    }

    /**
     * Compant 8 table, built like the compant 2 one with the same index cases and the same
     * mirrored reuse, so index 61 returns the id of index 54.
     */
    private static String getFacebookIdType8(Strat strat) {
        String id = null;
        switch (strat.index) {
            case 2:
                id = "YOUR_FB_PLACEMENT_ID_8_2";
                break;
            case 3:
                id = "YOUR_FB_PLACEMENT_ID_8_3";
                break;
            case 4:
                id = "YOUR_FB_PLACEMENT_ID_8_4";
                break;
            case 7:
                id = "YOUR_FB_PLACEMENT_ID_8_7";
                break;
            case 8:
                id = "YOUR_FB_PLACEMENT_ID_8_8";
                break;
            case 50:
                id = "YOUR_FB_PLACEMENT_ID_8_50";
                break;
            case 51:
                id = "YOUR_FB_PLACEMENT_ID_8_51";
                break;
            case 52:
                id = "YOUR_FB_PLACEMENT_ID_8_52";
                break;
            case 53:
                id = "YOUR_FB_PLACEMENT_ID_8_53";
                break;
            case 54:
                id = "YOUR_FB_PLACEMENT_ID_8_54";
                break;
            // 61-63 reuse the ids of 54-52
            case 61:
                id = "YOUR_FB_PLACEMENT_ID_8_54";
                break;
            case 62:
                id = "YOUR_FB_PLACEMENT_ID_8_53";
                break;
            case 63:
                id = "YOUR_FB_PLACEMENT_ID_8_52";
                break;
        }
        return id;
    }

    /**
     * Compant 12 table with the same index cases as the other Facebook tables; an index such as 5
     * or 60 matches no case and the method returns null.
     */
    private static String getFacebookIdType12(Strat strat) {
        String id = null;
        switch (strat.index) {
            case 2:
                id = "YOUR_FB_PLACEMENT_ID_12_2";
                break;
            case 3:
                id = "YOUR_FB_PLACEMENT_ID_12_3";
                break;
            case 4:
                id = "YOUR_FB_PLACEMENT_ID_12_4";
                break;
            case 7:
                id = "YOUR_FB_PLACEMENT_ID_12_7";
                break;
            case 8:
                id = "YOUR_FB_PLACEMENT_ID_12_8";
                break;
            case 50:
                id = "YOUR_FB_PLACEMENT_ID_12_50";
                break;
            case 51:
                id = "YOUR_FB_PLACEMENT_ID_12_51";
                break;
            case 52:
                id = "YOUR_FB_PLACEMENT_ID_12_52";
                break;
            case 53:
                id = "YOUR_FB_PLACEMENT_ID_12_53";
                break;
            case 54:
                id = "YOUR_FB_PLACEMENT_ID_12_54";
                break;
            // 61-63 reuse the ids of 54-52
            case 61:
                id = "YOUR_FB_PLACEMENT_ID_12_54";
                break;
            case 62:
                id = "YOUR_FB_PLACEMENT_ID_12_53";
                break;
            case 63:
                id = "YOUR_FB_PLACEMENT_ID_12_52";
                break;
        }
        return id;
    }

    /**
     * AdMob table for compant 9 with the same index cases as the Facebook tables; the 61 to 63
     * cases likewise mirror 54 to 52, so index 63 returns the id of index 52.
     */
    private static String getAdmobIdType9(Strat strat) {
        String id = null;
        switch (strat.index) {
            case 2:
                id = "YOUR_ADMOB_UNIT_ID_9_2";
                break;
            case 3:
                id = "YOUR_ADMOB_UNIT_ID_9_3";
                break;
            case 4:
                id = "YOUR_ADMOB_UNIT_ID_9_4";
                break;
            case 7:
                id = "";
                break;
            case 8:
                id = "YOUR_ADMOB_UNIT_ID_9_8";
                break;
            case 50:
                id = "YOUR_ADMOB_UNIT_ID_9_50";
                break;
            case 51:
                id = "YOUR_ADMOB_UNIT_ID_9_51";
                break;
            case 52:
                id = "YOUR_ADMOB_UNIT_ID_9_52";
                break;
            case 53:
                id = "YOUR_ADMOB_UNIT_ID_9_53";
                break;
            case 54:
                id = "YOUR_ADMOB_UNIT_ID_9_54";
                break;
            // 61-63 reuse the ids of 54-52
            case 61:
                id = "YOUR_ADMOB_UNIT_ID_9_54";
                break;
            case 62:
                id = "YOUR_ADMOB_UNIT_ID_9_53";
                break;
            case 63:
                id = "YOUR_ADMOB_UNIT_ID_9_52";
                break;
        }
        return id;
    }

    /**
     * Compant 3 table; it covers exactly the index values the compant 9 table covers, so a
     * placement index found in one is found in the other.
     */
    private static String getAdmobIdType3(Strat strat) {
        String id = null;
        switch (strat.index) {
            case 2:
                id = "YOUR_ADMOB_UNIT_ID_3_2";
                break;
            case 3:
                id = "YOUR_ADMOB_UNIT_ID_3_3";
                break;
            case 4:
                id = "YOUR_ADMOB_UNIT_ID_3_4";
                break;
            case 7:
                id = "";
                break;
            case 8:
                id = "YOUR_ADMOB_UNIT_ID_3_8";
                break;
            case 50:
                id = "YOUR_ADMOB_UNIT_ID_3_50";
                break;
            case 51:
                id = "YOUR_ADMOB_UNIT_ID_3_51";
                break;
            case 52:
                id = "YOUR_ADMOB_UNIT_ID_3_52";
                break;
            case 53:
                id = "YOUR_ADMOB_UNIT_ID_3_53";
                break;
            case 54:
                id = "YOUR_ADMOB_UNIT_ID_3_54";
                break;
            // 61-63 reuse the ids of 54-52
            case 61:
                id = "YOUR_ADMOB_UNIT_ID_3_54";
                break;
            case 62:
                id = "YOUR_ADMOB_UNIT_ID_3_53";
                break;
            case 63:
                id = "YOUR_ADMOB_UNIT_ID_3_52";
                break;
        }
        return id;
    }
}
