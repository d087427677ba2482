package mg.dangjian;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mg.dangjian.activity.SplashActivity;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app starts from its launcher under
 * Robolectric against the backend stand-in, the way a first-time user goes: agree, skip the
 * guide, the main screen, then logs in from the mine tab as zhangsan (password 123456) and is
 * back on the home tab, filled from the backend. Prints the screen's texts and saves
 * target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws IOException {
        SplashActivity splash = launch(SplashActivity.class, new Intent());
        waitUntil("the agreement", () -> splash.findViewById(R.id.tv_agree) != null);
        splash.findViewById(R.id.tv_agree).performClick();
        Activity guide = next(splash);
        guide.findViewById(R.id.tv_skip).performClick();
        Activity guest = next(guide);
        waitUntil("the home tab", () -> guest.findViewById(R.id.iv_zzsr_ava1).getVisibility() == View.VISIBLE);
        click(guest, R.id.rl_tab5);
        Activity login = next(guest);
        type(login, R.id.et_user, "zhangsan");
        type(login, R.id.et_psw, "123456");
        click(login, R.id.btn_login);
        Activity main = next(login);
        waitUntil("the branches", () -> main.findViewById(R.id.ll_zb1).getVisibility() == View.VISIBLE);
        System.out.println("Screen " + main.getClass().getSimpleName() + ":");
        for (String text : screenTexts(main)) {
            System.out.println("  " + text);
        }
        View root = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
