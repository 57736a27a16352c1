package com.zalnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.view.LargeClassLiveView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@Config(qualifiers = "w1920dp-h1080dp")
public class LiveViewTest extends LiveTest {
    private View view(int id) {
        return activity.findViewById(id);
    }

    private void assertShown(int id, boolean shown) {
        assertEquals(shown, view(id).getVisibility() == View.VISIBLE);
    }

    private String status() {
        return ((TextView) view(R.id.tv_live_status)).getText().toString();
    }

    private LargeClassLiveView liveView() {
        return (LargeClassLiveView) view(R.id.sv_live).getParent().getParent();
    }

    /** The README's start example: prints what the screen shows after the class begins. */
    @Test
    public void start() throws Exception {
        start(roomIntent(3, host));
        assertShown(R.id.ll_live_status, true);
        pubMsg(true, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        await(() -> !view(R.id.v_bg).isShown());
        LinearLayout tabs = (LinearLayout) ((TKLiveQAView) view(R.id.live_qa_view)).getChildAt(0);
        StringBuilder screen = new StringBuilder("status: " + status() + (view(R.id.ll_live_status).isShown() ? "" : " (hidden)")
                + "\nloading: " + view(R.id.rl_loadding).isShown() + "\nvideo: " + view(R.id.sv_live).isShown() + "\ntabs:");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            screen.append(" | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        System.out.println(screen);

        pubMsg(true, TKLiveConstants.MSG_FORBID_QA, "{}");
        assertEquals(activity.getString(R.string.forbidden_ask_questions), ((TextView) view(R.id.tv_input_question)).getText().toString());
        pubMsg(true, TKLiveConstants.MSG_QUESTIONNAIRE, "{\"formId\":\"f1\",\"formNum\":\"1\"}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        pubMsg(false, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        assertEquals(activity.getString(R.string.live_statue2), status());
        assertTrue(!RoomSession.isClassBegin && view(R.id.ll_live_status).isShown());
    }

    @Test
    public void sizesFromTheScreen() throws Exception {
        start(roomIntent(3, ""));
        // 1920x1080: tool bar 102, video 1738 wide from 91, panel height 434 / 4 * 3
        assertEquals(1738, view(R.id.sv_live).getLayoutParams().width);
        assertEquals(977, view(R.id.v_bg).getLayoutParams().height);
        ViewGroup.MarginLayoutParams im = (ViewGroup.MarginLayoutParams) view(R.id.rl_im).getLayoutParams();
        assertEquals(434, im.width);
        assertEquals(977 - 325, im.height);
        assertEquals(434 * 3 + 91, ((ViewGroup.MarginLayoutParams) view(R.id.rl_live_teabg).getLayoutParams()).leftMargin);
        start(roomIntent(2, ""));
        // the left panel takes a quarter: sized again from the real 1440 px width; 270 + (1004 - 810) / 2 down
        assertEquals(1440, view(R.id.sv_live).getLayoutParams().width);
        assertEquals(270 + 97, ((ViewGroup.MarginLayoutParams) view(R.id.rl_im).getLayoutParams()).topMargin);
        assertShown(R.id.rl_live_teabg, false);
    }

    @Test
    public void playsTheLiveAddress() throws Exception {
        start(roomIntent(1, ""));
        liveView().onPlayLive(host, false);
        assertShown(R.id.rl_loadding, true);
        assertEquals(activity.getString(R.string.please_be_patient), ((TextView) view(R.id.tv_load)).getText().toString());
        await(() -> !view(R.id.v_bg).isShown());
        assertShown(R.id.rl_loadding, false);
        assertShown(R.id.sv_live, true);
        assertShown(R.id.ll_live_status, false);
    }

    @Test
    public void pauseReleasesAndResumePlays() throws Exception {
        RoomSession.isClassBegin = true;
        start(roomIntent(1, host));
        controller.pause();
        settle();
        assertShown(R.id.sv_live, false);
        controller.resume();
        await(() -> !view(R.id.rl_loadding).isShown() && view(R.id.sv_live).isShown());
        controller.pause().stop().destroy();
        assertShown(R.id.rl_loadding, false);
    }

    @Test
    public void errorsRetryOrShowNoNetwork() throws Exception {
        RoomSession.isClassBegin = true;
        start(roomIntent(1, ""));
        for (long delay : new long[] {1000, 2000, 4000, 1000}) {
            liveView().onError(null, -10000, 0);
            assertShown(R.id.rl_loadding, true);
            idle();
            long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
            assertEquals(delay, next - SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        }
        RoomSession.isClassBegin = false;
        start(roomIntent(1, "file:///no/such/live"));
        liveView().setOnClickClassBegin(true);
        liveView().onError(null, -10000, 0);
        assertShown(R.id.rl_loadding, true);
        await(() -> !view(R.id.rl_loadding).isShown());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        liveView().onError(null, -10000, 0);
        assertEquals(activity.getString(R.string.live_statue3), status());
    }

    @Test
    public void statusLatchesAfterTheClass() throws Exception {
        start(roomIntent(1, ""));
        assertEquals(activity.getString(R.string.live_statue1), status());
        pubMsg(false, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        liveView().onStatus(true);
        assertEquals(activity.getString(R.string.live_statue2), status());
        liveView().liveStatus(false);
        assertShown(R.id.ll_live_status, false);
        liveView().liveStatus(true);
        assertShown(R.id.ll_live_status, true);
    }

    @Test
    public void placesTheChatAndQA() throws Exception {
        start(roomIntent(3, ""));
        assertTrue(((ViewGroup) view(R.id.rl_im)).getChildAt(0) instanceof TKLiveChatQAContainer);
        start(roomIntent(1, ""));
        assertEquals(1, ((ViewGroup) view(R.id.rl_im)).getChildCount());
        assertTrue(view(R.id.live_qa_view) == null);
        start(roomIntent(3, "").putExtra("show_im", false));
        assertEquals(0, ((ViewGroup) view(R.id.rl_im)).getChildCount());
        start(roomIntent(4, ""));
        ViewGroup left = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(((ViewGroup) left.getChildAt(0)).getChildAt(0) instanceof TKLiveChatQAContainer);
        assertEquals(0, ((ViewGroup) view(R.id.rl_im)).getChildCount());
    }
}
