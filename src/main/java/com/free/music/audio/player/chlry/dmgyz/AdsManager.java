/*
 * Runs a waterfall of ad loaders for one placement: loaders sit in ordered groups, and each group
 * is loaded in full before the next is tried. loadTask starts every loader of the group at
 * groupIndex; each load result calls advanceGroup, which reports readiness once the current group
 * holds a loaded ad, or posts loadTask again once every loader in it has finished without one.
 * Loading and notifications are posted to a main-looper Handler. Build with Builder or regroup
 * with resortAds, then call startLoading; restart reloads from the first group, and destroy ends
 * the manager.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.free.music.audio.player.chlry.ads.config.AdLogger;
import com.free.music.audio.player.gg.database.Strat;

import java.util.ArrayList;

public class AdsManager {

    private static final String TAG = AdsManager.class.getSimpleName();

    private Handler handler;
    private boolean loading;
    private boolean destroyed;
    private AdShowListener showListener;
    private AdEndListener endListener;
    private AdReadyListener readyListener;
    private AdClickListener clickListener;
    /**
     * Counts loaders attached by Builder.addAd or created by resortAds, minus those resortAds
     * drops for lacking a valid id; it is only read back through getActiveCount.
     */
    private int activeCount = 0;
    private int placement;
    private ArrayList<Strat> strats;
    /**
     * Outer order is the waterfall order; all loaders of one inner list are started together.
     */
    private ArrayList<ArrayList<AdLoader>> groups;
    /**
     * Index of the next group loadTask will start, so the group being loaded is groupIndex - 1, as
     * currentGroup and advanceGroup read it.
     */
    private int groupIndex = 0;
    protected Context context;

    private Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Fails both after destroy, when groups is null, and once every group has been used;
            // either way the waterfall ends with loading false.
            if (AdsManager.this.groups != null && AdsManager.this.groups.size() > groupIndex) {
                ArrayList<AdLoader> group = AdsManager.this.groups.get(groupIndex++);
                if (group != null && group.size() > 0) {
                    for (final AdLoader ad : group) {
                        Log.e(TAG, "" + ad.getClass().getSimpleName());
                        ad.load(placement, new AdEventListener() {
                            @Override
                            public void onAdLoaded() {
                                // loadState is set before advanceGroup so its finished and loaded
                                // counts include this result.
                                ad.loadState = 1;
                                AdLogger.logLoad(placement, ad.getAdType(), ad.getDisplayType());
                                advanceGroup();
                            }

                            @Override
                            public void onAdFailed(String reason) {
                                ad.loadState = 2;
                                AdLogger.logLoadError(placement, ad.getAdType(), ad.getDisplayType(), reason);
                                advanceGroup();
                            }

                            @Override
                            public void onAdClicked() {
                                notifyShow();
                                AdLogger.logClick(placement, ad.getAdType(), ad.getDisplayType());
                            }

                            @Override
                            public void onAdShown() {
                                notifyClick();
                                AdLogger.logShow(placement, ad.getAdType(), ad.getDisplayType());
                            }

                            @Override
                            public void onAdClosed() {
                                notifyEnd();
                            }
                        });
                    }
                } else {
                    // An empty group stops loading here instead of moving on to the next group.
                    loading = false;
                }
            } else {
                Log.e(TAG, "-------------------------");
                loading = false;
            }
        }
    };

    private AdsManager() {
    }

    /**
     * 查询所有可用的广告源中，能够找到的第一个
     */
    private AdLoader findAd(int compat, int type) {
        // Compat is matched against getAdType and type against getDisplayType, so resortAds reuses
        // the old loader object, with its load state, instead of creating a new one.
        for (ArrayList<AdLoader> list : groups) {
            for (AdLoader t : list) {
                if (t.getAdType() == compat && t.getDisplayType() == type) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Called once per load result. If getLoadedAdCount is positive, readiness is reported.
     * Otherwise the next group is posted only when getFinishedCount reaches the group size, and until
     * then later results decide.
     */
    private void advanceGroup() {
        if (groups != null) {
            // groupIndex was advanced when the group started, so the group that produced this
            // result is the one before it.
            int index = groupIndex - 1;
            if (index >= 0 && index < groups.size()) {
                ArrayList<AdLoader> group = groups.get(index);
                int loadedCount = getLoadedAdCount();
                // One ad from any loader of the group is enough; loaders of the same group that
                // are still loading don't delay readiness.
                if (loadedCount > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyReady();
                            loading = false;
                        }
                    });
                } else {
                    int readyCount = getFinishedCount();
                    // Example: a group of three with two failed and one pending gives 2, so
                    // nothing happens; when the third fails the count is 3 and the next group is
                    // posted.
                    if (readyCount >= group.size()) {
                        handler.post(loadTask);
                        // The posted task runs on a later pass of the main looper, so when this is
                        // called on the main thread the flag is set before loadTask can clear it.
                        loading = true;
                    }
                }
            }
        }
    }

    /**
     * 获取当前分组轮播的所有广告对象
     */
    private ArrayList<AdLoader> currentGroup() {
        int index = groupIndex - 1;
        if (index >= 0 && groups != null && index < groups.size()) {
            return groups.get(index);
        } else {
            return null;
        }
    }

    private void notifyReady() {
        if (readyListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the runnable runs, since a setter may have put null here
                    // between post and run.
                    if (readyListener != null) {
                        readyListener.onReady();
                    }
                }
            });
        }
    }

    private void notifyEnd() {
        if (endListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            });
        }
    }

    private void notifyClick() {
        if (clickListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick();
                    }
                }
            });
        }
    }

    private void notifyShow() {
        if (showListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showListener != null) {
                        showListener.onShow();
                    }
                }
            });
        }
    }

    public int getPlacement() {
        return placement;
    }

    /**
     * Positions run across the ads of finished loaders in the current group, in order. Example:
     * finished A with 2 ads and B with 3, position 3: 3 is not below 2 so p becomes 1, then 1 < 3
     * returns B. Only the loader comes back; the caller must work out the offset inside it.
     */
    public AdLoader getAd(int position) {
        AdLoader ad = null;
        int p = position;
        ArrayList<AdLoader> group = currentGroup();
        if (group != null && group.size() >= 0) {
            for (int i = 0; i < group.size(); i++) {
                ad = group.get(i);
                if (ad != null && ad.isFinished()) {
                    if (p < ad.getAds().size()) {
                        return ad;
                    } else {
                        p -= ad.getAds().size();
                    }
                }
            }
        }
        return null;
    }

    public void setShowListener(AdShowListener showListener) {
        this.showListener = showListener;
    }

    public void setEndListener(AdEndListener endListener) {
        this.endListener = endListener;
    }

    public void setReadyListener(AdReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    public void setClickListener(AdClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void resortAds(ArrayList<Strat> strats) {
        resortAds(strats, true);
    }

    /**
     * 根据策略重新排序广告源，已存在的同类广告对象会被复用
     */
    public void resortAds(ArrayList<Strat> strats, boolean separateGroup) {
        // A null list leaves the current groups and strats untouched.
        if (strats == null) {
            return;
        }
        this.strats = strats;
        ArrayList<ArrayList<AdLoader>> newGroups = new ArrayList<ArrayList<AdLoader>>();
        ArrayList<AdLoader> group;
        for (int i = 0; i < strats.size(); i++) {
            Strat strat = strats.get(i);
            if (strat.compant == 0) {
                // 遇到结束标志则停止解析
                break;
            } else {
                AdLoader ad = findAd(strat.compant, strat.type);
                if (ad == null) {
                    ad = AdFactory.createAd(strat);
                    if (ad == null) {
                        Log.e(TAG, "resortAdsSequence could not find " + strat);
                        continue;
                    } else {
                        // setPlacement links a newly made loader to this manager; a reused loader
                        // was linked when first made.
                        ad.setPlacement(this);
                        activeCount++;
                    }
                }
                if (ad.hasValidId()) {
                    // true gives one loader per group, so they are tried one after another; false
                    // puts all into the first group, so they load at once and the first success
                    // reports ready.
                    if (separateGroup) {
                        group = new ArrayList<AdLoader>();
                        group.add(ad);
                        newGroups.add(group);
                    } else {
                        if (newGroups.size() <= 0) {
                            newGroups.add(new ArrayList<AdLoader>());
                        }
                        newGroups.get(0).add(ad);
                    }
                } else {
                    activeCount--;
                }
            }
        }
        // The group list is replaced whole while groupIndex is left as is; restart sets it back to
        // 0 before loading again.
        this.groups = newGroups;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        if (groups != null) {
            for (ArrayList<AdLoader> group : groups) {
                if (group != null) {
                    for (AdLoader ad : group) {
                        ad.release();
                    }
                }
            }
            groups.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        groups = null;
        loading = false;
        readyListener = null;
        showListener = null;
        endListener = null;
        clickListener = null;
        // Drops any posted loadTask and notification runnables so none of them run after destroy.
        handler.removeCallbacksAndMessages(null);
        // From here on startLoading throws, and so does restart, which ends in startLoading.
        destroyed = true;
    }

    public boolean isLoading() {
        return loading;
    }

    public void startLoading() {
        if (destroyed) {
            throw new RuntimeException("this ads manager already bean destroyed!");
        }
        if (this.groups != null) {
            // Posted rather than run, so loading starts on the main thread whatever thread calls
            // this.
            handler.post(loadTask);
            loading = true;
        }
    }

    public void restart() {
        if (this.groups != null) {
            for (ArrayList<AdLoader> group : this.groups) {
                for (AdLoader ad : group) {
                    // Loaders are reset before groupIndex goes back to 0, so the waterfall is
                    // loaded again from its first group.
                    ad.reset();
                }
            }
        }
        groupIndex = 0;
        Log.e(TAG, "restart -->");
        startLoading();
    }

    /**
     * Counts the loaders of the current group whose load has finished, loaded or failed.
     */
    public int getFinishedCount() {
        int count = 0;
        ArrayList<AdLoader> group = currentGroup();
        if (group != null && group.size() > 0) {
            for (AdLoader ad : group) {
                if (ad != null && ad.isFinished()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts the ads held by the loaders of the current group that have loaded.
     */
    public int getLoadedAdCount() {
        int count = 0;
        ArrayList<AdLoader> group = currentGroup();
        if (group != null && group.size() > 0) {
            for (AdLoader ad : group) {
                if (ad != null && ad.isLoaded()) {
                    count += ad.getAds().size();
                }
            }
        }
        return count;
    }

    public AdEndListener getEndListener() {
        return endListener;
    }

    public interface AdShowListener {

        void onShow();
    }

    public interface AdReadyListener {

        void onReady();
    }

    public interface AdEndListener {

        void onEnd();
    }

    public interface AdClickListener {

        void onClick();
    }

    public static class Builder {

        AdsManager manager;

        public Builder(Context context, int placement) {
            manager = new AdsManager();
            manager.placement = placement;
            manager.context = context;
            // The main looper here is why every posted step of the manager, loading included, runs
            // on the main thread.
            manager.handler = new Handler(Looper.getMainLooper());
            manager.activeCount = 0;
            manager.groups = new ArrayList<ArrayList<AdLoader>>();
        }

        /**
         * 添加广告，每个广告单独占一个分组。
         */
        public Builder addAd(AdLoader ad) {
            if (ad == null) {
                throw new RuntimeException("parameter BaseAd coult not be null");
            }

            ArrayList<AdLoader> group = new ArrayList<AdLoader>();
            // Each added loader gets a group of its own, so the order of addAd calls is the
            // waterfall order.
            ad.setPlacement(manager);
            group.add(ad);
            manager.activeCount++;
            manager.groups.add(group);

            return this;
        }

        public AdsManager build() {
            return manager;
        }
    }
}
