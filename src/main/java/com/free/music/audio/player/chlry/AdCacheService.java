/*
 * Keeps one AdsManager per integer ad position in a static SparseArray. Each manager is built
 * lazily by createManager from the strategies chosen by loadStrats, and each position also gets
 * its own AdFrequencyLimiter. onCreate builds managers for a fixed set of positions up front. The
 * boolean showAd overloads all lead to the five-argument version, which asks the limiter, binds
 * loaded ads into the caller's containers through bindAds and, after a successful bind, puts a
 * freshly built manager in that position's slot. Both maps are static, so every caller shares them
 * for the life of the process.
 */
package com.free.music.audio.player.chlry;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.ads.config.AdFrequencyLimiter;
import com.free.music.audio.player.chlry.dmgyz.AdLoader;
import com.free.music.audio.player.chlry.dmgyz.AdStratLoader;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.gg.database.Strat;

import java.util.ArrayList;

public class AdCacheService extends Service {

    /**
     * Keyed by position. showAd replaces an entry after a successful bind, so a manager reference
     * taken earlier may no longer be the cached one.
     */
    private static SparseArray<AdsManager> managers = new SparseArray<>();
    /**
     * An entry is created by the first showAd call for a position and is never removed.
     */
    private static SparseArray<AdFrequencyLimiter> limiters = new SparseArray<>();


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Exceptions are swallowed per position, so one position that fails to build does not stop
        // the others from being prepared.
        int[] places = {4, 8, 7, 1, 50, 61, 62, 63, 51, 52, 53, 54, 2, 3};
        for (int place : places) {
            try {
                createManager(place);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the cached manager, or builds, sorts, restarts and caches a new one when the
     * position has none.
     */
    public static AdsManager getManager(int position) {
        return createManager(position);
    }



    public static void showAd(int position, ViewGroup container) {
        showAd(position, new ViewGroup[]{container});
    }

    /**
     * Only makes sure a manager exists for the position; the containers are not touched and
     * nothing is bound here.
     */
    public static void showAd(int position, ViewGroup[] containers) {
        getManager(position);
    }


    /**
     * Passes ready as true, so if nothing can be bound now, a bind is retried once the manager
     * reports it is ready.
     */
    public static boolean showAd(int position, ViewGroup[] containers, AdsManager.AdEndListener endListener) {
        return showAd(position, containers, true, endListener);
    }

    public static boolean showAd(int position, ViewGroup[] containers, boolean ready, AdsManager.AdEndListener endListener) {
        return showAd(position, containers, ready, endListener, null);
    }

    /**
     * Returns true only when the limiter allows a show and at least one ad is bound right now. For
     * example, if the limiter allows a show and the manager holds one ad, that ad is bound and the
     * slot gets a new manager, so the result is true. If the limiter allows a show and nothing is
     * loaded yet, loading starts, the result is false, and a ready listener is registered to bind
     * later.
     */
    public static boolean showAd(int position, final ViewGroup[] containers, final boolean ready, final AdsManager.AdEndListener endListener, final AdsManager.AdClickListener clickListener) {
        boolean active;
        AdFrequencyLimiter limiter = limiters.get(position);
        if (limiter == null) {
            limiter = new AdFrequencyLimiter(MainApplacation.appContext, position);
            limiters.put(position, limiter);
        }
        final AdsManager manager = getManager(position);
        // This branch runs when the limiter allows an ad to be shown at this position.
        if (limiter.shouldShow(false)) {
            active = bindAds(manager, containers, true, clickListener);
            if (active) {
                // The shown ads are used up, so a fresh manager takes their place
                ArrayList<Strat> strats = loadStrats(position);
                boolean enableSort = AdStrategy.isEnabled(position);
                AdsManager newManager = new AdsManager.Builder(MainApplacation.appContext, position).build();
                newManager.resortAds(strats, enableSort);
                newManager.restart();
                managers.remove(position);
                managers.put(position, newManager);
            }
            // No replacement happened on this path, so the captured manager is still the cached
            // one when its ready callback fires.
            if (ready && !active) {
                manager.setReadyListener(new AdsManager.AdReadyListener() {
                    @Override
                    public void onReady() {
                        // The listener clears itself first, so the deferred bind runs at most once
                        // per registration.
                        manager.setReadyListener(null);
                        bindAds(manager, containers, true, clickListener);
                    }
                });
            }
        } else {
            // When the limiter declines, every limiter type except 4 still binds now and again on
            // ready, but the method reports false and the manager is never replaced.
            if (limiter.getType() != 4) {
                bindAds(manager, containers, true, clickListener);
                manager.setReadyListener(new AdsManager.AdReadyListener() {
                    @Override
                    public void onReady() {
                        manager.setReadyListener(null);
                        bindAds(manager, containers, true, clickListener);
                    }
                });
            }
            active = false;
        }
        // The end listener goes on the manager fetched at the start. After a successful bind, that
        // manager is no longer in the map.
        manager.setEndListener(endListener);
        return active;
    }

    /**
     * Counts the ads held from index 0 up to the first null. With none held and no load running,
     * it starts loading and returns false. Otherwise it wraps the click listener and shows ad j in
     * containers[j], so containers needs at least as many entries as there are ads.
     */
    public static boolean bindAds(AdsManager manager, ViewGroup[] containers, boolean reload, final AdsManager.AdClickListener clickListener) {
        boolean active = true;
        if (manager != null) {
            int total = 0;
            // Counting stops at the first null, so ads stored after a gap are never shown.
            for (int n = 0; manager.getAd(n) != null; n++) {
                total++;
            }
            // With no ads but a load already running, the else branch still runs with adTotal 0.
            // The loop does nothing, so the result is false, but the click listener is replaced
            // anyway.
            if (total == 0 && !manager.isLoading()) {
                manager.startLoading();
                active = false;
            } else {
                final int adTotal = total;
                // Passes the click on only once every held ad has reported one
                manager.setClickListener(new AdsManager.AdClickListener() {
                    // With adTotal 2, the first click is swallowed and the second is forwarded.
                    // Every later click is forwarded too, because the check is >=.
                    int clickCount = 0;
                    @Override
                    public void onClick() {
                        clickCount++;
                        if (clickCount >= adTotal) {
                            if (clickListener != null) {
                                clickListener.onClick();
                            }
                        }
                    }
                });
                boolean bound = false;
                for (int j = 0; j < total; j++) {
                    AdLoader ad = manager.getAd(j);
                    if (ad != null) {
                        // A null container makes the ad show without a view and returns true at
                        // once, skipping any later ads.
                        if (containers[j] == null) {
                            ad.show(null);
                            return active;
                        }
                        // The first object from getAds is treated as the identity of the content
                        // the ad shows.
                        Object nativeAd = ad.getAds().get(0);

                        Object tag = containers[j].getTag(R.integer.ad_view_tag);
                        // The tag check stops the same ad from being shown again in a container
                        // that already displays it. It matches either the same reference or an
                        // equal object.
                        if (tag == null || (tag != nativeAd && !tag.equals(nativeAd))) {
                            containers[j].setTag(R.integer.ad_view_tag, nativeAd);
                            ad.show(containers[j]);
                        }
                        // The container counts as bound even when it was skipped because it
                        // already shows this ad.
                        bound = true;
                    }
                }
                active = bound;
            }
        } else {
            active = false;
        }
        return active;
    }

    /**
     * If no manager exists for the position, one is built first, which also starts it loading.
     */
    public static void clearListeners(int position) {
        AdsManager manager = getManager(position);
        manager.setReadyListener(null);
        manager.setEndListener(null);
    }

    public static boolean tryShowAd(int position, ViewGroup container) {
        return tryShowAd(position, new ViewGroup[]{container});
    }

    /**
     * Uses ready as true and no click listener.
     */
    public static boolean tryShowAd(int position, ViewGroup[] containers) {
        return showAd(position, containers, null);
    }


    /**
     * Synchronized on the class, so concurrent first requests for a position build only one
     * manager. A manager that is already cached is returned unchanged.
     */
    private static synchronized AdsManager createManager(int position) {
        AdsManager manager = managers.get(position);
        ArrayList<Strat> strats = loadStrats(position);
        boolean enableSort = AdStrategy.isEnabled(position);

        if (manager == null) {
            Log.e("UmReport", "new at: " + position);
            manager = new AdsManager.Builder(MainApplacation.appContext, position).build();
            manager.resortAds(strats, enableSort);
            Log.e("UmReport", "--: " + manager.getActiveCount());
            manager.restart();
            managers.put(position, manager);
        }
        return manager;
    }


    /**
     * Positions 4 and 8 take the alternative strategy list, the interstitial slot (7 per
     * AdStrategy) takes the short list, and all others take the regular list.
     */
    private static ArrayList<Strat> loadStrats(int position) {
        if (position == 4 || position == 8)
            return AdStratLoader.getAltStrats(position);
        if (AdStrategy.isInterstitialSlot(position))
            return AdStratLoader.getShortStrats(position);
        return AdStratLoader.getStrats(position);
    }

}
