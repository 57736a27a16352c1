package com.zalnotra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.talkcloud.room.TKRoomManager;
import com.zalnotra.room.RoomSession;
import com.zalnotra.server.LiveApiServer;
import com.zalnotra.ui.activity.LargeClassRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Starts the live API replacement and the app as the README's start does. */
@RunWith(RobolectricTestRunner.class)
public abstract class LiveTest {
    protected LiveApiServer server;
    protected String host;
    protected ActivityController<LargeClassRoomActivity> controller;
    protected LargeClassRoomActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new LiveApiServer(0);
        host = "http://127.0.0.1:" + server.getPort();
        RoomSession.isClassBegin = false;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Intent roomIntent(int layout, String liveAddress) {
        return new Intent(RuntimeEnvironment.getApplication(), LargeClassRoomActivity.class)
                .putExtra("api_host", host).putExtra("serial", "room1").putExtra("roomlayout", layout)
                .putExtra("live_address", liveAddress).putExtra("wid_ratio", 4).putExtra("hid_ratio", 3)
                .putExtra("show_im", true).putExtra("userid", "u1").putExtra("nickname", "Ann").putExtra("role", 2);
    }

    protected LargeClassRoomActivity start(Intent intent) throws InterruptedException {
        controller = Robolectric.buildActivity(LargeClassRoomActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    protected void pubMsg(boolean add, String name, String data) {
        if (add) {
            TKRoomManager.getInstance().pubMsg(name, "t1", data);
        } else {
            TKRoomManager.getInstance().delMsg(name, "t1", data);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets the pending requests of other threads come back. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }
}
