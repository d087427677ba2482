/*
 * Starts and finishes activities with shared-element scene transitions on API 21 and above, and
 * falls back to a plain start or finish below that. Each shared element is paired with its own
 * transition name, so the target activity's views must carry matching names for the animation to
 * connect.
 */
package mg.dangjian.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * 转场动画帮助类
 **/

public class TransitionUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithTransition(Activity from, Intent to, View
            sharedElement) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The view's own transition name doubles as the shared-element key for the started
            // activity.
            String transitionName = ViewCompat.getTransitionName(sharedElement);
            from.startActivity(to, ActivityOptions.makeSceneTransitionAnimation(from,
                    sharedElement, transitionName).toBundle());
        } else {
            from.startActivity(to);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithSharedElements(Activity activity, Intent intent, Pair<View, String> first,
            Pair<View, String> second) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, first, second).toBundle());
        } else {
            activity.startActivity(intent);

        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void startActivityWithSharedElements(Activity activity, Intent intent, Pair<View, String> first,
            Pair<View, String> second, Pair<View, String> third) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, first, second, third).toBundle());
        } else {
            activity.startActivity(intent);

        }

    }

    /**
     * Builds the view/name pair the sharedElements overloads expect, reading the name already set
     * on the view.
     */
    public static Pair<View, String> getTransitionPair(View view){
        return new Pair<View, String>(view,ViewCompat.getTransitionName(view));
    }

    public static void finishWithTransition(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Runs the return transition before finishing, so a shared element animates back to
            // the calling screen.
            activity.finishAfterTransition();
        } else {
            activity.finish();
        }
    }
}
