package com.zenrafen.android;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zenrafen.android.activity.MainActivity;
import com.zenrafen.standin.StandInServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the program's host does it under Robolectric:
 * {@code mvn -B test -Dtest=AppStart [-Dlink=zenrafen://topic/1]}.
 * With the stand-in server running and the api_host setting pointing at it (TestApplication), it
 * launches the manifest's launcher activity (or hands the link to whatever takes it, as a browser or
 * a notification would), grants what the program asks for, lets the splash run its course, then
 * prints the texts on the screen and draws it into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link", "");
        Intent intent;
        if (link.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                throw new AssertionError("nothing takes " + link);
            }
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        System.out.println("server: " + StandInServer.get().baseUrl());
        Host host = new Host();
        host.launch(intent);
        host.waitFor("the main screen", () -> host.top() instanceof MainActivity || host.top() != null
                && !host.top().getClass().getSimpleName().startsWith("Splash")
                && !host.top().getClass().getSimpleName().startsWith("Scheme"));
        host.pass(3000);
        System.out.println("== " + host.top().getClass().getSimpleName() + " ==");
        System.out.println(host.texts());
        File png = host.screenshot(new File("target/start.png"));
        System.out.println("== drawn into " + png.getPath());
    }
}
