/*
 * Shows a full-screen landscape page whose views are laid out for a 1280x720 design and scaled to
 * the real display, then fetches data if a network is available. onCreate takes the four ids from
 * the launching intent, inflates the layout found by name, binds each view, sets its size and
 * margins from scaleX and scaleY, and only then sets the content view. Clicks all come back to
 * this activity, which tells them apart by id and hands work to background threads built on this
 * activity. The mode field decides which thread the confirm button starts, and share sends text to
 * another app through the system chooser.
 */
package com.lormebex.promoter.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.util.DeviceInfoImageUtil;
import com.lormebex.promoter.util.ImageViewTarget;
import com.lormebex.promoter.util.NetworkUtils;
import com.lormebex.promoter.view.ProgressBar;

/**
 * Promoter Activity
 */
public class PromoterActivity extends Activity implements View.OnClickListener {

	private static final String IMAGES = "images";
	String uid;
	String appId;
	String serverId;
	String ruleId;

	/**
	 * Chooses what the confirm button does in onClick: MODE_PROMOTER starts startSubmitTask,
	 * MODE_CODE starts startConfirmTask, and any other value makes confirm do nothing. It starts
	 * as MODE_PROMOTER.
	 */
	public int mode=MODE_PROMOTER;

	private int lastRewards;
	private RelativeLayout rootLayout;
	ImageView leftImage;
	private ImageView rightImage;
	ImageView rightTopImage;
	ImageView rightBottomImage;

	private Button linkButton;
	private ImageView closeButton;

	LinearLayout progressContainer;
	ProgressBar progressBar;
	Button rewardButton;

	private ImageView middleImage;
	EditText editText;
	Button confirmButton;

	private int widthUnit;
	private int heightUnit;
	private int padding;
	private int spacing;
	private int offsetX;
	private int offsetY;
	private int gravity;

	/**
	 * Pixel size of the default display, filled in onCreate before scaleX and scaleY are derived
	 * from it.
	 */
	private float screenWidth=0;
	private float screenHeight=0;
	/**
	 * Ratios of the screen to the 1280x720 design. Every design size is multiplied by one of these
	 * and truncated to int, so a 1920x1080 screen gives 1.5 and a 459 width becomes 688.
	 */
	float scaleX=0;
	float scaleY=0;
	Handler handler = new MessageHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView at the end of onCreate, because the platform rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// The layout id is resolved by name in this app's package at run time, not through a
		// generated constant; getIdentifier returns 0 when no layout of that name exists.
		int resourceId=getResources().getIdentifier("activity_promoter", "layout", getPackageName());
		View contentView=LayoutInflater.from(this).inflate(resourceId, null);
		Log.i("PromoterActivity", "view="+contentView);

		// The screen is measured before any view is sized, because every width, height and margin
		// below is derived from scaleX and scaleY. On a 1280x720 display both factors are 1, so
		// the design values pass through unchanged.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		scaleX=screenWidth/1280F;
		scaleY=screenHeight/720F;

		// The device id is only logged here and is not stored in a field.
		String sdkId=DeviceInfoImageUtil.getSdkId(this);
		Log.i("PromoterActivity", "deviceId="+sdkId);
		// Each key matches the one set by Entrance.DoPromoter; a missing extra reads as null.
		uid = getIntent().getStringExtra("uId");
		Log.d("PromoterActivity","uid="+uid);
		appId = getIntent().getStringExtra("appId");
		Log.d("PromoterActivity","appId="+appId);
		serverId = getIntent().getStringExtra("serverId");
		Log.d("PromoterActivity","serverId="+serverId);
		ruleId = getIntent().getStringExtra("ruleId");
		Log.d("PromoterActivity","ruleId="+ruleId);
		// Views are looked up inside the inflated tree before it becomes the content view, each by
		// the id ImageViewTarget.getViewId returns for its name; the casts require the layout to
		// use these view types.
		leftImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "left_imge"));
		rightImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_imge"));
		rightTopImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_top_imge"));
		rightBottomImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_down_imge"));

		linkButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "promoter_linked"));
		Log.i("PromoterActivity", "promoterLinked="+linkButton);
		// The link, close, reward and confirm views all share this activity as their click
		// listener, and onClick tells them apart by id.
		linkButton.setOnClickListener(this);

		closeButton=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "close_image"));
		closeButton.setOnClickListener(this);

		progressContainer=(LinearLayout) contentView.findViewById(ImageViewTarget.getViewId(this, "progress_instructions"));
		// Empties the progress container of whatever children the layout declared for it.
		progressContainer.removeAllViews();
		progressBar=(ProgressBar) contentView.findViewById(ImageViewTarget.getViewId(this, "prgress_bar"));

		rewardButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "reward"));
		rewardButton.setOnClickListener(this);

		middleImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "middle_instructions"));

		editText=(EditText) contentView.findViewById(ImageViewTarget.getViewId(this, "edittext"));

		confirmButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "confirm"));
		confirmButton.setOnClickListener(this);

		// sizes are given for a 1280x720 design and scaled to the screen
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
		// On an 854x480 screen scaleX is about 0.667, so the 459 design width becomes 306 once the
		// int cast truncates 306.24.
		params.width=(int) (459*scaleX);
		leftImage.setLayoutParams(params);
		RelativeLayout.LayoutParams params_right=(RelativeLayout.LayoutParams) rightImage.getLayoutParams();
		params_right.leftMargin=(int) (12*scaleX);
		rightImage.setLayoutParams(params_right);
		RelativeLayout.LayoutParams params_right_top=(RelativeLayout.LayoutParams) rightTopImage.getLayoutParams();
		params_right_top.leftMargin=(int) (12*scaleX);
		// The height scales with scaleY while the margin scales with scaleX, so on a 1920x1080
		// screen this gives 645 high and 18 from the left.
		params_right_top.height=(int) (430*scaleY);//430
		rightTopImage.setLayoutParams(params_right_top);
		RelativeLayout.LayoutParams params_right_bottom=(RelativeLayout.LayoutParams) rightBottomImage.getLayoutParams();
		params_right_bottom.leftMargin=(int) (12*scaleX);
		rightBottomImage.setLayoutParams(params_right_bottom);

		RelativeLayout.LayoutParams params_link=(RelativeLayout.LayoutParams) linkButton.getLayoutParams();
		params_link.leftMargin=(int) (101*scaleX);
		params_link.bottomMargin=(int) (41*scaleX);
		params_link.width=(int) (240*scaleX);
		params_link.height=(int) (62*scaleY);
		// Colors are resolved by name like the views; getColor throws Resources.NotFoundException
		// if the id it gets does not name a color.
		linkButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "validate")));
		linkButton.setLayoutParams(params_link);

		RelativeLayout.LayoutParams params_close=(RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		params_close.width=(int) (55*scaleX);
		// Both sides use scaleX, so the close image stays square even when the screen's aspect
		// ratio differs from the 16:9 design.
		params_close.height=(int) (55*scaleX);
		closeButton.setLayoutParams(params_close);

		RelativeLayout.LayoutParams params_progress=(RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
		params_progress.width=(int) (535*scaleX);
		params_progress.height=(int) (51*scaleY);
		params_progress.leftMargin=(int) (52*scaleX);
		params_progress.topMargin=(int) (50*scaleY);
		progressContainer.setLayoutParams(params_progress);
		RelativeLayout.LayoutParams params_progressBar=(RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		params_progressBar.width=(int) (486*scaleX);
		params_progressBar.height=(int) (40*scaleY);
		params_progressBar.leftMargin=(int) (76*scaleX);

		progressBar.setLayoutParams(params_progressBar);

		RelativeLayout.LayoutParams params_reward=(RelativeLayout.LayoutParams) rewardButton.getLayoutParams();
		params_reward.width=(int) (145*scaleX);
		params_reward.height=(int) (47*scaleY);
		params_reward.leftMargin=(int) (25*scaleX);
		params_reward.topMargin=(int) (97*scaleY);
		rewardButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "have_reward_color")));
		rewardButton.setLayoutParams(params_reward);

		RelativeLayout.LayoutParams params_middle_imge=(RelativeLayout.LayoutParams) middleImage.getLayoutParams();
		params_middle_imge.width=(int) (57*scaleX);
		params_middle_imge.height=(int) (38*scaleY);
		params_middle_imge.leftMargin=(int) (456*scaleX);
		params_middle_imge.topMargin=(int) (202*scaleY);
		middleImage.setLayoutParams(params_middle_imge);

		RelativeLayout.LayoutParams params_edittext=(RelativeLayout.LayoutParams) editText.getLayoutParams();
		params_edittext.width=(int) (336*scaleX);
		params_edittext.height=(int) (73*scaleY);
		params_edittext.leftMargin=(int) (142*scaleX);
		params_edittext.bottomMargin=(int) (42*scaleY);
		// Left, top and bottom padding scale with the screen, while the right padding stays zero.
		editText.setPadding((int)(25*scaleX),(int)(10*scaleY),0,(int)(10*scaleY));
		editText.setLayoutParams(params_edittext);

		RelativeLayout.LayoutParams params_confirm=(RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
		params_confirm.width=(int) (173*scaleX);
		params_confirm.height=(int) (60*scaleY);
		params_confirm.leftMargin=(int) (45*scaleX);
		params_confirm.bottomMargin=(int) (47*scaleY);
		confirmButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "validate")));
		confirmButton.setLayoutParams(params_confirm);

		// The tree is attached only after all sizes are set, so its first layout pass already uses
		// the scaled params.
		setContentView(contentView);
		// Loading starts only when NetworkUtils reports a network; otherwise a long toast is shown
		// and nothing is loaded in this call.
		if (NetworkUtils.isNetworkAvailable(this)) {
			loadData();
		} else {
            Toast.makeText(this, "Network anomaly Please check your network settings", Toast.LENGTH_LONG).show() ;
		}
	}

	/**
	 * Sets the same scaled sizes, margins and text colors as onCreate. It reads scaleX and scaleY
	 * and the view fields, so both must be set before it runs, or every size comes out 0 or a
	 * field is null.
	 */
	private void applyLayout() {
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
		params.width=(int) (459*scaleX);
		leftImage.setLayoutParams(params);
		RelativeLayout.LayoutParams params_right=(RelativeLayout.LayoutParams) rightImage.getLayoutParams();
		params_right.leftMargin=(int) (12*scaleX);
		rightImage.setLayoutParams(params_right);
		RelativeLayout.LayoutParams params_right_top=(RelativeLayout.LayoutParams) rightTopImage.getLayoutParams();
		params_right_top.leftMargin=(int) (12*scaleX);
		params_right_top.height=(int) (430*scaleY);//430
		rightTopImage.setLayoutParams(params_right_top);
		RelativeLayout.LayoutParams params_right_bottom=(RelativeLayout.LayoutParams) rightBottomImage.getLayoutParams();
		params_right_bottom.leftMargin=(int) (12*scaleX);
		rightBottomImage.setLayoutParams(params_right_bottom);

		RelativeLayout.LayoutParams params_link=(RelativeLayout.LayoutParams) linkButton.getLayoutParams();
		params_link.leftMargin=(int) (101*scaleX);
		params_link.bottomMargin=(int) (41*scaleX);
		params_link.width=(int) (240*scaleX);
		params_link.height=(int) (62*scaleY);
		linkButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "validate")));
		linkButton.setLayoutParams(params_link);

		RelativeLayout.LayoutParams params_close=(RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		params_close.width=(int) (55*scaleX);
		params_close.height=(int) (55*scaleX);
		closeButton.setLayoutParams(params_close);

		RelativeLayout.LayoutParams params_progress=(RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
		params_progress.width=(int) (535*scaleX);
		params_progress.height=(int) (51*scaleY);
		params_progress.leftMargin=(int) (52*scaleX);
		params_progress.topMargin=(int) (50*scaleY);
		progressContainer.setLayoutParams(params_progress);
		RelativeLayout.LayoutParams params_progressBar=(RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		params_progressBar.width=(int) (486*scaleX);
		params_progressBar.height=(int) (40*scaleY);
		params_progressBar.leftMargin=(int) (76*scaleX);

		progressBar.setLayoutParams(params_progressBar);

		RelativeLayout.LayoutParams params_reward=(RelativeLayout.LayoutParams) rewardButton.getLayoutParams();
		params_reward.width=(int) (145*scaleX);
		params_reward.height=(int) (47*scaleY);
		params_reward.leftMargin=(int) (25*scaleX);
		params_reward.topMargin=(int) (97*scaleY);
		rewardButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "have_reward_color")));
		rewardButton.setLayoutParams(params_reward);

		RelativeLayout.LayoutParams params_middle_imge=(RelativeLayout.LayoutParams) middleImage.getLayoutParams();
		params_middle_imge.width=(int) (57*scaleX);
		params_middle_imge.height=(int) (38*scaleY);
		params_middle_imge.leftMargin=(int) (456*scaleX);
		params_middle_imge.topMargin=(int) (202*scaleY);
		middleImage.setLayoutParams(params_middle_imge);

		RelativeLayout.LayoutParams params_edittext=(RelativeLayout.LayoutParams) editText.getLayoutParams();
		params_edittext.width=(int) (336*scaleX);
		params_edittext.height=(int) (73*scaleY);
		params_edittext.leftMargin=(int) (142*scaleX);
		params_edittext.bottomMargin=(int) (42*scaleY);
		editText.setPadding((int)(25*scaleX),(int)(10*scaleY),0,(int)(10*scaleY));
		editText.setLayoutParams(params_edittext);

		RelativeLayout.LayoutParams params_confirm=(RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
		params_confirm.width=(int) (173*scaleX);
		params_confirm.height=(int) (60*scaleY);
		params_confirm.leftMargin=(int) (45*scaleX);
		params_confirm.bottomMargin=(int) (47*scaleY);
		confirmButton.setTextColor(getResources().getColor(
				ImageViewTarget.getColorId(PromoterActivity.this, "validate")));
		confirmButton.setLayoutParams(params_confirm);
	}
	/**
	 * Finds the same views as onCreate in the given tree, registers this activity as click
	 * listener on link, close, reward and confirm, and empties the progress container.
	 */
	private void bindViews(View contentView) {
		leftImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "left_imge"));
		rightImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_imge"));
		rightTopImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_top_imge"));
		rightBottomImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "right_down_imge"));

		linkButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "promoter_linked"));
		Log.i("PromoterActivity", "promoterLinked="+linkButton);
		linkButton.setOnClickListener(this);

		closeButton=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "close_image"));
		closeButton.setOnClickListener(this);

		progressContainer=(LinearLayout) contentView.findViewById(ImageViewTarget.getViewId(this, "progress_instructions"));
		progressContainer.removeAllViews();
		progressBar=(ProgressBar) contentView.findViewById(ImageViewTarget.getViewId(this, "prgress_bar"));

		rewardButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "reward"));
		rewardButton.setOnClickListener(this);

		middleImage=(ImageView) contentView.findViewById(ImageViewTarget.getViewId(this, "middle_instructions"));

		editText=(EditText) contentView.findViewById(ImageViewTarget.getViewId(this, "edittext"));

		confirmButton=(Button) contentView.findViewById(ImageViewTarget.getViewId(this, "confirm"));
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch compares against an id resolved by name at the moment of the click. Close
		// finishes the activity, reward and link start their threads, confirm depends on mode, and
		// data_load loads the data again.
		int id=v.getId();
		if (id==ImageViewTarget.getViewId(this, "close_image")) {
			finish();
		}else if (id==ImageViewTarget.getViewId(this, "reward")) {
			startRewardTask();
		}else if (id==ImageViewTarget.getViewId(this, "promoter_linked")) {
			startLinkTask();
		}else if (id==ImageViewTarget.getViewId(this, "confirm")) {
			// The same confirm button serves two steps: mode picks whether it submits through
			// ExpandUserThread or confirms through ToExpandRewardThread.
			if (mode==MODE_PROMOTER) {
				startSubmitTask();
			}else if (mode==MODE_CODE) {
				startConfirmTask();
			}
		}else if (id==ImageViewTarget.getViewId(this, "data_load")) {
			loadData();
		}
	}

	/**
	 * Every call creates a new UserInfoThread holding this activity and starts it; no earlier
	 * thread is reused.
	 */
	private void loadData() {
		new UserInfoThread(this).start();
	}

	/**
	 * Runs for the link button by starting a new ExpandCodeThread on this activity.
	 */
	private void startLinkTask() {
		new ExpandCodeThread(this).start();
	}

	/**
	 * Runs for the reward button by starting a new ExpandRewardThread on this activity.
	 */
	private void startRewardTask() {
		new ExpandRewardThread(this).start();
	}

	/**
	 * Runs for the confirm button while mode is MODE_CODE.
	 */
	private void startConfirmTask() {
		new ToExpandRewardThread(this).start();
	}

	/**
	 * Runs for the confirm button while mode is MODE_PROMOTER.
	 */
	private void startSubmitTask() {
		new ExpandUserThread(this).start();
	}

	/**
	 * Values for mode; onClick maps MODE_PROMOTER to startSubmitTask and MODE_CODE to
	 * startConfirmTask.
	 */
	public static final int MODE_PROMOTER = 0;
	public static final int MODE_CODE = 1;

	private int pendingRewards;
	private String token;

	/**
	 * Sends content as plain text through the system chooser, titled in Chinese with "share to",
	 * so any app that accepts text/plain through ACTION_SEND with EXTRA_TEXT can receive it.
	 */
	public final void share(String content) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "分享到"));
	}
}
