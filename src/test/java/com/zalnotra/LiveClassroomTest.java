/*
 * Robolectric tests that drive LargeClassRoomActivity against a fresh LiveApiServer on a free
 * local port and the in-process TKRoomManager, covering the questionnaire dialog, the three Q&A
 * tabs, and the live video view and its layout. Each test builds the activity from a room intent
 * and then injects room messages with pubMsg. Those messages are only posted to the main looper,
 * so the helpers drain the looper before asserting. The local server answers on its own threads,
 * so settle and await also sleep in real time between drains. Private state of the views and the
 * player is read by reflection through get.
 */
package com.zalnotra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.talkcloud.room.TKRoomManager;
import com.zalnotra.room.RoomSession;
import com.zalnotra.server.LiveApiServer;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.zalnotra.ui.live.TKLiveWebView;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.view.LargeClassLiveView;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveClassroomTest {
    /**
     * Started anew for every test; host, which roomIntent passes as the api_host extra, points at
     * it.
     */
    private LiveApiServer server;
    private String host;
    /**
     * Replaced on every start call, so a test that starts twice inspects only the second activity.
     */
    private ActivityController<LargeClassRoomActivity> controller;
    private LargeClassRoomActivity activity;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server take any free port, which getPort then reads back to build host.
        server = new LiveApiServer(0);
        host = "http://127.0.0.1:" + server.getPort();
        // isClassBegin is static and some tests set it to true before starting, so it is reset
        // here to keep a begun class from carrying into the next test.
        RoomSession.isClassBegin = false;
    }

    @After
    public void stopServer() {
        // Stops with no grace delay, so the port and the server threads are gone before the next
        // test starts.
        server.stop();
    }

    /**
     * layout selects the room layout, and these tests use 1 to 4. liveAddress is the stream to
     * play. The other extras fix wid_ratio 4, hid_ratio 3, chat shown, and the user u1 named Ann
     * with role 2.
     */
    private Intent roomIntent(int layout, String liveAddress) {
        return new Intent(RuntimeEnvironment.getApplication(), LargeClassRoomActivity.class)
                .putExtra("api_host", host).putExtra("serial", "room1").putExtra("roomlayout", layout)
                .putExtra("live_address", liveAddress).putExtra("wid_ratio", 4).putExtra("hid_ratio", 3)
                .putExtra("show_im", true).putExtra("userid", "u1").putExtra("nickname", "Ann").putExtra("role", 2);
    }

    private void start(Intent intent) throws InterruptedException {
        // setup() runs create, start, postCreate, resume and visible, so the views exist when it
        // returns.
        controller = Robolectric.buildActivity(LargeClassRoomActivity.class, intent).setup();
        activity = controller.get();
        // Gives requests made at startup about 300 ms of real time to answer and post their
        // results back.
        settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sends the message from t1 through pubMsg when add is true and through delMsg when it is
     * false. The room manager only posts delivery to the main looper, so idle() is needed before
     * any assertion.
     */
    private void pubMsg(boolean add, String name, String data) {
        if (add) {
            TKRoomManager.getInstance().pubMsg(name, "t1", data);
        } else {
            TKRoomManager.getInstance().delMsg(name, "t1", data);
        }
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times at 10 ms, about 3 s, draining the looper on each pass. If the
        // condition never held, the final assert fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void settle() throws InterruptedException {
        // Waits a fixed 30 rounds of 10 ms, for cases where no single condition can be polled.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    // Questionnaire dialog

    private TKLiveWebView web() {
        // Looks the web view up in whichever dialog was shown most recently.
        return ShadowDialog.getLatestDialog().findViewById(R.id.wv_live_wj);
    }

    private TKLiveWebView.FormBridge page() {
        // Returns the object the web view registered for JavaScript as TKLiveForm, so tests can
        // call its methods directly, as the form page does.
        return (TKLiveWebView.FormBridge) shadowOf(web()).getJavascriptInterface("TKLiveForm");
    }

    private String open(String formId) throws Exception {
        // formId goes into the JSON unescaped, so it must not contain quotes; formNum is always 1.
        pubMsg(true, TKLiveConstants.MSG_QUESTIONNAIRE, "{\"formId\":\"" + formId + "\",\"formNum\":\"1\"}");
        // Waits until a URL for this form has loaded. The trailing & keeps f1 from also matching a
        // loaded form_id such as f12.
        await(() -> shadowOf(web()).getLastLoadedUrl() != null && shadowOf(web()).getLastLoadedUrl().contains("form_id=" + formId + "&"));
        return shadowOf(web()).getLastLoadedUrl();
    }

    private static Object get(Object object, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only type itself and not its superclasses, so type must be the
        // declaring class. setAccessible is what makes private fields readable.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void opensTheFormInItsMode() throws Exception {
        start(roomIntent(1, ""));
        // With role 2 from roomIntent, the form opens for writing, in English, with type qa.
        assertTrue(open("f1").contains("mode=write&form_id=f1&form_num=1&type=qa&lang=en_us"));
        // Caches answers the way the page does on input, then closes the dialog through the
        // bridge.
        page().answers("{\"q1\":\"a\"}");
        page().close();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Reopening the same form restores the cached answers, while a different form opens
        // without any.
        open("f1");
        assertNotNull(web().getAnswerData());
        open("f2");
        assertNull(web().getAnswerData());
        // Once the shared own user's role is changed to 4, the next form opens in preview mode.
        TKRoomManager.getInstance().getMySelf().role = 4;
        assertTrue(open("f3").contains("mode=preview"));
    }

    @Test
    public void pageCallbacks() throws Exception {
        start(roomIntent(1, ""));
        open("f1");
        // An error from the page shows as a toast. An empty message shows none, so the count stays
        // at 1.
        page().error("bad answer");
        idle();
        assertEquals("bad answer", ShadowToast.getTextOfLatestToast());
        page().error("");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // Submitting closes the dialog and shows one more toast, making the count 2.
        page().submit();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void endSubmitsTheCachedAnswers() throws Exception {
        start(roomIntent(1, ""));
        open("f1");
        page().answers("{\"q1\":\"a\"}");
        page().close();
        // Deleting the questionnaire message shows stop_answering and tells the page to run
        // endQuestionnaire.
        pubMsg(false, TKLiveConstants.MSG_QUESTIONNAIRE, "{}");
        assertEquals(activity.getString(R.string.stop_answering), ShadowToast.getTextOfLatestToast());
        assertEquals("endQuestionnaire()", shadowOf(web()).getLastEvaluatedJavascript());
        // settle gives the cached answers time to reach the server, and after that the same form
        // reopens in preview mode.
        settle();
        assertTrue(open("f1").contains("mode=preview"));
    }

    @Test
    public void refreshesTheFormVersion() throws Exception {
        start(roomIntent(1, ""));
        // The version is saved before the dialog exists, so the constructor reads the cached value
        // first. The await then sees both the stored value and the dialog's field change to
        // FORM_VERSION.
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
        View decor = activity.getWindow().getDecorView();
        // A layout pass before the display shrinks gives the baseline height, so the drop to 100
        // reads as the keyboard opening.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(100);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // Advances the looper clock by a second so that delayed or animated movement of the web
        // view can finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(web().getTranslationY() < 0);
        // Growing back to 470 reads as the keyboard closing, and the web view returns to a
        // translation of 0.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(470);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, web().getTranslationY(), 0);
    }

    // Q&A tabs

    private static final String BOB = "{\"id\":\"90\",\"content\":\"hi\",\"userName\":\"Bob\",\"userRoleId\":2,\"createTime\":1}";
    /**
     * Replies to question id 1. The fresh server numbers questions from 1, so this reply joins the
     * first question a test asks.
     */
    private static final String REPLY = "{\"questionId\":\"1\",\"userName\":\"Tom\",\"content\":\"Because\"}";

    private View tab(int i) {
        // Tab indexes follow the titles the tests assert: 0 is Mine, 1 is All, 2 is Published.
        return activity.getFragmentManager().getFragments().get(i).getView();
    }

    private RecyclerView list(int i) {
        return tab(i).findViewById(R.id.rv_my_question);
    }

    private TextView tabTitle(View tabs, int i) {
        // The tab titles sit in the first child of the tab bar, one TextView per tab.
        return (TextView) ((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(i);
    }

    private String tabTitle(int i) {
        return tabTitle(activity.findViewById(R.id.live_qa_view), i).getText().toString();
    }

    private int rows(int tab) {
        return list(tab).getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    private View row(int tab, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list(tab).getAdapter();
        // Creates and binds a new holder for position i instead of reading a laid-out row, so rows
        // off screen can be checked too; view type 0 is assumed.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(tab), 0);
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private void ask(String question) throws Exception {
        // Tapping the input opens a popup. Its first child is the text field and its second is the
        // send button.
        activity.findViewById(R.id.tv_input_question).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.getChildAt(0)).setText(question);
        popup.getChildAt(1).performClick();
        settle();
    }

    private Object refresh(int i, String field) throws Exception {
        // Reads a private field of the tab's SmartRefreshLayout by reflection.
        return get(tab(i).findViewById(R.id.refresh_my_question), SmartRefreshLayout.class, field);
    }

    /**
     * Calls the refresh listener as a pull-down gesture would, then gives the page request time to
     * finish.
     */
    private void pull(int i) throws Exception {
        ((OnRefreshListener) refresh(i, "mRefreshListener")).onRefresh(tab(i).findViewById(R.id.refresh_my_question));
        settle();
    }

    /**
     * Asks through the UI so the server holds the questions, then starts a new activity that has
     * to load them from the server.
     */
    private void startWith(int questions) throws Exception {
        start(roomIntent(3, ""));
        for (int i = 1; i <= questions; i++) {
            ask("q" + (100 + i));
        }
        start(roomIntent(3, ""));
    }

    @Test
    public void loadsTheFirstPage() throws Exception {
        startWith(3);
        // Three questions fit in the first page of 20. All three count in both All and Mine
        // because the same user asked them.
        await(() -> rows(1) == 3);
        assertEquals("All (3)", tabTitle(1));
        assertEquals("Mine (3)", tabTitle(0));
        // Recreates the activity with the lists loaded; nothing is asserted afterwards, so the
        // test only requires that this not throw.
        controller.recreate();
    }

    @Test
    public void pullsOlderPages() throws Exception {
        // The server's first page holds the newest 20 of the 25 questions, and asking q126 after
        // loading adds a row, which makes 21.
        startWith(25);
        ask("q126");
        assertEquals(21, rows(0));
        // Paths under /gone match no route on the local server, which answers 400, so the pull
        // fails with a toast.
        TKLiveConstants.liveApiHost = host + "/gone";
        pull(0);
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
        TKLiveConstants.liveApiHost = host;
        // The second pull brings in the older questions, so the oldest one, q101, becomes the
        // first row of Mine.
        pull(0);
        assertEquals(26, rows(0));
        assertEquals("q101", ((TextView) row(0, 0).findViewById(R.id.tv_question_item_content)).getText().toString());
        // Reaching the end shows footer_nothing, and pull-to-refresh ends up disabled on both the
        // Mine and Published tabs.
        assertEquals(activity.getString(R.string.footer_nothing), ShadowToast.getTextOfLatestToast());
        assertEquals(false, refresh(0, "mEnableRefresh"));
        assertEquals(false, refresh(2, "mEnableRefresh"));
    }

    @Test
    public void asksAQuestion() throws Exception {
        start(roomIntent(3, ""));
        // The question appears in Mine and All straight after asking, and the Mine count follows.
        ask("Why?");
        assertEquals(1, rows(0));
        assertEquals("Mine (1)", tabTitle(0));
        assertEquals(1, rows(1));
        // With the host pointing at no route, the next ask fails and shows request_failed.
        TKLiveConstants.liveApiHost = host + "/gone";
        ask("Again?");
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherUsersQuestionArrives() throws Exception {
        start(roomIntent(3, ""));
        // Another user's question lands in All and puts a right-hand drawable on that tab's title,
        // which here is read through the first child of rl_im.
        pubMsg(true, TKLiveConstants.MSG_QUESTION, BOB);
        assertEquals(1, rows(1));
        assertNotNull(tabTitle(((ViewGroup) activity.findViewById(R.id.rl_im)).getChildAt(0), 1).getCompoundDrawables()[2]);
    }

    @Test
    public void replyJoinsItsQuestion() throws Exception {
        start(roomIntent(3, ""));
        ask("Why?");
        // questionId 1 matches the question just asked, so the reply shows under that row. A
        // remind_reply_content toast appears, and the marker is set on All but not on Mine.
        pubMsg(true, TKLiveConstants.MSG_ANSWER, REPLY);
        assertEquals(1, ((ViewGroup) row(0, 0).findViewById(R.id.ll_answer_container)).getChildCount());
        assertEquals(activity.getString(R.string.remind_reply_content), ShadowToast.getTextOfLatestToast());
        assertNull(tabTitle(activity.findViewById(R.id.live_qa_view), 0).getCompoundDrawables()[2]);
        assertNotNull(tabTitle(activity.findViewById(R.id.live_qa_view), 1).getCompoundDrawables()[2]);
    }

    @Test
    public void publishesAndUnpublishes() throws Exception {
        start(roomIntent(3, ""));
        // Publishing Bob's question adds it to Published. Deleting the publish message, which
        // needs only the id, removes it again and the count drops to 0.
        pubMsg(true, TKLiveConstants.MSG_PUBLISH, BOB);
        assertEquals(1, rows(2));
        assertEquals("Published (1)", tabTitle(2));
        pubMsg(false, TKLiveConstants.MSG_PUBLISH, "{\"id\":\"90\"}");
        assertEquals(0, rows(2));
        assertEquals("Published (0)", tabTitle(2));
    }

    @Test
    public void disablesQuestions() throws Exception {
        start(roomIntent(3, ""));
        // Forbidding questions disables the input. Lifting the ban enables it again and restores
        // the prompt text.
        pubMsg(true, TKLiveConstants.MSG_FORBID_QA, "{}");
        assertFalse(activity.findViewById(R.id.tv_input_question).isEnabled());
        pubMsg(false, TKLiveConstants.MSG_FORBID_QA, "{}");
        assertEquals(activity.getString(R.string.enter_your_question), text(R.id.tv_input_question));
        assertEquals(true, activity.findViewById(R.id.tv_input_question).isEnabled());
    }

    @Test
    public void rowsShowNamesDatesAndReplies() throws Exception {
        // Two own questions followed by Bob's question put Bob's at index 2 of All, since the list
        // runs oldest to newest.
        startWith(2);
        pubMsg(true, TKLiveConstants.MSG_ANSWER, REPLY);
        pubMsg(true, TKLiveConstants.MSG_ANSWER, REPLY);
        pubMsg(true, TKLiveConstants.MSG_QUESTION, BOB);
        // Own rows hide the name and other users' rows show it. The date is createTime 1 formatted
        // by DataUtil.
        assertEquals(View.GONE, row(0, 0).findViewById(R.id.tv_question_item_name).getVisibility());
        assertEquals("Bob", ((TextView) row(1, 2).findViewById(R.id.tv_question_item_name)).getText().toString());
        assertEquals(DataUtil.formatDate(1), ((TextView) row(1, 2).findViewById(R.id.tv_question_item_date)).getText().toString());
        assertEquals(3, ((ViewGroup) row(0, 0).findViewById(R.id.ll_answer_container)).getChildCount());
        // The bottom line shows under the first row of Mine and is hidden under the second, which
        // is the last one.
        assertEquals(View.VISIBLE, row(0, 0).findViewById(R.id.view_bottom_line_question).getVisibility());
        assertEquals(View.GONE, row(0, 1).findViewById(R.id.view_bottom_line_question).getVisibility());
    }

    // Live view and the start

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ViewGroup.MarginLayoutParams params(int id) {
        return (ViewGroup.MarginLayoutParams) activity.findViewById(id).getLayoutParams();
    }

    private LargeClassLiveView liveView() {
        // The LargeClassLiveView is the grandparent of the sv_live surface.
        return (LargeClassLiveView) activity.findViewById(R.id.sv_live).getParent().getParent();
    }

    // the README's start example
    @Test
    public void start() throws Exception {
        // The live address here is the local server's root URL.
        start(roomIntent(3, host));
        pubMsg(true, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        // Waits up to about 3 s for the v_bg cover to hide after the class begins.
        await(() -> !shown(R.id.v_bg));
        String screen = "status: " + text(R.id.tv_live_status) + (shown(R.id.ll_live_status) ? "" : " (hidden)")
                + "\nloading: " + shown(R.id.rl_loadding) + "\nvideo: " + shown(R.id.sv_live)
                + "\ntabs: " + tabTitle(0) + " | " + tabTitle(1) + " | " + tabTitle(2);
        // This state is printed only; nothing in it is asserted.
        System.out.println(screen);
        // Ending the class shows live_statue2, clears isClassBegin and makes the status bar
        // visible again.
        pubMsg(false, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        assertEquals(activity.getString(R.string.live_statue2), text(R.id.tv_live_status));
        assertTrue(!RoomSession.isClassBegin && shown(R.id.ll_live_status));
    }

    @Test
    @Config(qualifiers = "w1920dp-h1080dp")
    public void sizesFromTheScreen() throws Exception {
        // At Robolectric's default mdpi density one dp is one pixel, so these sizes are pixels on
        // a 1920 x 1080 screen.
        start(roomIntent(3, ""));
        assertEquals(1738, params(R.id.sv_live).width);
        assertEquals(977, params(R.id.v_bg).height);
        assertEquals(434, params(R.id.rl_im).width);
        assertEquals(977 - 325, params(R.id.rl_im).height);
        assertEquals(434 * 3 + 91, params(R.id.rl_live_teabg).leftMargin);
        // A second start with layout 2 checks that layout's own sizes on the same screen.
        start(roomIntent(2, ""));
        assertEquals(1440, params(R.id.sv_live).width);
        assertEquals(270 + 97, params(R.id.rl_im).topMargin);
    }

    @Test
    public void playsTheLiveAddress() throws Exception {
        start(roomIntent(1, ""));
        // An address with no scheme goes in first and nothing is asserted about it. The server URL
        // then shows the loading view until the video appears.
        liveView().onPlayLive("no scheme", false);
        liveView().onPlayLive(host, false);
        assertTrue(shown(R.id.rl_loadding));
        await(() -> !shown(R.id.v_bg));
        assertTrue(!shown(R.id.rl_loadding) && shown(R.id.sv_live));
        // Playing again releases the previous player, whose released flag is read through the
        // private mMediaPlayer field.
        Object player = get(liveView(), LargeClassLiveView.class, "mMediaPlayer");
        liveView().onPlayLive(host, false);
        assertEquals(true, get(player, IjkMediaPlayer.class, "released"));
    }

    @Test
    public void pauseReleasesAndResumePlays() throws Exception {
        // The class is already begun when the activity starts, so pausing hides the video and
        // resuming brings it back once it has loaded.
        RoomSession.isClassBegin = true;
        start(roomIntent(1, host));
        controller.pause();
        settle();
        assertTrue(!shown(R.id.sv_live));
        controller.resume();
        await(() -> !shown(R.id.rl_loadding) && shown(R.id.sv_live));
        // After a full teardown the loading view must stay hidden.
        controller.pause().stop().destroy();
        assertTrue(!shown(R.id.rl_loadding));
    }

    @Test
    public void errorsRetryOrShowNoNetwork() throws Exception {
        RoomSession.isClassBegin = true;
        start(roomIntent(1, ""));
        // Expected retry delays are 1000, 2000 and 4000 ms, doubling for three errors, and then
        // 1000 again on the fourth.
        for (long delay : new long[] {1000, 2000, 4000, 1000}) {
            liveView().onError(null, -10000, 0);
            idle();
            // The retry delay is measured as the time from now until the next task on the main
            // looper.
            assertEquals(delay, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
            // Advancing by exactly that delay runs the pending retry before the next error
            // arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay));
        }
        RoomSession.isClassBegin = false;
        start(roomIntent(1, "file:///no/such/live"));
        // The class is not begun but a begin click is set. An error then shows the loading view,
        // which has to hide again within about 3 s.
        liveView().setOnClickClassBegin(true);
        liveView().onError(null, -10000, 0);
        assertTrue(shown(R.id.rl_loadding));
        await(() -> !shown(R.id.rl_loadding));
        // With no active network, an error sets the status to live_statue3.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        liveView().onError(null, -10000, 0);
        assertEquals(activity.getString(R.string.live_statue3), text(R.id.tv_live_status));
    }

    @Test
    public void statusLatchesAfterTheClass() throws Exception {
        // Before the class the status reads live_statue1. Once the class-begin message is deleted,
        // a later onStatus(true) still leaves live_statue2.
        start(roomIntent(1, ""));
        assertEquals(activity.getString(R.string.live_statue1), text(R.id.tv_live_status));
        pubMsg(false, TKLiveConstants.MSG_CLASS_BEGIN, "{}");
        liveView().onStatus(true);
        assertEquals(activity.getString(R.string.live_statue2), text(R.id.tv_live_status));
    }

    @Test
    public void placesTheChatAndQA() throws Exception {
        // Layout 3 puts the chat and Q&A container in rl_im. Layout 1 has no Q&A view and a single
        // child in rl_im. show_im false leaves rl_im empty, and layout 4 nests the container three
        // levels under the content root.
        start(roomIntent(3, ""));
        ViewGroup im = activity.findViewById(R.id.rl_im);
        assertTrue(im.getChildAt(0) instanceof TKLiveChatQAContainer);
        start(roomIntent(1, ""));
        assertNull(activity.findViewById(R.id.live_qa_view));
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.rl_im)).getChildCount());
        start(roomIntent(3, "").putExtra("show_im", false));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_im)).getChildCount());
        start(roomIntent(4, ""));
        ViewGroup root = activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0) instanceof TKLiveChatQAContainer);
    }
}
