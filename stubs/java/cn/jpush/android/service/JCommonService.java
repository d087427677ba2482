// Stand-in for JPush's JCommonService (push service, not served and can't run here): the base of
// the service the app declares for the SDK (action cn.jiguang.user.service.action), which the SDK
// keeps alive to deliver pushes. Here it is a plain service that does no work.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
