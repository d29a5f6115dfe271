/*
 * Shows the in-call screen for an incoming Linphone SIP call from a doorbell. It finds the
 * doorbell entry by the SIP name passed in the intent and uses it to choose the video source: an
 * RTSP player, an MJPEG stream or a static placeholder. Buttons hang up, switch between speaker
 * and earpiece, and unlock the door. Unlocking goes one of three ways: an HTTP request built from
 * the stream URL, a configured lock URL, or a DTMF digit sent as SIP INFO. The constructor creates
 * the broadcast receiver and clock task, onCreate registers and schedules them, and onPause and
 * onDestroy unregister the receiver. Static accessors take the activity as an argument and expose
 * its counter, timer, flags and entry to code outside the class.
 */
package cz.dratemex.ihcmarf.activity;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.view.MjpegView;

import app.activity.CallStateListener;
import app.activity.ServiceRequestReceiver;
import app.activity.ClockTickTask;
import app.cloud.OpenDoorTask;
import app.loader.DoorbellContract;
import app.model.CameraInfo;
import app.prefs.FeatureFlags;
import app.room.adapter.CameraSettings;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ActivitySipInCall extends Activity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Static handle to the running screen, set near the end of onCreate; nothing here resets it to
	 * null.
	 */
	public static ActivitySipInCall instance = null;
	public boolean speakerOn = false;
	public LinphoneCoreListenerBase callListener;
	/**
	 * Stays null when no entry matches the intent's SIP name, and onCreate then shows the
	 * unknown-caller layout.
	 */
	public DoorbellContract.DoorbellEntry callRequest;
	public BroadcastReceiver serviceReceiver;
	public CameraSettings rtspPlayer;
	/**
	 * True only when an entry was found and its type is not iHC; together with the URL prefix it
	 * decides whether onResume and onPause drive the MJPEG view.
	 */
	public boolean useMjpeg;
	public MjpegView mjpegView;
	public int windowFlags;
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
	public Timer clockTimer = new Timer();
	/**
	 * Advanced through incrementTickCount, which returns the value from before the increment.
	 */
	public int tickCount = 0;
	public TimerTask clockTask;
	public String intercomType = "";
	public boolean whiteTheme = false;

	public ActivitySipInCall ()
	{
		// Both helpers take this reference at construction, before onCreate, so the receiver is
		// ready to register and the task is ready to schedule.
		serviceReceiver = new ServiceRequestReceiver(this);
		clockTask = new ClockTickTask(this);
	}

	public final void endCall ()
	{
		// Ends the narrowest active thing it finds: the current call, else the conference, else
		// every call; the screen closes in all three cases.
		LinphoneCore lc = LinphoneManager.getLc();

		LinphoneCall currentCall = lc.getCurrentCall();
		if (currentCall != null)
			lc.terminateCall(currentCall);
		else if (lc.isInConference())
			lc.terminateConference();
		else lc.terminateAllCalls();

		finish();
	}

	public final void sendDtmf ()
	{
		// If the service is not ready, pressing unlock has no effect.
		if (!LinphoneService.isReady())
			return;

		LinphoneCore lc = LinphoneManager.getLc();
		LinphonePreferences pref = LinphonePreferences.instance();
		// DTMF goes out as SIP INFO messages instead of RFC 2833 events, and any tone already
		// playing is stopped first.
		pref.sendDtmfsAsRfc2833(false);
		pref.sendDTMFsAsSipInfo(true);
		lc.stopDtmf();
		// Only the first character of switchCode is played locally for 100 ms and sent, so a code
		// of "12" sends just '1'; an empty code or no active call sends nothing.
		if (lc.isIncall() && callRequest.switchCode.length() > 0)
		{
			lc.playDtmf(String.valueOf(callRequest.switchCode).charAt(0), 100);
			lc.sendDtmf(String.valueOf(callRequest.switchCode).charAt(0));
			lc.stopDtmf();
		}
	}

	public final void openDoorViaHttp ()
	{
		OpenDoorTask openTask = new OpenDoorTask();

		//door control goes over http instead of rtsp
		String url = callRequest.url.replace("rtsp://", "http://");

		final String user = callRequest.username;
		final String pass = callRequest.password;
		final String dURL =	(TextUtils.isEmpty(callRequest.doorlock)) ?
								url + "/cgi-bin/accessControl.cgi?action=openDoor&channel=1&UserID=101&Type=Remote" :
									callRequest.doorlock;

		// User, password and URL are handed to the task as its three parameters, in this order.
		final String[] params = {user, pass, dURL};

		openTask.execute(params);
	}

	public final void openDoorWithUrl ()
	{
		OpenDoorTask openTask = new OpenDoorTask();

		// No credentials are sent; the lock URL goes in exactly as stored.
		final String user = null;
		final String pass = null;
		final String dURL = callRequest.doorlock;

		final String[] params = {user, pass, dURL};

		openTask.execute(params);
	}

	@Override
	public void onClick (View v)
	{
		switch (v.getId())
		{
		case R.id.sipInCallEndCall:
		case R.id.sipInCallEndCallSingle:
			endCall();
			break;

		case R.id.sipInCallSpeaker:
			// The flag is flipped first, so the branch below applies the new state.
			speakerOn = !speakerOn;
			if (speakerOn)
			{
				LinphoneManager.getInstance().routeAudioToSpeaker();
				((ImageView) findViewById(R.id.sipInCallSpeaker)).
				setImageResource(whiteTheme ? R.drawable.w_intercom_mute_off : R.drawable.mute_off);
				// Only the speaker-on branch calls enableSpeaker; the off branch just routes audio
				// back to the receiver.
				LinphoneManager.getLc().enableSpeaker(speakerOn);
			}
			else
			{
				Log.d("ActivitySipInCall", "Toggle speaker off, routing back to earpiece");
				((ImageView) findViewById(R.id.sipInCallSpeaker)).
				setImageResource(whiteTheme ? R.drawable.w_intercom_mute_on : R.drawable.mute_on);
				LinphoneManager.getInstance().routeAudioToReceiver();
			}
			break;

		case R.id.sipInCallUnlock:
			// Dahua devices always open over HTTP; for other devices, a doorlock holding a valid
			// URL is requested directly, and an empty or non-URL doorlock falls back to DTMF.
			if (callRequest.deviceType == DoorbellContract.DoorbellDeviceType.doorbellDahua)
				openDoorViaHttp();
			else if (!TextUtils.isEmpty(callRequest.doorlock))
			{
				if (URLUtil.isValidUrl(callRequest.doorlock))
					openDoorWithUrl();
				else
					sendDtmf();
			}
			else sendDtmf();

			break;

		case R.id.micPermissionBar:
			// Runtime permission requests apply from API 23 on; request code 2 is the one
			// onRequestPermissionsResult checks.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
					ActivityCompat.requestPermissions(this,
						new String[]{"android.permission.RECORD_AUDIO"},
						2
					);
			}
			break;

		case R.id.micPermissionHide:
			findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed ()
	{
		//back navigation is disabled during a call
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Application.setupActivity(this);

		FeatureFlags flags = FeatureFlags.INSTANCE;
		whiteTheme = flags.getBoolean(getString(R.string.enableWhite));
		// The theme flag must be read before setContentView, and the speaker icons reuse it later.
		setContentView((whiteTheme == true) ? R.layout.white_sip_in_call : R.layout.sip_in_call);
		intercomType = flags.getString(getString(R.string.intercomTypeSet));

		findViewById(R.id.sipInCallEndCall).setOnClickListener(this);
		findViewById(R.id.sipInCallSpeaker).setOnClickListener(this);
		findViewById(R.id.sipInCallUnlock).setOnClickListener(this);
		findViewById(R.id.sipInCallEndCallSingle).setOnClickListener(this);
		findViewById(R.id.micPermissionBar).setOnClickListener(this);
		findViewById(R.id.micPermissionHide).setOnClickListener(this);

		// Checked on every create, so the bar reappears until the permission is granted.
		if(ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED)
			findViewById(R.id.micPermissionBar).setVisibility(View.VISIBLE);

		callRequest = DoorbellContract.findBySipName(getIntent().getStringExtra("LinphoneService.INTENT_EXTRA_CALL_REQUEST"));
		useMjpeg = (callRequest != null) && (callRequest.type != DoorbellContract.DoorbellType.iHC);
		mjpegView = (MjpegView) findViewById(R.id.sipInCallSmallImage);

		TextView callerName = (TextView) findViewById(R.id.sipInCallName);
		if (callRequest == null)
			callerName.setText(R.string.sipUnknownCaller);
		else callerName.setText(callRequest.name);

		// Lets the call screen show over the lock screen, dismiss the keyguard and keep the
		// display on.
		windowFlags  = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		windowFlags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		windowFlags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		getWindow().addFlags(windowFlags);
		// Unregistered when a pause is finishing and again in onDestroy; both calls catch the
		// exception raised when it is already gone.
		registerReceiver(serviceReceiver, new IntentFilter("LinphoneService.INTENT_SERVICE_REQUEST"));

		// Created here but attached to the core only in onResume.
		callListener = new CallStateListener(this);

		//runs every second, starting right away
		clockTimer.schedule(clockTask, 0, 1000);

		// Four layouts: an unknown caller and a non-MJPEG entry get the placeholder and a single
		// end button and return early, skipping the instance assignment and scaling; RTSP entries
		// get the player; all other entries stream MJPEG.
		if(callRequest == null)
		{
			findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
			findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
			findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.GONE);
			findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.VISIBLE);
			return;
		}
		else if(callRequest.url.startsWith("rtsp://"))
		{
			findViewById(R.id.sipImagePlaceholder).setVisibility(View.GONE);
			findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
			findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.GONE);

			FrameLayout frm = (FrameLayout) findViewById(R.id.cameraView);
			if(frm != null)
			{
				frm.setVisibility(View.VISIBLE);
				View v = findViewById(android.R.id.content).getRootView();
				// Built only when the layout has a cameraView frame; otherwise rtspPlayer stays
				// null and onStart, onStop and onDestroy skip it.
				rtspPlayer = new CameraSettings(v, this, frm, callRequest);
				rtspPlayer.init();
			}
		}
		else if(!useMjpeg)
		{
			findViewById(R.id.sipImagePlaceholder).setVisibility(View.VISIBLE);
			findViewById(R.id.sipInCallSmallImage).setVisibility(View.GONE);
			findViewById(R.id.sipInCallUnlockEndCallLayout).setVisibility(View.GONE);
			findViewById(R.id.sipInCallEndCallSingle).setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			CameraInfo ci = new CameraInfo();
			// The entry's url, username and password fill model, snapshotUrl and streamUrl in that
			// order; helios entries pick the helios source type and all others classic.
			ci.model = callRequest.url;
			ci.snapshotUrl = callRequest.username;
			ci.streamUrl = callRequest.password;
			mjpegView.startStream(ci, 5, (callRequest.type == DoorbellContract.DoorbellType.helios) ? MjpegView.SourceType.helios : MjpegView.SourceType.classic);
		}

		// Reached only on the RTSP and MJPEG paths, so getInstance throws after a placeholder
		// launch.
		instance = this;

		//set scaling
		if (Application.useScaledLayout())
		{
			ViewGroup rr = (ViewGroup) findViewById(android.R.id.content);
			ViewGroup r = (ViewGroup) rr.getChildAt(0);

			Application.scaleLayout(r, R.id.mainLayout);
		}
	}

	@Override
	public void onResume ()
	{
		super.onResume();
		Application.setupDecorView(getWindow().getDecorView());
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		// When the preference is set, fullscreen is removed; when it is unset, fullscreen is
		// added.
		if (FeatureFlags.INSTANCE.getBoolean(getString(R.string.fullscreenKey)))
			attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		else
			attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attr);

		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
		{
			// The microphone is unmuted on every resume, so a mute left from earlier does not
			// carry into the call.
			lc.addListener(callListener);
			if (lc.isMicMuted())
				lc.muteMic(false);
		}
		if(!useMjpeg)
			return;
		// RTSP entries can also have useMjpeg true, so the prefix check keeps the MJPEG view idle;
		// onStart and onStop handle the RTSP player.
		if(!callRequest.url.startsWith("rtsp://"))
			mjpegView.resumeStream();
	}

	@Override
	public void onPause ()
	{
		super.onPause();
		// The receiver is released only when the screen is really closing, not on a temporary
		// pause.
		if(isFinishing())
			
		{
			try
			{
				unregisterReceiver(serviceReceiver);
			}
			catch (IllegalArgumentException e)
			{
				//receiver was not registered
			}
		}

		if(!useMjpeg)
			return;
		if(!callRequest.url.startsWith("rtsp://"))
			mjpegView.pauseStream();
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.removeListener(callListener);

		try
		{
			// The second unregister covers destruction without a finishing pause; if onPause
			// already unregistered it, the catch absorbs the exception.
			unregisterReceiver(serviceReceiver);
		}
		catch (IllegalArgumentException e)
		{
			//receiver was already unregistered
		}
		if(rtspPlayer != null)
			rtspPlayer.release();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The image is hidden while pressed and shown again on up or cancel; returning false lets
		// other handlers still see the event.
		switch (event.getAction() & event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mjpegView.setVisibility(View.INVISIBLE);
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mjpegView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		return false;
	}

	/**
	 * Throws until onCreate has assigned the instance; callers can check isInstantiated first.
	 */
	public static final ActivitySipInCall getInstance()
	{
		if (instance == null)
			throw new RuntimeException("ActivitySipInCall not instantiated yet");

		return instance;
	}

	public static final boolean isInstantiated()
	{
		return instance != null;
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		// The bar is hidden only for a single granted result; a denial leaves it visible so the
		// user can ask again.
		if (requestCode == 2)
		{
			if (grantResults != null)
				if (grantResults.length == 1)
					if(grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						findViewById(R.id.micPermissionBar).setVisibility(View.GONE);
						Toast.makeText(this, R.string.micPermissionGranded, Toast.LENGTH_SHORT).show();
					}
		}
	}

	@Override
	public void onStart ()
	{
		super.onStart();

		// Each start resumes the player and hides its controls; onStop pauses it and onDestroy
		// releases it.
		if (rtspPlayer != null)
		{
			rtspPlayer.resume();
			rtspPlayer.setControlsVisibility(View.GONE);
		}
	}

	@Override
	public void onStop ()
	{
		super.onStop();

		if (rtspPlayer != null)
			rtspPlayer.pause();
	}

	public static int incrementTickCount(ActivitySipInCall call)
	{
		// Post-increment: the first call returns 0 and leaves the count at 1.
		return call.tickCount++;
	}

	public static Timer getClockTimer(ActivitySipInCall call)
	{
		return call.clockTimer;
	}

	public static int getTickCount(ActivitySipInCall call)
	{
		return call.tickCount;
	}

	public static SimpleDateFormat getTimeFormat()
	{
		return timeFormat;
	}

	public static int setWindowFlags(ActivitySipInCall call, int flags)
	{
		call.windowFlags = flags;
		// Returns the value it was given so the call can be used inside an expression.
		return flags;
	}

	public static int getWindowFlags(ActivitySipInCall call)
	{
		return call.windowFlags;
	}

	public static DoorbellContract.DoorbellEntry getCallRequest(ActivitySipInCall call)
	{
		return call.callRequest;
	}
}
