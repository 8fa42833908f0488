/*
 * Reports on the fallback logo load that LogoLoadListener starts from the base URL and title. It
 * reaches the row views and account through that listener. It runs the row's loading animation
 * while the load is under way and stops it when the load ends. It then shows the title under a
 * loaded logo, or the no-image picture on failure.
 */
package com.TelsaTo.list;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.TelsaTo.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class TitleLoadListener extends SimpleImageLoadingListener {
    /**
     * Source of the holder and item, both fixed when the first load started.
     */
    final LogoLoadListener logoListener;

    TitleLoadListener(LogoLoadListener logoListener) {
        super();
        this.logoListener = logoListener;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { //이미지 다운로드 완료
        this.logoListener.holder.loadingIcon.setVisibility(View.GONE);
        ((AnimationDrawable) this.logoListener.holder.loadingIcon.getBackground()).stop();
        // The title is set and shown only when both the view and the account title exist.
        if (this.logoListener.holder.titleText != null && this.logoListener.item.title != null) {
            this.logoListener.holder.titleText.setText(this.logoListener.item.title);
            this.logoListener.holder.titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {			//이미지 다운로드 시작
        this.logoListener.holder.loadingIcon.setVisibility(View.VISIBLE);
        ((AnimationDrawable) this.logoListener.holder.loadingIcon.getBackground()).start();
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {	//이미지 다운로드 실패
        this.logoListener.holder.loadingIcon.setVisibility(View.GONE);
        ((AnimationDrawable) this.logoListener.holder.loadingIcon.getBackground()).stop();
        // No further retry follows, so a second failure leaves the placeholder in place.
        this.logoListener.holder.logo.setImageResource(R.drawable.no_img);
    }

}
