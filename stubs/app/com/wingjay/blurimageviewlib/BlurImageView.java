package com.wingjay.blurimageviewlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Small replacement for the BlurImageView view library (no registry serves it): a RelativeLayout
 * whose child 0 is an ImageView. An image loaded by URL through Universal Image Loader is shown
 * blurred (a box blur of a downscaled copy); a drawable resource is shown as it is.
 */
public class BlurImageView extends RelativeLayout {

    private static final int SCALE = 8;
    private static final int RADIUS = 3;

    private final ImageView imageView;
    /** The URL last asked for; an earlier load that ends later is dropped. */
    private String currentUrl;

    public BlurImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBlurImageByUrl(String url) {
        currentUrl = url;
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        loader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(currentUrl)) {
                    imageView.setImageBitmap(blur(loadedImage));
                }
            }
        });
    }

    public void setOriginImageByRes(int resId) {
        currentUrl = null;
        imageView.setImageResource(resId);
    }

    private static Bitmap blur(Bitmap source) {
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        int[] in = new int[w * h];
        Bitmap.createScaledBitmap(source, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++) {
                    for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
                        int p = in[yy * w + xx];
                        a += p >>> 24;
                        r += (p >> 16) & 0xff;
                        g += (p >> 8) & 0xff;
                        b += p & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }
}
