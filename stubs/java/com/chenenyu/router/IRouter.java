// Stand-in for chenenyu Router (not served): the route being built.
package com.chenenyu.router;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public interface IRouter {
    IRouter with(String key, Object value);

    IRouter with(Bundle extras);

    IRouter requestCode(int requestCode);

    void go(Context context);

    void go(Fragment fragment);
}
