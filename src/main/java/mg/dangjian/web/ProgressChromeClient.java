/*
 * Chrome client that drives a ProgressBar from the page's load progress and, when showTitle is
 * set, puts the page title into an H5Activity's title bar. Below 85 the bar shows the reported
 * progress directly. At 85 or more, one animation carries the bar to 95 over 3.5 seconds and hides
 * it there, and the animating flag keeps later reports from starting a second animation. The JS
 * dialog and icon overrides only call the superclass.
 */
package mg.dangjian.web;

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

import mg.dangjian.activity.H5Activity;

public class ProgressChromeClient extends WebChromeClient {
    /**
     * True while the finishing animation runs; its final frame clears it.
     */
    boolean animating;
    ProgressBar progressBar;
    boolean showTitle;
    Activity activity = null;

    public ProgressChromeClient() {
    }

    public ProgressChromeClient(@Nullable Activity activity, ProgressBar progressBar, boolean showTitle) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.showTitle = showTitle;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsAlert(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        return super.onJsConfirm(webView, url, message, jsResult);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // Any progress below 100 re-shows a hidden bar.
        if (newProgress < 100 && View.GONE == this.progressBar.getVisibility()) {
            this.progressBar.setVisibility(View.VISIBLE);
        }
        // For a report of 90 the animator runs from 90 to 95; later reports of 85 or more return
        // early while animating is true, so from then on the bar moves only with the animation.
        if (newProgress >= 85) {
            if (this.animating) {
                return;
            }
            this.animating = true;
            // Animate the remaining progress up to 95 and hide the bar there
            ValueAnimator animator = ValueAnimator.ofInt(newProgress, 95);
            animator.setDuration(3500L);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Clearing on the final frame (fraction 1) lets the next load's report of 85
                    // or more start a fresh animation.
                    if (valueAnimator.getAnimatedFraction() >= 1f) ProgressChromeClient.this.animating = false;
                    Integer num = (Integer) valueAnimator.getAnimatedValue();
                    ProgressChromeClient.this.progressBar.setProgress(num.intValue());
                    // The bar is hidden at 95, not 100; nothing in this class sets it above 95.
                    if (num.intValue() >= 95 && ProgressChromeClient.this.progressBar.getVisibility() == View.VISIBLE) {
                        ProgressChromeClient.this.progressBar.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
            return;
        }
        // Only reports below 85 reach this line, so they set the bar directly.
        this.progressBar.setProgress(newProgress);
    }

    @Override
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
        super.onReceivedIcon(webView, bitmap);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        if (this.showTitle) {
            // The title is set only for an H5Activity and only when it is non-empty and not
            // contained in the current URL, so a page whose title is just its own address keeps
            // the existing title.
            if (activity != null && (activity instanceof H5Activity) && !TextUtils.isEmpty(title) && !webView.getUrl().contains(title)) {
                ((H5Activity) this.activity).titleBar.setLeftTitle(title);
            }
        }
    }
}
