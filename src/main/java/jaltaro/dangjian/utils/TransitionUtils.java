/*
 * Starts or finishes activities with shared-element scene transitions on API 21 and later. Older
 * systems fall back to a plain start or finish. The start methods take one view, whose transition
 * name is read from the view itself, or two or three view/name pairs. createSharedViewPair builds
 * such a pair from a view that already has a transition name set.
 */
package jaltaro.dangjian.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Transition工具类
 */

public class TransitionUtils {

    /**
     * 打开一个以View为共享元素的Activity
     * @param activity 当前Activity
     * @param sharedElementsView 共享元素View
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithSharedView(Activity activity, Intent intent, View sharedElementsView) {
        // This runtime check guards the API 21 calls; @TargetApi only tells lint the calls are
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition name passed must match the name on the target activity's view for the
            // element to animate between the two.
            activity.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(activity, sharedElementsView, ViewCompat.getTransitionName(sharedElementsView)).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithTwoSharedViews(Activity activity, Intent intent, Pair<View, String> pair1, Pair<View, String> pair2) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(activity, pair1, pair2).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithThreeSharedViews(Activity activity, Intent intent, Pair<View, String> pair1, Pair<View, String> pair2,Pair<View, String> pair3) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(activity, pair1, pair2,pair3).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     *
     * @param sharedView 共享视图
     * @return 由共享视图及其transitionName组成的Pair
     */
    public static Pair<View, String> createSharedViewPair(View sharedView) {
        // The name is read when this is called, so it must already be set on the view, in XML or
        // in code.
        return new Pair<>(sharedView, ViewCompat.getTransitionName(sharedView));
    }

    /**
     * Use this instead of finish() after a shared-element start, so the shared views animate back
     * before the activity closes.
     */
    public static void finishWithTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAfterTransition();//该方法在21以下的sdk版本没有，只能直接用finish代替
        } else {
            activity.finish();
        }
    }

}
