/*
 * Lays out a 16:9 live video surface with a quarter-width side column (teacher background above,
 * chat panel below), plays a stream URL through IjkMediaPlayer and switches loading, status and
 * background overlays to match playback. Child views exist only after setActivity, so every other
 * public method must come after it. Playback runs onPlayLive → prepareAsync → onPrepared (start) →
 * onInfo (first frame shows the video); onError may schedule a replay. The flags isPlay, isPause,
 * isDelClassBegin and isClickClassBegin, plus delayMillis, carry state between these callbacks.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.NavigationBarHeightUtil;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.talkcloud.room.TKRoomManager;

import java.io.IOException;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LargeClassLiveView extends RelativeLayout implements
		IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnErrorListener {
	private RelativeLayout rlLiveTeabg, rlLoading, rlIm;
	private TextView tvLiveStatus, tv_load;
	private ImageView loadingImageView, ivTeaBg;
	private LinearLayout llLiveStatus;
	private SurfaceView surfaceView;
	private TKLiveChatQAContainer container;
	private IjkMediaPlayer mMediaPlayer;
	/**
	 * isPlay is set while a player is starting and cleared on the first rendered frame, an error,
	 * pause or release; while set, onPlayLive returns at once.
	 */
	private boolean isPause, isTeaClassBegin, isPlay, isClickClassBegin;
	/**
	 * delayMillis is the wait before an error-driven replay and cycles 1000, 2000, 4000, then back
	 * to 1000; mLayoutState 2 or 4 puts the chat column on the left and hides the teacher
	 * background.
	 */
	private int connectionCount, mVideoWid, wid, hid, xmHei, toolBarHeight,
			delayMillis = 1000, mLayoutState;
	private Context mContext;
	private View v_bg, contentView;
	/**
	 * Latched true by onStatus(false); afterwards onStatus ignores every call until onPlayLive
	 * clears it.
	 */
	private boolean isDelClassBegin;

	private LargeClassRoomActivity largeClassRoomActivity;

	public LargeClassLiveView(Context context) {
		this(context, null);
	}

	/**
	 * Inflates the layout and binds the child views, so any other public method called before this
	 * one meets null fields.
	 */
	public void setActivity(LargeClassRoomActivity context, int mLayoutState) {
		this.largeClassRoomActivity = context;
		this.mLayoutState = mLayoutState;
		initView(mContext);
	}

	public LargeClassLiveView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LargeClassLiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.mContext = context;
	}

	private void initView(Context context) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.tk_layout_large_class_live, this);
		surfaceView = contentView.findViewById(R.id.sv_live);
		v_bg = contentView.findViewById(R.id.v_bg);
		ivTeaBg = contentView.findViewById(R.id.iv_live_teabg);
		rlLiveTeabg = contentView
				.findViewById(R.id.rl_live_teabg);
		llLiveStatus = contentView
				.findViewById(R.id.ll_live_status);
		tvLiveStatus = contentView.findViewById(R.id.tv_live_status);
		loadingImageView = contentView
				.findViewById(R.id.loadingImageView);
		SkinTool.getInstance().setLoadingSkin(mContext, loadingImageView);
		tv_load = contentView.findViewById(R.id.tv_load);
		rlIm = contentView.findViewById(R.id.rl_im);
		rlLoading = contentView
				.findViewById(R.id.rl_loadding);

		// Posted so sizing runs after this view is attached; the screen width is a first guess
		// that the width check at the end of the sizing pass corrects.
		rlLoading.post(new Runnable() {

			@Override
			public void run() {
				initView(ScreenScale.getScreenWidth());
			}
		});

		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		surfaceView.setZOrderMediaOverlay(true);
		// Starts with the live_statue1 text and the video hidden behind the background views.
		onStatus(true);
		onLiveViewState(false);
	}

	/**
	 * Sizes are integer pixels and every division truncates first. With a 1920x1080 screen:
	 * toolBarHeight = (1920/7*3)/4*0.5 = 102. The 16:9 width of the remaining 978 px height is
	 * 1738, which fits in 1920, so mVideoWid = 1738, videoLeft = 91 and videoTop = 0. The
	 * surface is then 1738x977. With a 3:4 height-to-width ratio, h = 434*3/4 = 325.
	 */
	private void initView(int width) {
		wid = width;
		hid = ScreenScale.getScreenHeight();

		// 适配小米平板
		if ("MI PAD 4".equals(Build.MODEL)) {
			xmHei = NavigationBarHeightUtil
					.getCurrentNavigationBarHeight((Activity) mContext);
			hid += 96;
			hid -= xmHei;
		}

		// 学生教室大画面为 w：h=7:3 占高（1/4）的50%
		toolBarHeight = (int) ((wid / 7 * 3) / 4 * 0.5);
		// If the 16:9 width of the space under the toolbar exceeds the screen width, the video is
		// width-bound (full width, videoLeft 0, centred vertically by videoTop); otherwise it is
		// height-bound and centred horizontally.
		int videoLeft = (hid - toolBarHeight) * 16
				/ 9 > wid ? 0 : (wid - (hid - toolBarHeight) * 16 / 9) / 2;
		mVideoWid = (hid - toolBarHeight) * 16 / 9 > wid ? wid : (hid - toolBarHeight) * 16 / 9;
		// h is the teacher-area height: a quarter of the video width scaled by RoomInfo's
		// height/width ratio.
		int h = mVideoWid / 4 * RoomInfo.getInstance().getHid_ratio()
				/ RoomInfo.getInstance().getWid_ratio();

		LayoutParams lp2 = (LayoutParams) surfaceView.getLayoutParams();
		lp2.width = mVideoWid;
		lp2.height = lp2.width * 9 / 16;
		surfaceView.setLayoutParams(lp2);

		// v_bg takes the same size as the surface so it covers the video area while the surface is
		// hidden.
		LayoutParams lp3 = (LayoutParams) v_bg.getLayoutParams();
		lp3.width = mVideoWid;
		lp3.height = lp3.width * 9 / 16;
		v_bg.setLayoutParams(lp3);

		int videoTop = (hid - toolBarHeight) * 16 / 9 > wid ? (hid
				- toolBarHeight - lp2.height) / 2 : 0;

		// The chat column fills the right quarter below the teacher area; in the 1920x1080 case it
		// is 434 wide, 977-325 = 652 tall, with top margin 325.
		LayoutParams lp4 = (LayoutParams) rlIm.getLayoutParams();
		lp4.width = mVideoWid / 4;
		lp4.height = lp2.height - h;
		lp4.topMargin = h + videoTop;
		lp4.rightMargin = videoLeft;

		if (mLayoutState == 4 || mLayoutState == 2) {
			rlIm.setBackground(null);
			rlLiveTeabg.setVisibility(View.GONE);
			lp4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}

		rlIm.setLayoutParams(lp4);

		// The teacher background sits in the same quarter above the chat column: leftMargin
		// 434*3+91 = 1393, height h. lp5 and lp6 are edited in place without setLayoutParams.
		LayoutParams lp5 = (LayoutParams) rlLiveTeabg.getLayoutParams();
		lp5.width = lp4.width;
		lp5.height = h;
		lp5.rightMargin = videoLeft;
		lp5.leftMargin = lp4.width * 3 + videoLeft;
		lp5.topMargin = videoTop;
		LayoutParams lp6 = (LayoutParams) ivTeaBg.getLayoutParams();
		lp6.width = lp4.width;
		lp6.height = h * 3 / 5;

		// Posted so the measured widths of the status and loading views are known. They are
		// centred on the video middle in layouts 2 and 4, else at 3/8 of the video width, the
		// middle of the area left of the column: 91+217*3 = 742 minus half their width.
		llLiveStatus.post(new Runnable() {
			@Override
			public void run() {
				LayoutParams statusLp = (LayoutParams) llLiveStatus
						.getLayoutParams();
				LayoutParams loadingLp = (LayoutParams) rlLoading
						.getLayoutParams();

				if (mLayoutState == 4 || mLayoutState == 2) {
					statusLp.leftMargin = videoLeft + mVideoWid / 2
							- llLiveStatus.getMeasuredWidth() / 2;
					loadingLp.leftMargin = videoLeft + mVideoWid / 2
							- rlLoading.getMeasuredWidth() / 2;
				} else {
					loadingLp.leftMargin = videoLeft + mVideoWid / 8 * 3
							- rlLoading.getMeasuredWidth() / 2;
					statusLp.leftMargin = videoLeft + mVideoWid / 8 * 3
							- llLiveStatus.getMeasuredWidth() / 2;
				}
				llLiveStatus.setLayoutParams(statusLp);
				rlLoading.setLayoutParams(loadingLp);

				// 实际宽度与计算所用宽度不一致时按实际宽度重新布局
				if (contentView.getWidth() > 100 && Math.abs(width - contentView.getWidth()) > 10) {
					initView(contentView.getWidth());
				}
			}
		});
	}

	/**
	 * Does nothing unless RoomControler allows the chat list. The chat view is detached first
	 * because a view can have only one parent. With roomlayout 3 it is wrapped in the shared
	 * container, which is added to rlIm only while rlIm is empty; otherwise the chat view goes
	 * straight into rlIm.
	 */
	public void setImView(RelativeLayout v) {
		if (!RoomControler.isShowImList()) {
			return;
		}
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		JSONObject roomJson = TKRoomManager.getInstance().getRoomProperties();
		if (roomJson != null && 3 == roomJson.optInt("roomlayout")) {
			if (container == null) {
				container = new TKLiveChatQAContainer(mContext);
			}
			container.setChatView(v);
			if (rlIm != null && rlIm.getChildCount() == 0) {
				rlIm.addView(container);
			}
		} else {
			rlIm.addView(v);
		}

	}

	/**
	 * Moves the chat view into leftLayout inside the container, filling it; an existing container
	 * is reused and does not get setChatView again.
	 */
	public void setLeftChatQAContainer(RelativeLayout leftLayout, RelativeLayout mChatLayout) {
		ViewParent parent = mChatLayout.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(mChatLayout);
		}
		if (null == container) {
			container = new TKLiveChatQAContainer(mContext);
			container.setChatView(mChatLayout);
		}
		leftLayout.addView(container);
		RelativeLayout.LayoutParams lp5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		container.setLayoutParams(lp5);
	}
	/**
	 * 直播画面显示状态
	 * 
	 * @param b
	 *            true表示显示直播画面
	 */
	public void onLiveViewState(boolean b) {
		// In layouts 2 and 4 the teacher background stays hidden whatever b is.
		surfaceView.setVisibility(b ? View.VISIBLE : View.GONE);
		if (mLayoutState == 4 || mLayoutState == 2) {
			rlLiveTeabg.setVisibility(View.GONE);
		} else {
			rlLiveTeabg.setVisibility(b ? View.GONE : View.VISIBLE);
		}

		ivTeaBg.setVisibility(b ? View.GONE : View.VISIBLE);
		v_bg.setVisibility(b ? View.GONE : View.VISIBLE);
		llLiveStatus.setVisibility(b ? View.GONE : View.VISIBLE);
	}

	/**
	 * 直播状态显示与隐藏
	 * 
	 * @param b
	 *            true表示显示
	 */
	public void liveStatus(boolean b) {
		llLiveStatus.setVisibility(b ? View.VISIBLE : View.GONE);
	}

	/**
	 * false hides the surface and latches isDelClassBegin, so later calls, including true, change
	 * nothing until onPlayLive resets the latch; b picks live_statue1 or live_statue2.
	 */
	public void onStatus(boolean b) {
		if(isDelClassBegin){
			return;
		}
		isDelClassBegin = !b;
		if (isDelClassBegin) {
			surfaceView.setVisibility(View.GONE);
		}
		tvLiveStatus.setText(mContext
				.getString(b ? R.string.live_statue1 : R.string.live_statue2));
	}

	/**
	 * 播放直播
	 * 
	 * @param url
	 *            地址
	 * @param isLoadingHelp
	 */
	public void onPlayLive(String url, boolean isLoadingHelp) {
		// A null or empty URL leaves all views and flags untouched.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		try {
			if (isPlay) {
				return;
			}
			isDelClassBegin = false;
			isPlay = true;
			tv_load.setText(mContext.getResources()
					.getString(isLoadingHelp ? R.string.help_loading : R.string.please_be_patient));
			// 显示LOADING控件
			setVideoLoading(true);
			llLiveStatus.setVisibility(View.GONE);
			// Any earlier player is released before a new one is built and configured.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new IjkMediaPlayer();
			IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
			// Hardware decoding is off, start-on-prepared is off so onPrepared starts playback
			// itself, and small probe size, short analyze duration, no packet buffering and frame
			// dropping shorten startup.
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 8);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
			mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setDisplay(surfaceView.getHolder());
			// Each call adds another callback; on every surface change each one re-attaches the
			// current player to the new holder.
			surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceCreated(SurfaceHolder holder) {

				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					if (mMediaPlayer != null) {
						mMediaPlayer.setDisplay(holder);
					}
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {

				}
			});

			// prepareAsync returns immediately; onPrepared, onInfo and onError drive the rest.
			mMediaPlayer.setDataSource(mContext, Uri.parse(url), null);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// On failure the flags and views are rolled back so a later onPlayLive can try again.
			e.printStackTrace();
			isPlay = false;
			setVideoLoading(false);
			onLiveViewState(false);
		}
	}

	/**
	 * 退出直播
	 */
	public void onRelease() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		isPlay = false;
		setVideoLoading(false);
	}

	/**
	 * 暂停直播
	 */
	public void onPauseLive() {
		// Pausing releases the player entirely; isPause tells onResumeLive to build a fresh one
		// from RoomInfo's live URL.
		isPause = true;
		isPlay = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		surfaceView.setZOrderMediaOverlay(false);
		surfaceView.setVisibility(View.GONE);
	}

	/**
	 * 继续直播
	 */
	public void onResumeLive() {
		// Without a prior pause, only the surface is shown again.
		if (isPause) {
			onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
		}
		surfaceView.setVisibility(View.VISIBLE);
		surfaceView.setZOrderMediaOverlay(true);
		isPause = false;
	}

	@Override
	public void onPrepared(IMediaPlayer mp) {
		// mMediaPlayer is null if the player was released before preparation finished.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
		rlLoading.setVisibility(View.GONE);
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		switch (what) {
		// Clearing isPlay on the first frame lets a later onPlayLive start a new player.
		case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 第一次渲染视频画面，直播是第一帧，回放是视频播放时间开始显示
			setVideoLoading(false);
			onLiveViewState(true);
			isPlay = false;
			connectionCount = 0;
			break;
		}
		return false;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Every error resets the playback state; isClickClassBegin grants one immediate replay and
		// is then cleared.
		isPlay = false;
		setVideoLoading(false);
		onLiveViewState(false);

		if (isClickClassBegin) {
			onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
			isClickClassBegin = false;
		}

		switch (what) {
		// For this code with network available, the status text follows isTeaClassBegin, and once
		// class has begun the loading view shows and a replay is scheduled after delayMillis.
		case -10000:
			if (Tools.isNetworkAvailable(mContext)) {
				onStatus(!isTeaClassBegin);
				onLiveViewState(false);
				if (RoomSession.isClassBegin) {
					rlLoading.setVisibility(View.VISIBLE);
					llLiveStatus.setVisibility(View.GONE);
					rlLoading.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The cast needs an Activity context; no replay once the activity is
							// finishing.
							if (mContext != null && !((Activity) mContext).isFinishing()) {
								onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
								// The delay is advanced for the next failure; this wait was fixed
								// when postDelayed was called.
								if (delayMillis == 1000) {
									delayMillis = 2000;
								} else if (delayMillis == 2000) {
									delayMillis = 4000;
								} else {
									delayMillis = 1000;
								}
							}
						}
					}, delayMillis);
				}
			} else {
				// Without network no replay is scheduled; only the live_statue3 text is shown.
				onLiveViewState(false);
				tvLiveStatus.setText(mContext.getString(R.string.live_statue3));
			}
			break;
		}

		return false;
	}

	/**
	 * 直播视频加载状态
	 * 
	 * @param isLoading
	 *            是否是加载状态
	 */
	public void setVideoLoading(boolean isLoading) {
		rlLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		// Here only layout 4 keeps the teacher background hidden; in layout 2 it follows
		// isLoading.
		if (mLayoutState == 4) {
			rlLiveTeabg.setVisibility(View.GONE);
		} else {
			rlLiveTeabg.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		}
		// The status text is hidden while loading and shown otherwise.
		tvLiveStatus.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}

	/**
	 * When set before playback starts, the next onError replays once at once, before its delayed
	 * retry logic.
	 */
	public void setOnClickClassBegin(boolean isClickClassBegin) {
		this.isClickClassBegin = isClickClassBegin;
	}
}
