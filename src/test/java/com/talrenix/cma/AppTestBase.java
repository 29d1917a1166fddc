package com.talrenix.cma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Starts the server stand-in on this machine and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static HttpServer server;
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        if (server == null)
            server = AppServer.start(0, Path.of("stubs/server/appserver/accounts.txt"));
        System.setProperty("cma.server", "http://127.0.0.1:" + server.getAddress().getPort());
        app = RuntimeEnvironment.getApplication();
        URLConnHelper.user = null;
        LoginManager.getInstance().logOut();
    }

    @After
    public void restoreServer() {
        System.clearProperty("cma.server");
    }

    protected void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    protected void storeLogin(String type, String name, String password) {
        app.getSharedPreferences("LOGIN_DATA", Context.MODE_PRIVATE).edit().putString("LOGINTYPE", type)
                .putString("USERNAME", name).putString("PASSWORD", password).commit();
    }

    /** The next activity started is the web view at the resource's address + the login's code + rest. */
    protected void assertOpensWebView(int urlRes, String rest) throws InterruptedException {
        Intent started = nextStarted();
        assertEquals(CmaWebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(urlRes) + URLConnHelper.user.getCheck_code() + rest, started.getStringExtra("url"));
    }

    /** Runs the main looper until the condition holds; background AsyncTasks run on their own. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            new CountDownLatch(1).await(10, TimeUnit.MILLISECONDS); // Thread.sleep runs on the sandbox clock
        }
        fail("timed out");
    }

    /** The next activity that the app starts, once its tasks get there. */
    protected Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }
}
