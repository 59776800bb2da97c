/*
 * Base for one ad source: setPlacement supplies the manager and its context, load records the
 * listener before a subclass starts its request, and setAd keeps the one ad that showAd later
 * renders through a holder. The network id comes from resolvePlacementId, a stored value keyed by
 * placement, display type and ad type, with the constructor default as fallback. release fires
 * onAdClosed at most once until reset clears that flag, the ads and the load state.
 */
package com.free.music.audio.player.chlry.dmgyz;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.free.music.audio.player.gg.database.OrmDBHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AdLoader<T> {

    private static final String TAG = AdLoader.class
            .getSimpleName();
    /**
     * Only 1 counts as loaded; 1 or 2 count as finished; reset returns it to -1.
     */
    protected int loadState = -1;
    protected Context context;
    protected AdsManager placement;
    protected ArrayList<T> ads = new ArrayList<T>();
    private AdEventListener listener;
    private boolean notified = false;
    protected String placementId;

    public AdLoader(String defaultPlacementId) {
        this.placementId = defaultPlacementId;
    }

    public abstract int getAdType();

    /**
     * 加载广告
     */
    public void load(int position, AdEventListener listener) {
        this.listener = listener;
    }

    /**
     * 显示广告
     */
    public void show(ViewGroup container) {
        showAd(container, 0);
    }

    /**
     * Draws nothing when index is past the stored ads or the holder is null; otherwise the view
     * from createView replaces all children of the container and onAdShown goes to the listener
     * that load set.
     */
    public void showAd(ViewGroup container, int index) {
        if (ads != null && ads.size() > index) {
            AdViewHolder viewHolder = createHolder();
            if (viewHolder != null) {
                View adView = viewHolder.createView(container);
                viewHolder.bindView(ads.get(index));
                container.removeAllViews();
                container.addView(adView);
                listener.onAdShown();
            }
        }
    }

    /**
     * Must run before load, since subclasses build their SDK objects from context and
     * resolvePlacementId reads placement.
     */
    protected void setPlacement(AdsManager placement) {
        this.placement = placement;
        this.context = placement.context;
    }

    protected void setAd(T ad) {
        if (ads == null) {
            ads = new ArrayList<T>();
        }
        ads.clear();
        ads.add(ad);
    }

    public boolean hasValidId() {
        return !TextUtils.isEmpty(resolvePlacementId());
    }

    public abstract int getDisplayType();

    public abstract AdViewHolder createHolder();

    /**
     * 释放广告资源
     */
    public void release() {
        if (!notified) {
            notified = true;
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    public boolean isFinished() {
        return loadState == 2 || loadState == 1;
    }

    public boolean isLoaded() {
        return loadState == 1;
    }

    public List<T> getAds() {
        if (ads == null) {
            return new ArrayList<T>();
        }
        return ads;
    }

    protected String resolvePlacementId() {
        String storedId = OrmDBHelper.getHelper().getStratDao().getId(placement.getPlacement(), getDisplayType(), getAdType());
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the constructor
        // id.
        return TextUtils.isEmpty(storedId) ? placementId : storedId;
    }

    public void reset() {
        notified = false;
        ads.clear();
        this.loadState = -1;
    }

    public interface AdViewHolder<T> {
        /**
         * 创建view
         */
        View createView(ViewGroup parent);

        /**
         * view数据绑定
         */
        View bindView(T adData);
    }

}
