/*
 * Drives a progress bar from WebView load progress and, when enabled, shows page titles in an
 * H5Activity title bar. onProgressChanged sets the bar directly below 85. At 85 or above it starts
 * one animation up to 95, after which the bar is hidden. The animating flag, shared with the
 * animation listener, keeps a second animation from starting while one runs. The alert, confirm,
 * prompt and icon overrides only call the base class.
 */
package jaltaro.dangjian.web;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import io.reactivex.annotations.Nullable;

import jaltaro.dangjian.activity.H5Activity;

public class ProgressWebChromeClient extends WebChromeClient {

    Activity activity = null;
    ProgressBar progressBar;
    boolean titleEnabled;

    public ProgressWebChromeClient() {
    }

    public ProgressWebChromeClient(@Nullable Activity activity, ProgressBar progressBar, boolean titleEnabled) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.titleEnabled = titleEnabled;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    boolean animating;

    @Override
    public void onProgressChanged(WebView view, final int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Shows the bar again when a new load reports progress after the bar was hidden at the end
        // of an earlier one.
        if (newProgress < 100 && View.GONE == progressBar.getVisibility()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (newProgress >= 85) {
            if (animating) return;
            animating = true;
            // Example: a report of 90 animates from 90 to 95 over 3.5 seconds and hides the bar
            // once 95 is reached; further reports at or above 85 during that run return early.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(newProgress, 95);
            valueAnimator.setDuration(3500);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Clears the flag on the last frame so the next load can start a new
                    // animation.
                    if (animation.getAnimatedFraction() >= 1f) animating = false;
                    Integer value = (Integer) animation.getAnimatedValue();
                    progressBar.setProgress(value);
                    if (value >= 95 && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            valueAnimator.start();
        } else {
            progressBar.setProgress(newProgress);
        }
    }


    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // Skips empty titles and titles that appear inside the current URL, so the title bar is
        // not set to part of the address.
        if (titleEnabled && activity != null && activity instanceof H5Activity
                && !TextUtils.isEmpty(title) && !view.getUrl().contains(title)) {
            ((H5Activity) activity).titleBar.setLeftTitle(title);
        }
    }
}
