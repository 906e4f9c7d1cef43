/*
 * Plays the list of VAST ads passed in the intent under "vastModels" one after another in a
 * full-screen VideoView. currentIndex picks the current model in vastModels and in the trackings
 * list built alongside it in onCreate. onPrepared fires each ad's impressions once and adds its
 * companion and icon web views. onCompletion hands over to switchPlay, which starts the next ad or
 * finishes the last one. currentPosition is saved on pause and on click, and onPrepared seeks back
 * to it. Lifecycle, error, click and completion events reach the shared VastController.controller,
 * and tracking URLs go to UrlTracker after macro substitution.
 */
package com.elvador.ad.sub.video.vast.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.elvador.ad.AdviewWebView;
import com.elvador.ad.sub.util.AdUtils;
import com.elvador.ad.sub.video.net.AdWebView;
import com.elvador.ad.sub.video.net.UrlTracker;
import com.elvador.ad.sub.video.vast.VastController;
import com.elvador.ad.sub.video.vast.model.TRACKING_EVENTS_TYPE;
import com.elvador.ad.sub.video.vast.model.VASTCompanionAd;
import com.elvador.ad.sub.video.vast.model.VASTIcon;
import com.elvador.ad.sub.video.vast.model.VASTModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The activity is its own listener for the VideoView's prepared, completion and error callbacks,
 * and for touches on the video and on the companion and icon web views.
 */
public class VASTAdActivity extends Activity implements OnCompletionListener, OnErrorListener, OnPreparedListener, OnTouchListener {
    /**
     * Pixel sizes of the companion and icon views after scaling; they are recomputed each time
     * addCompanionView or addIconView runs.
     */
    private int companionWidth;
    private int companionHeight;
    private int iconWidth;
    private int iconHeight;
	private ProgressBar progressbar;
	private Timer quartileTimer;
	/**
	 * Holds one entry per model, in the same order as vastModels; fireTrackingEvent reads each
	 * entry as a HashMap from TRACKING_EVENTS_TYPE to a list of URLs.
	 */
	private ArrayList trackings = new ArrayList();
	/**
	 * Filled in onCreate alongside trackings, one entry per model.
	 */
	private ArrayList companionAds = new ArrayList();
	private ArrayList videoClicks = new ArrayList();
	/**
	 * Stays null until onCreate reads it from the intent; each per-ad lookup indexes it with
	 * currentIndex.
	 */
	private ArrayList vastModels = null;
	/**
	 * Shared by the root layout and every VideoView added to it; onCreate adds CENTER_IN_PARENT to
	 * it once.
	 */
	private RelativeLayout.LayoutParams fillParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private float density;
	private int screenWidth, screenHeight;
	/**
	 * currentPosition is in milliseconds of the current video; currentIndex starts at the first
	 * model and only switchPlay advances it.
	 */
	private int currentPosition, currentIndex = 0;
	/**
	 * Reset by switchPlay so that the next ad's impressions fire in its own onPrepared.
	 */
	private boolean impressionsSent = false;
	/**
	 * Set by onError; once set, switchPlay no longer fires complete before moving to the next ad.
	 */
	private boolean errored = false;
	private boolean completeSent = false;
	/**
	 * Gates taps on the video in onTouch: it is false while a video loads and switchPlay sets it
	 * true after the last ad ends.
	 */
	boolean clickable = false;
	private boolean pauseOnPrepared = false;
	int isSkipAd = 0;
	int time = 0, duration = -1;
	/**
	 * playEnded becomes true only when the last ad has ended and is held on screen; showSkipButton
	 * and onPrepared both check it.
	 */
	boolean skipAllowed = false, playEnded = false;
	boolean firstShow = true;
	VideoView videoView;
	AdWebView wvAdForm, wvAdIcon;
	RelativeLayout rlAdroot;

    /**
     * Also blocks video taps until the video is ready again; progressbar is null until onCreate
     * builds it.
     */
    private void showProgress() {
        clickable = false;
        if (progressbar != null) {
            progressbar.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Builds a JSON object of the touch point, giving the same value for down and up. With
	 * perMille the value is scaled to thousandths of the screen: x 540 on a 1080-wide screen gives
	 * 540*1000/1080 = 500. A coordinate past the screen edge becomes "-1". A JSON failure returns
	 * "".
	 */
	private String touchCoordinates(int x, int y, boolean perMille) {
		JSONObject coordinates = new JSONObject();
		int screenSize[] = AdUtils.getScreenSize(this, true);
		int width = screenSize[0];
		int height = screenSize[1];
		try {
			coordinates.put("down_x", x > width ? "-1" : perMille ? x * 1000 / width + "" : x + "");
			coordinates.put("down_y", y > height ? "-1" : perMille ? y * 1000 / height + "" : y + "");
			coordinates.put("up_x", x > width ? "-1" : perMille ? x * 1000 / width + "" : x + "");
			coordinates.put("up_y", y > height ? "-1" : perMille ? y * 1000 / height + "" : y + "");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return coordinates.toString();
	}

	// A value of "-999" leaves the matching macro untouched in the url
	private static String infoMacro(String url, String... params) {
		// Substitution happens only for exactly six values, taken in the order CLICKAREA,
		// RELATIVE_COORD, ABSOLUTE_COORD, LATITUDE, LONGITUDE, UUID; with any other count the url
		// comes back unchanged.
		if (params.length == 6) {
			url = url.replace("{CLICKAREA}", params[0].equals("-999") ? "{CLICKAREA}" : params[0]).replace("{RELATIVE_COORD}", params[1].equals("-999") ? "{RELATIVE_COORD}" : params[1]).replace("{ABSOLUTE_COORD}", params[2].equals("-999") ? "{ABSOLUTE_COORD}" : params[2]).replace("{LATITUDE}", params[3].equals("-999") ? "{LATITUDE}" : params[3]).replace("{LONGITUDE}", params[4].equals("-999") ? "{LONGITUDE}" : params[4]).replace("{UUID}", params[5].equals("-999") ? "{UUID}" : params[5]);
		}

		return url;
	}

	/**
	 * Looks up the current ad's URL list for this event and fires it with device macros. A list
	 * index out of range or a failed cast is caught and only printed. A missing event key gives a
	 * null list, which fireUrls only logs.
	 */
	private void fireTrackingEvent(TRACKING_EVENTS_TYPE evt) {
		AdUtils.logInfo("entered Processing Event: " + evt);

		try {
			if (trackings != null && trackings.get(currentIndex) != null) {
				List processUrls = (List) ((HashMap) trackings.get(currentIndex)).get(evt);
				fireTrackingUrls(processUrls);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Pauses the video and saves its position so that a later onResume and onPrepared can seek
	 * back. It then notifies the controller, fires the click tracking URLs with touch and device
	 * macros, and opens AdviewWebView with the click-through URL.
	 */
	private void handleClick(String clickThrough, List trackingUrls, int downX, int downY) {
		AdUtils.logInfo("entered infoClicked:");

		try {
			if (videoView.isPlaying()) {
				videoView.pause();
				currentPosition = videoView.getCurrentPosition();
			}

			AdUtils.logInfo("entered processClickThroughEvent:");

			try {
				if (VastController.controller != null) {
					VastController.controller.onAdClicked();
				}

				String[] location = AdUtils.getLocation(this);
				// RELATIVE_COORD receives the pixel JSON and ABSOLUTE_COORD the per-mille JSON.
				// CLICKAREA is "0". The last three slots stay "-999", so their macros remain in
				// the URL unless a value is found below.
				String[] macroValues = new String[]{"0", touchCoordinates(downX, downY, false), touchCoordinates(downX, downY, true), "-999", "-999", "-999"};
				String imei = AdUtils.getImei(this);
				if (imei != null) {
					macroValues[5] = imei;
				}

				if (location != null) {
					macroValues[3] = location[0];
					macroValues[4] = location[1];
				}

				// Tracking is fired before the browser activity starts.
				fireUrls(trackingUrls, macroValues);
				Intent intent = new Intent();
				intent.putExtra("adview_url", clickThrough);
				intent.setClass(this, AdviewWebView.class);
				startActivity(intent);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void fireTrackingUrls(List processingURLs) {
		// A null macro array makes fireUrls build the device-only macro set itself.
		this.fireUrls(processingURLs, (String[]) null);
	}

	/**
	 * Runs macro substitution on each URL in order and passes the result to UrlTracker. With null
	 * macroValues, the array is built while handling the first URL and reused for the rest of the
	 * list, because the parameter is reassigned.
	 */
	private void fireUrls(List urls, String[] macroValues) {
		AdUtils.logInfo("entered fireUrls");
		if (urls != null) {
			Iterator iterator = urls.iterator();

			while (iterator.hasNext()) {
				String url = (String) iterator.next();
				Log.i("fireUrls", "url:" + url);
				if (macroValues == null) {
					String[] location = AdUtils.getLocation(this);
					// Only location and IMEI can replace placeholders here; the click and
					// coordinate macros stay untouched.
					macroValues = new String[]{"-999", "-999", "-999", "-999", "-999", "-999"};
					String imei = AdUtils.getImei(this);
					if (imei != null) {
						macroValues[5] = imei;
					}

					if (location != null) {
						macroValues[3] = location[0];
						macroValues[4] = location[1];
					}
				}

				String filledUrl = infoMacro(url, macroValues);
				UrlTracker.fireUrl(filledUrl);
			}
		} else {
			AdUtils.logInfo("\turl list is null");
		}

	}

	/**
	 * With more ads left, this fires complete for the current one (unless it errored or already
	 * sent it) and starts the next. On the last ad, a first call fires complete and then either
	 * closes or holds the last frame; a second call after the hold closes the ad. For example,
	 * with three models, index 1 advances to 2, and at index 2, 3 < 3 fails, so the final branch
	 * runs.
	 */
	final void switchPlay(boolean iscomplete) {
		clickable = false;
		if (currentIndex + 1 < vastModels.size()) {
			if (!errored && !completeSent) {
				completeSent = true;
				this.fireTrackingEvent(TRACKING_EVENTS_TYPE.complete);
			}

			++currentIndex;
			// Cleared so that the next ad can send its own complete.
			completeSent = false;
			currentPosition = 0;
			videoView.setVideoPath(((VASTModel) vastModels.get(currentIndex)).getPickedMediaFileURL());
			impressionsSent = false;
			videoView.requestFocus();
			videoView.start();
		} else {
			AdUtils.logInfo("switchPlay all is done");
			// playEnded is set only further down in this method, so only a call after the final
			// frame is held closes the ad here.
			if (playEnded) {
				this.closeAd();
			} else {
				// onCompletion passes false, so pauseOnPrepared is set only by callers that pass
				// true.
				if (iscomplete) {
					pauseOnPrepared = true;
				}
				// On the last ad complete fires without checking errored or completeSent.
				this.fireTrackingEvent(TRACKING_EVENTS_TYPE.complete);
				if (VastController.controller != null && VastController.controller.isCloseOnComplete()) {
					this.closeAd();
					VastController.controller.onAdComplete();
				} else {
					// Hold the last frame and turn the skip button into a close button
					currentPosition = (int) (videoView.getDuration() * 0.9);

					videoView.seekTo(currentPosition);
					videoView.pause();
					// 10002 is the TextView and 10001 its container, both built by showSkipButton;
					// the button must already exist here.
					TextView skip = (TextView) rlAdroot.findViewById(10002);
					skip.setText("关闭");
					rlAdroot.findViewById(10001).setVisibility(View.VISIBLE);
					skipAllowed = true;
					playEnded = true;
					clickable = true;
					if (VastController.controller != null) {
						VastController.controller.onAdComplete();
					}
				}
			}
		}

	}

	/**
	 * Replaces any previous icon view with one built from the first icon of the current creative.
	 * The size is scaled by the smaller of the screen-to-video ratios: a 1920x1080 screen and a
	 * 1280x720 video give 1.5, so a 60x60 icon becomes 90x90. Returns true only when the view was
	 * added. An empty icon list or a missing size throws, which is caught and returns false.
	 */
	private boolean addIconView() {
		boolean iconAdded = false;

		try {
			if (wvAdIcon != null) {
				rlAdroot.removeView(wvAdIcon);
				wvAdIcon.destroy();
				wvAdIcon = null;
			}

			ArrayList icons = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getVastIcons();
			if (icons != null) {
				VASTIcon icon = (VASTIcon) icons.get(0);
				if (icon != null) {
					wvAdIcon = new AdWebView(this);
					wvAdIcon.setId(10004);
					wvAdIcon.getSettings().setJavaScriptEnabled(true);
					iconWidth = icon.getWidth().intValue();
					iconHeight = icon.getHeight().intValue();
					float widthScale = (float) screenWidth / ((VASTModel) vastModels.get(currentIndex)).getVideoWidth();
					float heightScale = (float) screenHeight / ((VASTModel) vastModels.get(currentIndex)).getVideoHeight();
					if (widthScale <= heightScale) {
						iconWidth = (int) ((float) iconWidth * widthScale);
						iconHeight = (int) ((float) iconHeight * widthScale);
					} else {
						iconWidth = (int) ((float) iconWidth * heightScale);
						iconHeight = (int) ((float) iconHeight * heightScale);
					}

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);

					String xPosition = icon.getXPosition();
					String yPosition = icon.getYPosition();
					// With neither position given, the icon is centred vertically and stays at the
					// layout's default left edge. A value other than left, right, top or bottom
					// adds no rule for that axis.
					if (TextUtils.isEmpty(xPosition) && TextUtils.isEmpty(yPosition)) {
						params.addRule(RelativeLayout.CENTER_VERTICAL);
					} else {
						if (!TextUtils.isEmpty(xPosition) && xPosition.equalsIgnoreCase("left")) {
							params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						} else if (!TextUtils.isEmpty(xPosition) && xPosition.equalsIgnoreCase("right")) {
							params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						}

						if (!TextUtils.isEmpty(yPosition) && yPosition.equalsIgnoreCase("top")) {
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else if (!TextUtils.isEmpty(yPosition) && yPosition.equalsIgnoreCase("bottom")) {
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						}
					}

					// Touches reach onTouch, which recognises this view by id 10004.
					wvAdIcon.setOnTouchListener(this);
					wvAdIcon.setWebViewClient(new IconWebViewClient(this, icon));
					// The view fades in over 500 ms.
					AlphaAnimation af = new AlphaAnimation(0.0F, 1.0F);
					af.setDuration(500L);
					wvAdIcon.setAnimation(af);
					af.start();
					rlAdroot.addView(wvAdIcon, params);
					iconAdded = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iconAdded;
	}

	/**
	 * Same replace-and-scale steps as addIconView, using the current ad's chosen companion. The
	 * view gets id 10003 and is centred horizontally; with no vertical rule it sits at the top.
	 * Returns false when there is no companion or when building the view throws.
	 */
	private boolean addCompanionView() {
		boolean companionAdded = false;

		try {
			if (wvAdForm != null) {
				rlAdroot.removeView(wvAdForm);
				wvAdForm.destroy();
				wvAdForm = null;
			}

			VASTCompanionAd companionAd = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCompanionAd();
			if (companionAd != null) {
				wvAdForm = new AdWebView(this);
				wvAdForm.setId(10003);
				wvAdForm.getSettings().setJavaScriptEnabled(true);
				companionWidth = companionAd.getWidth().intValue();
				companionHeight = companionAd.getHeight().intValue();
				float widthScale = (float) screenWidth / ((VASTModel) vastModels.get(currentIndex)).getVideoWidth();
				float heightScale = (float) screenHeight / ((VASTModel) vastModels.get(currentIndex)).getVideoHeight();
				if (widthScale <= heightScale) {
					companionWidth = (int) ((float) companionWidth * widthScale);
					companionHeight = (int) ((float) companionHeight * widthScale);
				} else {
					companionWidth = (int) ((float) companionWidth * heightScale);
					companionHeight = (int) ((float) companionHeight * heightScale);
				}

				RelativeLayout.LayoutParams companionParams = new RelativeLayout.LayoutParams(companionWidth, companionHeight);
				companionParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				wvAdForm.setOnTouchListener(this);
				wvAdForm.setWebViewClient(new CompanionWebViewClient(this, companionAd));
				AlphaAnimation af = new AlphaAnimation(0.0F, 1.0F);
				af.setDuration(500L);
				wvAdForm.setAnimation(af);
				af.start();
				rlAdroot.addView(wvAdForm, companionParams);
				companionAdded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return companionAdded;
	}

    /**
     * Rebuilds the skip button on each call, removing the old one first. With offset 0 or less the
     * button stays hidden. With playEnded set it shows the close label. Once the elapsed whole
     * seconds reach the offset, it shows the skip label. Otherwise skipping is blocked and a
     * countdown label with the full offset is shown. For example, offset 5 and currentPosition
     * 3000 give elapsed 3, so the label shows 5.
     */
    private void showSkipButton() {
        int offset = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getSkipoffset();
        String skipText = "跳过";
        int visible = View.INVISIBLE;
        skipAllowed = true;
        if (offset > 0) {
            int elapsed = currentPosition / 1000;
            if (playEnded) {
                visible = View.VISIBLE;
                skipText = "关闭";
            } else if (elapsed >= offset) {
                skipAllowed = true;
                visible = View.VISIBLE;
            } else {
                skipAllowed = false;
                skipText = "{rep}秒可跳过".replace("{rep}", offset + "");
            }
        }

        if (rlAdroot != null) {
            rlAdroot.removeView(rlAdroot.findViewById(10001));

            RelativeLayout skipLayout = new RelativeLayout(this);
            skipLayout.setId(10001);
            TextView skip = new TextView(this);
            skip.setId(10002);
            // The corner radius and the margins follow the screen width: on a 1080-pixel screen
            // they are 33 px and 22 px. The button is 90x30 dp, converted with density.
            Drawable background = AdUtils.createRoundedBackground("#44404040", screenWidth / 32);
            skipLayout.setBackgroundDrawable(background);
            RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams((int) (90.0F * density), (int) (30.0F * density));
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            skipParams.topMargin = screenWidth / 48;
            skipParams.rightMargin = screenWidth / 48;

            skipLayout.addView(skip, textParams);
            skip.setTextColor(Color.WHITE);
            skip.setTextScaleX(1.1F);
            skip.setText(skipText);

            // Taps on the button are handled by a SkipClickListener built with this activity.
            skipLayout.setOnClickListener(new SkipClickListener(this));
            // The countdown label stays visible; otherwise the button shows only once skipping or closing is allowed
            if (skipAllowed && visible == View.INVISIBLE) {
                skipLayout.setVisibility(View.INVISIBLE);
            } else {
                skipLayout.setVisibility(View.VISIBLE);
            }

            rlAdroot.addView(skipLayout, skipParams);
        }

    }

	/**
	 * Cancels any running timer first, so at most one runs. No timer starts once complete has been
	 * sent for the current ad. Otherwise a QuartileTask, given this activity and the skip offset,
	 * runs at once and then every 250 ms on the Timer's own thread.
	 */
	private void startQuartileTimer() {
		AdUtils.logInfo("entered startQuartileTimer");
		stopQuartileTimer();
		if (completeSent) {
			AdUtils.logInfo("ending quartileTimer becuase the video has been replayed");
		} else {
			int offset = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getSkipoffset();

			quartileTimer = new Timer();
			quartileTimer.scheduleAtFixedRate(new QuartileTask(this, offset), 0L, 250L);
		}

	}

	private void stopQuartileTimer() {

		try {
			if (quartileTimer != null) {
				quartileTimer.cancel();
				quartileTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tells the controller the ad closed, then finishes the activity.
	 */
	final void closeAd() {
		VastController.controller.onAdClosed();
		finish();
	}

	/**
	 * The timer is stopped before switching, so the next ad starts without the old timer running.
	 */
	public void onCompletion(MediaPlayer mp) {
		AdUtils.logInfo("onCompletion");
		AdUtils.logInfo("onCompletion stopQuartileTimer ");
		this.stopQuartileTimer();
		this.switchPlay(false);
	}

	/**
	 * Orientation comes from the controller, or from the current configuration when the controller
	 * gives -1. The values 0, 1 and 7 are passed straight to setRequestedOrientation; any other
	 * value, such as the 2 that Configuration reports for landscape, becomes 6. No views are built
	 * when the intent holds no models.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		int or = 6;
		super.onCreate(savedInstanceState);
		AdUtils.logInfo("onCreate");
		int direction = -1;
		if (VastController.controller != null) {
			direction = VastController.controller.getOrientation();
		}

		if (direction == -1) {
			direction = this.getResources().getConfiguration().orientation;
		}

		switch (direction) {
			case 0:
				or = 0;
				break;
			case 1:
				or = 1;
				break;
			case 7:
				or = 7;
		}

		this.setRequestedOrientation(or);
		vastModels = (ArrayList) this.getIntent().getSerializableExtra("vastModels");
		if (vastModels != null && !vastModels.isEmpty()) {
			// Builds the trackings entry for each model in the same order as vastModels, so
			// currentIndex addresses both lists.
			for (int i = 0; i < vastModels.size(); ++i) {
				trackings.add((((VASTModel) vastModels.get(i)).getAppropriateCreative()).getTrackings());
				companionAds.add((((VASTModel) vastModels.get(i)).getAppropriateCreative()).getVastCompanionAds());
				videoClicks.add((((VASTModel) vastModels.get(i)).getAppropriateCreative()).getVideoClicks());
			}

			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			density = dm.density;
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// The title feature has to be requested before setContentView below, because
			// requestWindowFeature cannot be called after content has been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.fillParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlAdroot = new RelativeLayout(this);
			rlAdroot.setLayoutParams(this.fillParams);
			rlAdroot.setPadding(0, 0, 0, 0);
			rlAdroot.setBackgroundColor(Color.BLACK);
			this.setContentView(rlAdroot, this.fillParams);
			videoView = new VideoView(this);
			rlAdroot.addView(videoView, this.fillParams);
			RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			this.progressbar = new ProgressBar(this);
			this.progressbar.setLayoutParams(progressBarParams);
			rlAdroot.addView(this.progressbar);
			this.progressbar.setVisibility(View.GONE);
			// The bar is hidden and then shown straight away, and video taps stay disabled until
			// onPrepared runs.
			this.showProgress();
			AdUtils.logInfo("setFirstVideoView");
			videoView.setVideoPath((((VASTModel) vastModels.get(currentIndex)).getPickedMediaFileURL()));
			videoView.requestFocus();
			videoView.setOnErrorListener(this);
			videoView.setOnTouchListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			// The skip button and timer start here, and onResume repeats both right after;
			// startQuartileTimer cancels the first timer.
			showSkipButton();
			startQuartileTimer();
		}

	}

	/**
	 * The listeners are detached after stopping playback, so no late callback reaches the
	 * destroyed activity.
	 */
	protected void onDestroy() {
		super.onDestroy();

		try {
			this.stopQuartileTimer();
			AdUtils.logInfo("entered cleanUpMediaPlayer ");
			if (videoView != null) {
				videoView.stopPlayback();
				videoView.setOnCompletionListener((OnCompletionListener) null);
				videoView.setOnErrorListener((OnErrorListener) null);
				videoView.setOnPreparedListener((OnPreparedListener) null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Marks the ad as errored, fires its error URLs, reports the MediaPlayer what code to the
	 * controller and closes. Returning true marks the error as handled, so MediaPlayer does not
	 * also call onCompletion.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AdUtils.logInfo("entered onError -- (MediaPlayer callback)");
		errored = true;
		AdUtils.logInfo("Shutting down Activity due to Media Player errors: WHAT:" + what + ": EXTRA:" + extra + ":");
		AdUtils.logInfo("entered processErrorEvent");

		try {
			fireTrackingUrls((((VASTModel) vastModels.get(currentIndex))).getErrorUrl());
		} catch (Exception e) {
			e.printStackTrace();
		}

		VastController.controller.onAdError(what);
		this.closeAd();
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed while the ad is shown
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Saves the position only if the video was playing. The pause event fires on every onPause,
	 * and the timer stops until onResume starts it again.
	 */
	protected void onPause() {
		AdUtils.logInfo("entered on onPause --(life cycle event)");
		super.onPause();

		try {
			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				currentPosition = videoView.getCurrentPosition();
				AdUtils.logInfo("mCurrentVideoPosition=" + currentPosition);
			}

			this.fireTrackingEvent(TRACKING_EVENTS_TYPE.pause);
			AdUtils.logInfo("cleanActivityUp stopQuartileTimer ");
			this.stopQuartileTimer();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs each time a video finishes loading, which includes after switchPlay and after resume.
	 * It seeks to the saved position, fires impressions once per ad, then starts or pauses
	 * playback. Companion and icon views are rebuilt and filled from the HTML resource first, then
	 * the iframe resource, then the static one.
	 */
	public void onPrepared(MediaPlayer mp) {
		AdUtils.logInfo("onPrepared " + clickable);
        clickable = true;
        if (progressbar != null) {
            progressbar.setVisibility(View.GONE);
        }
        clickable = false;
        (new Handler()).postDelayed(new ShowDelayTask(this), 500L);
        if (currentPosition > 0) {
              AdUtils.logInfo("seeking to location:" + currentPosition);
              videoView.seekTo(currentPosition);
        }

        if (!impressionsSent) {
            AdUtils.logInfo("entered processImpressions");

            try {
                impressionsSent = true;
                fireTrackingUrls((((VASTModel) vastModels.get(currentIndex))).getImpressions());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // pauseOnPrepared keeps the video paused after the last ad when switchPlay was called with
        // true.
        if (!pauseOnPrepared) {
              videoView.start();
        } else {
              videoView.pause();
        }

        // After the final ad ends, the held frame stays paused even when onPrepared runs again
        // after resume.
        if (playEnded) {
              videoView.pause();
        }

        duration = videoView.getDuration();

        if (addCompanionView()) {
            VASTCompanionAd companionAd = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCompanionAd();
            if (companionAd != null) {
                try {
                    String resourceMode = companionAd.getHtmlValue();
                    boolean isHtmlData = false;
                    if (!TextUtils.isEmpty(resourceMode)) {
                        isHtmlData = true;
                    } else {
                        resourceMode = companionAd.getiFrameValue();
                        if (!TextUtils.isEmpty(resourceMode)) {
                            isHtmlData = true;
                        } else {
                            resourceMode = companionAd.getStaticValue();
                        }
                    }

                    String str;
                    if (isHtmlData) {
                        if (resourceMode.startsWith("http://") || resourceMode.startsWith("https://")) {
                            wvAdForm.loadUrl(resourceMode);
                        } else {
                            wvAdForm.loadData(resourceMode, "text/html; charset=UTF-8", (String) null);
                        }
                    } else {
                        // A static resource is wrapped as an image that fills the whole view.
                        str = "<meta charset='utf-8'>" + "<style type='text/css'>* { padding: 0px; margin: 0px;}" + "a:link { text-decoration: none;}" + "</style>" + "<div  style='width: 100%; height: 100%;'><img src=" + "\"" + resourceMode + "\"" + " width=" + "\"" + "100%" + "\"" + " height=" + "\"" + "100%" + "\"" + " >" + "</div>";
                        wvAdForm.loadData(str, "text/html; charset=UTF-8", (String) null);
                    }

                    // The companion's tracking-event URLs are fired as soon as its view is filled.
                    if (companionAd.getCompanionClicks() != null) {
                        fireTrackingUrls((companionAd.getCompanionClicks()).getTrackingEvent());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (addIconView()) {
            ArrayList icons = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getVastIcons();
            if (icons != null) {
                try {
                    VASTIcon icon = (VASTIcon) icons.get(0);
                    if (icon != null) {
                        String resourceMode = icon.getHtmlValue();
                        boolean isHtmlData = false;
                        if (!TextUtils.isEmpty(resourceMode)) {
                            isHtmlData = true;
                        } else {
                            resourceMode = icon.getiFrameValue();
                            if (!TextUtils.isEmpty(resourceMode)) {
                                isHtmlData = true;
                            } else {
                                resourceMode = icon.getStaticValue();
                            }
                        }

                        String str;
                        if (isHtmlData) {
                            if (resourceMode.startsWith("http://") || resourceMode.startsWith("https://")) {
                                wvAdIcon.loadUrl(resourceMode);
                            } else {
                                wvAdIcon.loadData(resourceMode, "text/html; charset=UTF-8", (String) null);
                            }
                        } else {
                            str = "<meta charset='utf-8'>" + "<style type='text/css'>* { padding: 0px; margin: 0px;}" + "a:link { text-decoration: none;}" + "</style>" + "<div  style='width: 100%; height: 100%;'><img src=" + "\"" + resourceMode + "\"" + " width=" + "\"" + "100%" + "\"" + " height=" + "\"" + "100%" + "\"" + " >" + "</div>";
                            wvAdIcon.loadData(str, "text/html; charset=UTF-8", (String) null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

	/**
	 * Also runs right after onCreate on first launch, so the resume event fires then too. It
	 * rebuilds the VideoView only if there is none, rebuilds the skip button with the current
	 * position, and restarts the timer.
	 */
	protected void onResume() {
		super.onResume();
		AdUtils.logInfo("entered on onResume --(life cycle event)");
		this.showProgress();
		if (currentPosition > 0) {
			AdUtils.logInfo("seeking to location:" + currentPosition);
		}

		if (videoView == null) {
			videoView = new VideoView(this);
			videoView.setVideoPath((((VASTModel) vastModels.get(currentIndex))).getPickedMediaFileURL());
			videoView.requestFocus();
			videoView.setOnErrorListener(this);
			videoView.setOnTouchListener(this);
			videoView.setOnPreparedListener(this);
			videoView.setOnCompletionListener(this);
			rlAdroot.addView(videoView, this.fillParams);
		} else {
			videoView.resume();
		}

		this.showSkipButton();
		this.startQuartileTimer();
		this.fireTrackingEvent(TRACKING_EVENTS_TYPE.resume);
	}

	/**
	 * Handles only ACTION_DOWN. Ids 10003 and 10004 open the companion's or the first icon's
	 * click-through. Any other view counts as the video, which needs clickable set and a non-null
	 * click-through. Raw coordinates are screen-relative, matching the screen size used in
	 * touchCoordinates.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		String clickThrough;
		switch (v.getId()) {
			case 10003:
				if (event.getAction() != MotionEvent.ACTION_DOWN) break;
				clickThrough = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCompanionAd().getCompanionClicks().getClickThrough();
				AdUtils.logInfo("clickThrough url: " + clickThrough);
				this.handleClick(clickThrough, ((VASTModel) vastModels.get(currentIndex)).getAppropriateCompanionAd().getCompanionClicks().getClickTracking(), (int) event.getRawX(), (int) event.getRawY());
				break;
			case 10004:
				if (event.getAction() != MotionEvent.ACTION_DOWN) break;
				clickThrough = ((VASTIcon) (((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative()).getVastIcons().get(0)).getIconClicks().getClickThrough();
				AdUtils.logInfo("clickThrough url: " + clickThrough);
				this.handleClick(clickThrough, ((VASTIcon) (((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative()).getVastIcons().get(0)).getIconClicks().getClickTracking(), (int) event.getRawX(), (int) event.getRawY());
				break;
			default:
				if (clickable && event.getAction() == MotionEvent.ACTION_DOWN && vastModels.get(currentIndex) != null && ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative() != null && ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getVideoClicks() != null) {
                    clickThrough = ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getVideoClicks().getClickThrough();
                    AdUtils.logInfo("clickThrough url: " + clickThrough);
                    if (clickThrough != null) {
						this.handleClick(clickThrough, ((VASTModel) vastModels.get(currentIndex)).getAppropriateCreative().getVideoClicks().getClickTracking(), (int) event.getRawX(), (int) event.getRawY());
					}
				}
		}

		// Returning false leaves the touch to the view's own handling as well.
		return false;
	}

}
