/*
 * Runs on the handler's looper and applies results from the activity's worker threads to its
 * views, with message codes as the contract. 1000 carries page data from UserInfoThread, 1001
 * follows ExpandUserThread, 1002 carries a code from ExpandCodeThread, 1003 follows
 * ExpandRewardThread and 1004 follows ToExpandRewardThread. The threads and this handler share the
 * activity's mode field: cases 1000 and 1004 write it, and case 1001 reads it. Every size is a
 * design unit multiplied by the activity's scaleX or scaleY.
 */
package com.lormebex.promoter.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormebex.promoter.model.PromoterData;
import com.lormebex.promoter.model.StatsInfo;
import com.lormebex.promoter.util.BitmapUtils;
import com.lormebex.promoter.util.ImageViewTarget;

/**
 * 消息处理器
 */
final class MessageHandler extends Handler {

	private PromoterActivity promoterActivity;

	MessageHandler(PromoterActivity promoterActivity) {
		this.promoterActivity = promoterActivity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1000: {

			// msg.obj is the PromoterData built by UserInfoThread, and a null payload skips the
			// whole case.
			PromoterData pd = (PromoterData) msg.obj;
			if (pd != null) {
				if (pd.pageLeft != null && !"".equals(pd.pageLeft)) {
					// Each non-empty URL is stored as the view's tag before loading, while a null
					// or empty URL leaves that view unchanged.
					promoterActivity.leftImage.setTag(pd.pageLeft);
					BitmapUtils.loadInto(pd.pageLeft, promoterActivity.leftImage);
				}
				if (pd.pageTop != null && !"".equals(pd.pageTop)) {
					promoterActivity.rightTopImage.setTag(pd.pageTop);
					BitmapUtils.loadInto(pd.pageTop, promoterActivity.rightTopImage);
				}
				if (pd.pageDown != null && !"".equals(pd.pageDown)) {
					promoterActivity.rightBottomImage.setTag(pd.pageDown);
					BitmapUtils.loadInto(pd.pageDown, promoterActivity.rightBottomImage);
				}
				// pageLeft 左拉图片的地址
				// pageTop 上拉图片的地址
				// pageDown 下拉图片的地址
				// isHadReward 用户当前账号是否已领取活动奖励，非0表示已领取
				if (pd.isHadReward != 0) {
					// Claimed state: the button shrinks to 145x47 design units with top margin 97,
					// turns grey and stops taking clicks. At scaleX 2 the width becomes 290
					// pixels.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promoterActivity.rewardButton.getLayoutParams();
					layoutParams.width = (int) (145 * promoterActivity.scaleX);
					layoutParams.height = (int) (47 * promoterActivity.scaleY);
					layoutParams.leftMargin = (int) (25 * promoterActivity.scaleX);
					layoutParams.topMargin = (int) (97 * promoterActivity.scaleY);
					promoterActivity.rewardButton.setLayoutParams(layoutParams);
					promoterActivity.rewardButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "reward_grey"));
					promoterActivity.rewardButton.setTextColor(promoterActivity.getResources()
							.getColor(ImageViewTarget.getColorId(promoterActivity, "no_reward_color")));
					promoterActivity.rewardButton.setClickable(false);
				} else {
					// Unclaimed state: the larger 207x86 button with top margin 59, normal artwork
					// and colour, and clickable.
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promoterActivity.rewardButton.getLayoutParams();
					layoutParams.width = (int) (207 * promoterActivity.scaleX);
					layoutParams.height = (int) (86 * promoterActivity.scaleY);
					layoutParams.leftMargin = (int) (25 * promoterActivity.scaleX);
					layoutParams.topMargin = (int) (59 * promoterActivity.scaleY);
					promoterActivity.rewardButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "reward"));
					promoterActivity.rewardButton.setTextColor(promoterActivity.getResources().getColor(
							ImageViewTarget.getColorId(promoterActivity, "have_reward_color")));
					promoterActivity.rewardButton.setLayoutParams(layoutParams);
					promoterActivity.rewardButton.setClickable(true);
				}
				// 判断“验证”和“领取” 兑换码是否已验证
				if (pd.confirmCodeStatus == 1) {
					// 已验证，取兑换码的状态
					if (pd.isToExpandReward == 1) {
						// 已领取
						promoterActivity.confirmButton.setClickable(false);
						promoterActivity.confirmButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "confirm_grey"));
						promoterActivity.confirmButton.setTextColor(promoterActivity.getResources().getColor(
								ImageViewTarget.getColorId(promoterActivity, "already_verification")));
						// mode 2 is set only on this claimed path and in case 1004, each time
						// alongside the greyed confirm button.
						promoterActivity.mode = 2;
					} else {
						// 未领取
						promoterActivity.confirmButton.setClickable(true);
						// Verified but not yet claimed differs from the unverified branch only in
						// its label and mode; both use the same clickable confirm artwork.
						promoterActivity.confirmButton.setText("Claim");
						promoterActivity.confirmButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "confirm"));
						promoterActivity.mode = PromoterActivity.MODE_CODE;
					}
				} else {
					// 未验证
					promoterActivity.confirmButton.setClickable(true);
					promoterActivity.confirmButton.setText("Verify");
					promoterActivity.confirmButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "confirm"));
					promoterActivity.mode = PromoterActivity.MODE_PROMOTER;
				}

				// 进度条
				// 刷新进度条
				float progress = (float) pd.expandCount / pd.maxExpandCount;

				// 异常数据的特殊处理，忽略
				if (pd.maxExpandCount == 0) {
					// 参数错误时进度条长度为0
					promoterActivity.progressBar.setProgress(0f);
				} else if (progress >= 0) {
					// Reached only when maxExpandCount is nonzero. A negative ratio leaves the
					// previous progress in place. Values above 1 pass through unchanged, e.g. 12/10
					// gives 1.2.
					promoterActivity.progressBar.setProgress(progress);
				}
				// progress can be computed before the zero check because float division by zero
				// gives NaN (0/0) or Infinity rather than throwing. The maxExpandCount == 0 branch
				// catches both, and invalidate then redraws the bar with any new value.
				promoterActivity.progressBar.invalidate();

				// 异常数据特殊处理，忽略
				if (pd.rewards != null && pd.rewards.size() > 0 && pd.maxExpandCount != 0) {
					// Markers are appended to progressContainer in list order, and each margin
					// after the first is measured from the previous marker. Rewards in ascending
					// count therefore give gaps that are not negative.
					for (int i = 0; i < pd.rewards.size(); i++) {
						StatsInfo rewardLevel = pd.rewards.get(i);
						if (rewardLevel != null) {
							// Offset along a 486-unit design track. For count 5, maxExpandCount 10
							// and scaleX 1.5: 5*486/10*1.5 = 364.5, stored as 364 in offset.
							// count*486 is int math before the float division.
							float margPrarent = (rewardLevel.count * 486) / (float) pd.maxExpandCount * promoterActivity.scaleX;
							Log.d("PromoterActivity", "margPrarent=" + margPrarent);
							rewardLevel.offset = (int) margPrarent;

							// Entries with count <= 0 still get offset set, but no marker view is
							// added.
							if (rewardLevel.count > 0)// 大于零的时候才显示
							{
								// The first marker has no predecessor, so its left margin is its
								// full offset from the container start.
								if (i == 0) {
									ImageView imageView = new ImageView(promoterActivity);
									LinearLayout.LayoutParams imageViewPara = new LinearLayout.LayoutParams(
											(int) (49 * promoterActivity.scaleX), (int) (55 * promoterActivity.scaleY));
									imageViewPara.leftMargin = rewardLevel.offset;
									Log.d("PromoterActivity", "imageViewPara.leftMargin=" + imageViewPara.leftMargin);
									imageView.setLayoutParams(imageViewPara);
									imageView.setImageResource(ImageViewTarget.getDrawableId(promoterActivity, "progress_instructions"));
									promoterActivity.progressContainer.addView(imageView);
								} else {
									ImageView imageView = new ImageView(promoterActivity);
									LinearLayout.LayoutParams imageViewPara = new LinearLayout.LayoutParams(
											(int) (49 * promoterActivity.scaleX), (int) (55 * promoterActivity.scaleY));
									// The previous entry's offset was set on the previous pass of
									// the loop, even when that entry's count was not positive.
									StatsInfo preRewardlevel = pd.rewards.get(i - 1);
									Log.d("PromoterActivity", "preRewardlevel.margParents=" + preRewardlevel.offset);
									// Margin after the previous marker is the offset difference
									// minus 51 design units (the 49-unit marker width plus 2).
									// Offsets 100 and 300 at scale 1 give 149.
									imageViewPara.leftMargin = (int) (rewardLevel.offset - preRewardlevel.offset - 51 * promoterActivity.scaleX);
									Log.d("PromoterActivity", "imageViewPara.leftMargin=" + imageViewPara.leftMargin);
									imageView.setLayoutParams(imageViewPara);
									imageView.setImageResource(ImageViewTarget.getDrawableId(promoterActivity, "progress_instructions"));
									promoterActivity.progressContainer.addView(imageView);
								}
							}
						}
					}
				}
			}
		}
			break;
		// Wraps the code from ExpandCodeThread in an ACTION_SEND text intent and shows the system
		// chooser.
		case 1002:// 分享 弹出对话框
			// 发分享的消息
			final String expandCode = (String) msg.obj;// 分享的内容得是CODE
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, expandCode);
			sendIntent.setType("text/plain");
			promoterActivity.startActivity(Intent.createChooser(sendIntent, "分享到"));
			break;
		case 1003:// 领取奖励
			// "领取"按钮置灰
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) promoterActivity.rewardButton.getLayoutParams();
			layoutParams.width = (int) (145 * promoterActivity.scaleX);
			layoutParams.height = (int) (47 * promoterActivity.scaleY);
			layoutParams.leftMargin = (int) (25 * promoterActivity.scaleX);
			layoutParams.topMargin = (int) (97 * promoterActivity.scaleY);
			promoterActivity.rewardButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "reward_grey"));
			promoterActivity.rewardButton.setTextColor(promoterActivity.getResources().getColor(
					ImageViewTarget.getColorId(promoterActivity, "no_reward_color")));
			promoterActivity.rewardButton.setLayoutParams(layoutParams);
			// 设置不可点击
			promoterActivity.rewardButton.setClickable(false);
			break;
		case 1001: {// 填写分享码领取奖励
			// ExpandUserThread sets MODE_CODE when the server returned 100000 for the entered
			// code; case 1000 also writes mode whenever page data arrives.
			if (promoterActivity.mode == PromoterActivity.MODE_CODE) {
				promoterActivity.confirmButton.setText("Claim");
			} else {
				Toast.makeText(promoterActivity, "Invalid request", Toast.LENGTH_LONG).show();
			}
		}
			break;
		case 1004: {
			// Sent by ToExpandRewardThread on success. This is the same state as
			// isToExpandReward == 1 in case 1000.
			promoterActivity.confirmButton.setClickable(false);
			promoterActivity.confirmButton.setBackgroundResource(ImageViewTarget.getDrawableId(promoterActivity, "confirm_grey"));
			promoterActivity.confirmButton.setTextColor(promoterActivity.getResources().getColor(
					ImageViewTarget.getColorId(promoterActivity, "already_verification")));
			promoterActivity.mode = 2;
		}
			break;
		default:
			break;
		}
	}
}
