package com.zalnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.talkcloud.room.TKRoomManager;
import com.zalnotra.server.LiveApiServer;
import com.zalnotra.ui.live.TKLiveWebView;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

public class QuestionnaireTest extends LiveTest {
    private TKLiveWebView web() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.wv_live_wj);
    }

    private TKLiveWebView.FormBridge page() {
        return (TKLiveWebView.FormBridge) shadowOf(web()).getJavascriptInterface("TKLiveForm");
    }

    private String open(String formId) throws Exception {
        pubMsg(true, TKLiveConstants.MSG_QUESTIONNAIRE, "{\"formId\":\"" + formId + "\",\"formNum\":\"1\"}");
        await(() -> shadowOf(web()).getLastLoadedUrl() != null && shadowOf(web()).getLastLoadedUrl().contains("form_id=" + formId + "&"));
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static Object get(Object object, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void opensTheFormInItsMode() throws Exception {
        start(roomIntent(1, ""));
        assertTrue(open("f1").contains("mode=write&form_id=f1&form_num=1&type=qa&lang=en_us"));
        page().answers("{\"q1\":\"a\"}");
        page().close();
        idle();
        open("f1");
        assertNotNull(web().getAnswerData());
        open("f2");
        assertNull(web().getAnswerData());
        TKRoomManager.getInstance().getMySelf().role = 4;
        assertTrue(open("f3").contains("mode=preview"));
    }

    @Test
    public void pageCallbacks() throws Exception {
        start(roomIntent(1, ""));
        open("f1");
        page().error("bad answer");
        idle();
        assertEquals("bad answer", ShadowToast.getTextOfLatestToast());
        page().error("");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        page().submit();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
        open("f1");
        page().close();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void endSubmitsTheCachedAnswers() throws Exception {
        start(roomIntent(1, ""));
        open("f1");
        page().answers("{\"q1\":\"a\"}");
        page().close();
        pubMsg(false, TKLiveConstants.MSG_QUESTIONNAIRE, "{}");
        assertEquals(activity.getString(R.string.stop_answering), ShadowToast.getTextOfLatestToast());
        assertEquals("endQuestionnaire()", shadowOf(web()).getLastEvaluatedJavascript());
        settle();
        assertTrue(open("f1").contains("mode=preview"));
    }

    @Test
    public void refreshesTheFormVersion() throws Exception {
        start(roomIntent(1, ""));
        SharePreferenceUtil.saveLiveRoomWebFormVersion(activity, "frame_form_cached");
        TKLiveWjDialog dialog = new TKLiveWjDialog(activity);
        assertEquals("frame_form_cached", get(dialog, TKLiveWjDialog.class, "webFormVersion"));
        await(() -> LiveApiServer.FORM_VERSION.equals(SharePreferenceUtil.getLiveRoomWebFormVersion(activity)));
        assertEquals(LiveApiServer.FORM_VERSION, get(dialog, TKLiveWjDialog.class, "webFormVersion"));
    }

    @Test
    public void liftsForTheKeyboard() throws Exception {
        start(roomIntent(1, ""));
        open("f1");
        // the visible frame is the display's: the keyboard takes 370 px of its 470
        View decor = activity.getWindow().getDecorView();
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(100);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(web().getTranslationY() < 0);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(470);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, web().getTranslationY(), 0);
    }
}
