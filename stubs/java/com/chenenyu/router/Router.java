// Stand-in for chenenyu Router (not served): finds the target among the manifest's activities by their @Route.
package com.chenenyu.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.chenenyu.router.annotation.Route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Router {
    private static final String TAG = "Router";
    private static final Map<String, Map<String, Class<?>>> tables = new HashMap<>();

    private Router() {
    }

    public static IRouter build(String path) {
        return new RealRouter(path);
    }

    /** Route name -> activity class, from the @Route of each activity the package declares (cached). */
    static synchronized Class<?> find(Context context, String path) {
        String pkg = context.getPackageName();
        Map<String, Class<?>> table = tables.get(pkg);
        if (table == null) {
            table = new HashMap<>();
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo a : info.activities) {
                        try {
                            Class<?> cls = Class.forName(a.name, false, context.getClassLoader());
                            Route route = cls.getAnnotation(Route.class);
                            if (route != null) for (String name : route.value()) table.put(name, cls);
                        } catch (ClassNotFoundException | LinkageError e) {
                            Log.w(TAG, "cannot load " + a.name);
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no package " + pkg);
            }
            tables.put(pkg, table);
        }
        return table.get(path);
    }

    private static final class RealRouter implements IRouter {
        private final String path;
        private final Bundle extras = new Bundle();
        private int requestCode = -1;

        RealRouter(String path) {
            this.path = path;
        }

        @Override
        @SuppressWarnings("unchecked")
        public IRouter with(String key, Object value) {
            if (value == null) extras.putString(key, null);
            else if (value instanceof Integer) extras.putInt(key, (Integer) value);
            else if (value instanceof Long) extras.putLong(key, (Long) value);
            else if (value instanceof Boolean) extras.putBoolean(key, (Boolean) value);
            else if (value instanceof Float) extras.putFloat(key, (Float) value);
            else if (value instanceof Double) extras.putDouble(key, (Double) value);
            else if (value instanceof String) extras.putString(key, (String) value);
            else if (value instanceof CharSequence) extras.putCharSequence(key, (CharSequence) value);
            else if (value instanceof Bundle) extras.putBundle(key, (Bundle) value);
            else if (value instanceof Parcelable) extras.putParcelable(key, (Parcelable) value);
            else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()) {
                Object first = ((ArrayList<?>) value).get(0);
                if (first instanceof Integer) extras.putIntegerArrayList(key, (ArrayList<Integer>) value);
                else if (first instanceof String) extras.putStringArrayList(key, (ArrayList<String>) value);
                else if (first instanceof Parcelable) extras.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
                else extras.putSerializable(key, (Serializable) value);
            } else if (value instanceof Serializable) extras.putSerializable(key, (Serializable) value);
            else Log.w(TAG, "cannot put " + key + " of " + value.getClass().getName());
            return this;
        }

        @Override
        public IRouter with(Bundle bundle) {
            if (bundle != null) extras.putAll(bundle);
            return this;
        }

        @Override
        public IRouter requestCode(int code) {
            requestCode = code;
            return this;
        }

        private Intent intent(Context context) {
            Class<?> target = find(context, path);
            if (target == null) {
                Log.w(TAG, "no activity has route \"" + path + "\"");
                return null;
            }
            return new Intent(context, target).putExtras(extras);
        }

        @Override
        public void go(Context context) {
            Intent intent = intent(context);
            if (intent == null) return;
            if (context instanceof Activity) {
                if (requestCode >= 0) ((Activity) context).startActivityForResult(intent, requestCode);
                else context.startActivity(intent);
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        @Override
        public void go(Fragment fragment) {
            Context context = fragment.getContext();
            if (context == null) return;
            Intent intent = intent(context);
            if (intent == null) return;
            if (requestCode >= 0) fragment.startActivityForResult(intent, requestCode);
            else fragment.startActivity(intent);
        }
    }
}
