/*
 * Supplies the ordered Strat lists that AdsManager.resortAds turns into loader groups, plus two
 * density conversions. Each get method reads the Strat rows for a placement from the database and,
 * when the read fails or finds none, builds a fixed default list instead; the three methods differ
 * only in that default. List order is the order in which the loaders are tried.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.content.res.Resources;

import com.free.music.audio.player.gg.database.OrmDBHelper;
import com.free.music.audio.player.gg.database.Strat;

import java.util.ArrayList;

public class AdStratLoader {

    public static int pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds halves up for non-negative values: 5px at density
        // 2.0 gives 2.5 + 0.5 = 3.0, so 3.
        return (int) (px / density + 0.5F);
    }

    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5px; a negative result is cut toward zero
        // by the cast instead of rounded.
        return (int) (dp * density + 0.5F);
    }

    public static ArrayList<Strat> getStrats(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        // A null list means the query threw, an empty one means the placement has no rows; both
        // fall back to five entries whose last argument is 3, in compat order 8, 2, 12, 9, 3.
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<Strat>();
            strats.add(new Strat(placement, 8, 3));
            strats.add(new Strat(placement, 2, 3));
            strats.add(new Strat(placement, 12, 3));
            strats.add(new Strat(placement, 9, 3));
            strats.add(new Strat(placement, 3, 3));
        }
        return strats;
    }

    public static ArrayList<Strat> getShortStrats(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        // Same fallback as getStrats but cut to the first three entries, 8, 2 and 12.
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<Strat>();
            strats.add(new Strat(placement, 8, 3));
            strats.add(new Strat(placement, 2, 3));
            strats.add(new Strat(placement, 12, 3));
        }
        return strats;
    }

    public static ArrayList<Strat> getAltStrats(int placement) {
        ArrayList<Strat> strats = queryStrats(placement);
        // Same fallback as getStrats but with 4 as the last argument of every entry.
        if (strats == null || strats.size() <= 0) {
            strats = new ArrayList<Strat>();
            strats.add(new Strat(placement, 8, 4));
            strats.add(new Strat(placement, 2, 4));
            strats.add(new Strat(placement, 12, 4));
            strats.add(new Strat(placement, 9, 4));
            strats.add(new Strat(placement, 3, 4));
        }
        return strats;
    }

    private static ArrayList<Strat> queryStrats(int placement) {
        ArrayList<Strat> strats = null;

        try {
            strats = OrmDBHelper.getHelper().getStratDao().getStrat(placement);
        } catch (Exception e) {
            // The exception is printed and swallowed, so callers see null and use their defaults.
            e.printStackTrace();
        }

        return strats;
    }

}
