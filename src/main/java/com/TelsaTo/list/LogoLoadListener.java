/*
 * Handles the image-loader callbacks for a partner row whose logo is loaded from the account's own
 * logo URL. While loading, it shows and runs the row's animated loading icon, and it stops and
 * hides the icon when loading ends. On failure it shrinks the logo view to a 20dp square centered
 * horizontally. It then starts a second load from the base logo URL plus the account title,
 * handing itself to a TitleLoadListener so that listener can reach the same holder and account.
 */
package com.TelsaTo.list;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ConstantValue;
import com.TelsaTo.utility.AppState;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class LogoLoadListener extends SimpleImageLoadingListener {
    /**
     * These are fixed at construction, so each callback acts on the row views and account that
     * were bound when the load began. adapter supplies the shared imageOptions for the retry.
     */
    final PartnerAdapter adapter;
    final PartnerAdapter.ViewHolder holder;
    final AccountInfo item;

    LogoLoadListener(PartnerAdapter adapter, PartnerAdapter.ViewHolder holder, AccountInfo item) {
        super();
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        LogoLoadListener.this.holder.loadingIcon.setVisibility(View.GONE);
        // Stops the animation of this holder's own loading icon.
        ((AnimationDrawable) LogoLoadListener.this.holder.loadingIcon.getBackground()).stop();
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // The cast holds because getView gives every loadingIcon the animation drawable as its
        // background.
        LogoLoadListener.this.holder.loadingIcon.setVisibility(View.VISIBLE);
        ((AnimationDrawable) LogoLoadListener.this.holder.loadingIcon.getBackground()).start();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        LogoLoadListener.this.holder.loadingIcon.setVisibility(View.GONE);
        ((AnimationDrawable) LogoLoadListener.this.holder.loadingIcon.getBackground()).stop();

        // 로고 로드에 실패하면 기본 로고 경로로 다시 시도한다.
        int dp20 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, AppState.appContext.getResources().getDisplayMetrics());
        // Both sides are 20dp converted to pixels with the display density and truncated; for
        // example, 60 at density 3.0.
        int dp20b = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, AppState.appContext.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(dp20, dp20b);
        logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL , RelativeLayout.TRUE);
        LogoLoadListener.this.holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LogoLoadListener.this.holder.logo.setLayoutParams(logoLp);

        // The retry uses the same cache options. Its result is reported to TitleLoadListener,
        // which shows the title or the no-image picture.
        ImageLoader.getInstance().displayImage(ConstantValue.logoBaseUrl + LogoLoadListener.this.item.title, LogoLoadListener.this.holder.logo,
                LogoLoadListener.this.adapter.imageOptions,

                new TitleLoadListener(this),

                new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    }
                }
        );
    }
}
