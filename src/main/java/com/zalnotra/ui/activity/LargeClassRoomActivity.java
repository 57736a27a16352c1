/*
 * onCreate copies the launch extras into a JSON object, joins the room with it, and fills RoomInfo
 * from the same object. It then builds one of two layouts and starts playback if the shared class
 * flag is already set. onRoomMsg handles class begin and end, and questionnaire start and end, and
 * passes every other message to the Q&A view, which it finds by id. The lifecycle callbacks
 * forward to the live view.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talkcloud.room.RoomUser;
import com.talkcloud.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.view.LargeClassLiveView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start: joins the room from the Intent's extras, shows the live view with the chat, and
 * routes the room's messages.
 */
public class LargeClassRoomActivity extends Activity implements TKRoomManager.RoomObserver {
    /**
     * Each of these keys is copied from the extras. An absent extra gives null, and JSONObject.put
     * drops the key, so later optInt and optString calls fall back to their defaults.
     */
    private static final String[] ROOM_EXTRAS = {"serial", "roomlayout", "live_address", "wid_ratio", "hid_ratio", "show_im"};
    private LargeClassLiveView mLiveView;
    private TKLiveWjDialog mWjDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // This must be set before any live API call, because TKLiveApi and TKLiveConstants build
        // every URL from this host.
        TKLiveConstants.liveApiHost = extras.getString("api_host");
        JSONObject properties = new JSONObject();
        try {
            for (String key : ROOM_EXTRAS) {
                properties.put(key, extras.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RoomUser mySelf = new RoomUser(extras.getString("userid"), extras.getString("nickname"), extras.getInt("role"));
        TKRoomManager.getInstance().joinRoom(properties, mySelf, this);
        // RoomInfo is filled here, before the class-begin check below reads the live address from
        // it.
        RoomInfo.getInstance().setRoomProperties(properties);

        // A missing roomlayout reads as 0 and takes the single-pane branch.
        int roomLayout = properties.optInt("roomlayout");
        mLiveView = new LargeClassLiveView(this);
        mLiveView.setActivity(this, roomLayout);
        RelativeLayout chatLayout = new RelativeLayout(this);
        // Layouts 2 and 4 split the width by weight in the ratio 1:3. On a 1200 px screen, the
        // left chat/Q&A column gets 300 px and the live view gets 900 px.
        if (roomLayout == 2 || roomLayout == 4) {
            LinearLayout root = new LinearLayout(this);
            RelativeLayout leftLayout = new RelativeLayout(this);
            root.addView(leftLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            root.addView(mLiveView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3));
            setContentView(root);
            mLiveView.setLeftChatQAContainer(leftLayout, chatLayout);
        } else {
            setContentView(mLiveView);
            mLiveView.setImView(chatLayout);
        }
        // When the shared flag already says the class is on, playback starts now; otherwise it
        // waits for the begin message in onRoomMsg.
        if (RoomSession.isClassBegin) {
            mLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
        }
    }

    @Override
    public void onRoomMsg(boolean add, String name, String fromId, String data) {
        switch (name) {
            case TKLiveConstants.MSG_CLASS_BEGIN:
                // The flag is static, so it survives this activity and is read again by the next
                // onCreate.
                RoomSession.isClassBegin = add;
                if (add) {
                    mLiveView.setOnClickClassBegin(true);
                    mLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
                } else {
                    mLiveView.onRelease();
                    mLiveView.onStatus(false);
                    mLiveView.liveStatus(true);
                }
                break;
            case TKLiveConstants.MSG_QUESTIONNAIRE:
                // The dialog is created on the first questionnaire message and reused afterwards,
                // so an end message can reach the dialog that a start message opened.
                if (mWjDialog == null) {
                    mWjDialog = new TKLiveWjDialog(this);
                }
                if (add) {
                    try {
                        // The data must be JSON with the string fields formId and formNum.
                        // Malformed data is only logged, and no dialog is shown.
                        JSONObject form = new JSONObject(data);
                        mWjDialog.setFormId(form.getString("formId")).setFormNum(form.getString("formNum")).loadUrl();
                        mWjDialog.show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mWjDialog.endQuestionnaire();
                }
                break;
            default:
                // Any other message name goes to the view that TKLiveQAView tags with this id.
                // When no such view is in the layout, the message is dropped.
                TKLiveQAView qaView = findViewById(R.id.live_qa_view);
                if (qaView != null) {
                    qaView.onQAMessage(add, name, data);
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLiveView.onResumeLive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLiveView.onPauseLive();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The live view is also released on a class-end message, so onRelease can run twice for
        // one view.
        mLiveView.onRelease();
    }
}
