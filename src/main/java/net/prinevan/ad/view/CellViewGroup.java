/*
 * Builds one AsyncTextView child per AppBean and tags each child with its bean. onMeasure,
 * onLayout and onClick read that tag back. Layout can give a top item a full-width first row and
 * packs the remaining children three per row below it. A click opens the bean's market URL and
 * reports the click.
 */
package net.prinevan.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;

/**
 *
 *         显示App图标的容器
 */
public class CellViewGroup extends ViewGroup implements OnClickListener {

	/**
	 * Display icon height
	 */
	public static final int ICON_HEIGHT = 80;

	/**
	 * Display icon width
	 */
	public static final int ICON_WIDTH = 80;

	/**
	 * Cell padding left value
	 */
	private final int LEFT = 5;

	/**
	 * Cell padding top value
	 */
	private final int TOP = 5;

	/**
	 * Display metrics of the screen
	 */
	private DisplayMetrics dm = null;

	/**
	 * density
	 */
	private float density;

	/**
	 * Cell width
	 */
	private int mWidth;

	/**
	 * Cell height
	 */
	private int mHeight;

	/**
	 * Max name length shown for non-top items
	 */
	private final int TEXT_LENGTH = 9;

	public CellViewGroup(Context context, ArrayList<AppBean> list) {
		super(context);
		init(context, list);
	}

	private void init(Context cxt, ArrayList<AppBean> list) {
		// 获取手机像素密度
		dm = new DisplayMetrics();
		dm = cxt.getResources().getDisplayMetrics();
		density = dm.density;
		// Icon size in dp is scaled to pixels; at density 1.5 the 80 becomes a 120 px cell in both
		// directions.
		mWidth = (int) (ICON_WIDTH * density);
		mHeight = (int) (ICON_HEIGHT * density);

		int len = list.size();

		for (int i = 0; i < len; i++) {

			AsyncTextView mAsyncTextView = new AsyncTextView(cxt);
			mAsyncTextView.setDensity(density);

			String name = list.get(i).getName();

			mAsyncTextView.setText(list.get(i).getName());
			mAsyncTextView.setUrl(list.get(i).getIconUrl());
			// The bean stored as the tag is what isMainApp and onClick cast back, and isMainApp
			// has no null check, so every child needs one.
			mAsyncTextView.setTag(list.get(i));
			mAsyncTextView.setTextColor(Color.WHITE);
			mAsyncTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			mAsyncTextView.setSingleLine();

			// Non-top names are cut to TEXT_LENGTH through Utils.stringformat and ellipsized at
			// the end; top items keep the full name.
			if (!list.get(i).isTop()) {
				mAsyncTextView.setEllipsize(TextUtils.TruncateAt.END);
				mAsyncTextView.setText(Utils.stringformat(name, TEXT_LENGTH));
			} else {
				mAsyncTextView.setText(name);
			}

			mAsyncTextView.setGravity(Gravity.CENTER);

			// The text size depends on the exact pixel resolution: 15 times density at 320x480, 7
			// at 720x1280 and 8 on any other screen.
			if (is320x480()) {
				mAsyncTextView.setTextSize(15 * density);
			} else if (is720x1280()) {
				mAsyncTextView.setTextSize(7 * density);
			} else {
				mAsyncTextView.setTextSize(8 * density);
			}

			mAsyncTextView.setOnClickListener(this);

			addView(mAsyncTextView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The group takes the size the parent offers and does not look at the spec's mode.
		setMeasuredDimension(width, height);

		int len = getChildCount();
		for (int i = 0; i < len; i++) {
			View child = getChildAt(i);
			if (isMainApp(child)) {
				// Top items are measured to the group's own width; all others get one fixed cell.
				child.measure(getWidth(), mHeight);
			} else {
				child.measure(mWidth, mHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int left = (int) (LEFT * density);

		int top = 0;

		int len = getChildCount();

		if (len > 0) {

			View child = getChildAt(0);

			int i = 0; // 图标索引

			// Only child 0 is checked for the full-width row; a top item at a later index is
			// placed as an ordinary grid cell.
			if(isMainApp(child)){
				child.layout(left, top, getWidth(), top + mHeight);
				top = (int) (top + mHeight + TOP * density);
				i++;
			}
			
			Logger.getLogger().i("start layout i= "+i);

			while (i < len) {

				// Rows hold up to three children: with seven children and a top item first, the
				// rows take indices 1-3 and 4-6. At density 1.5 the left edges are 7, 134 and 261.
				int pos = 0; // 当前一行已处理几个
				while (pos < 3 && i + pos < len) {

					child = getChildAt(pos + i); // 取出图标

					Logger.getLogger().i("start layout for i= "+i);
					// A GONE child still uses one of the row's three slots but does not advance
					// left, so that row shows fewer icons.
					if (child.getVisibility() != View.GONE) {

						child.layout(left, top, left + mWidth, top + mHeight);
						left = (int) (left + mWidth + LEFT * density);
					}
					pos++;
				}

				i += pos;
				top = (int) (top + mHeight + TOP * density);
				// Each new row starts again at the left margin.
				left = (int) (LEFT * density);
			}
		}
	}

	@Override
	public void onClick(View v) {
		AppBean appBean = (AppBean) v.getTag();
		if (appBean != null) {
			Utils.enterPage(appBean.getMarketUrl(), getContext());

			int step; // the reported step
			int showType; // the show type of the ad

			// Push beans report step 1 with the PUSH show type; all other beans report step 2 with
			// ICON.
			if (appBean.isPush()) {
				step = 1;
			} else {
				step = 2;
			}

			if (appBean.isPush()) {
				showType = AdLayoutConstant.ShowType.PUSH;
			} else {
				showType = AdLayoutConstant.ShowType.ICON;
			}

			BIInterface.adClick(new Date(), appBean.getId(),
					appBean.getPlanId(),
					BIInterface.getAdType(showType, BIInterface.POPUPTYPE_POPUP_APP_LIST),
					step,
					getActivityName());

			// Channel "15" beans also send their channel and market URL to the three-party upload;
			// others use the standard upload with the same target.
			if (appBean.getChannel() != null
					&& appBean.getChannel().equals("15")) {
				// 专用上报
				BIInterface.uploadThreePartAnalysisLogClick(appBean.getId(),
						appBean.getPlanId(), AdLayoutConstant.AdType
								.getTarget(showType, AdLayoutConstant.PopupType.POPUP_APP_LIST,
									AdLayoutConstant.AdType.TruncateMode.MIDDLE_TWO),
						appBean.getChannel(), appBean.getMarketUrl());
			} else {
				BIInterface.uploadAnalysisLogClick(appBean.getId(),
						appBean.getPlanId(), AdLayoutConstant.AdType
								.getTarget(showType, AdLayoutConstant.PopupType.POPUP_APP_LIST,
									AdLayoutConstant.AdType.TruncateMode.MIDDLE_TWO));
			}
		}
	}

	/**
	 * 判断当前显示项是否为首页
	 */
	private boolean isMainApp(View view) {
		AppBean appBean = (AppBean) view.getTag();
		return appBean.isTop();
	}

	/**
	 * 获取当前显示的Activity Name
	 */
	protected String getActivityName() {
		// This is an Activity name only when the view was built with an Activity context.
		String activityname = getContext().getClass().getName();
		return activityname;
	}

	/**
	 * @return true if screen resolution is 720x1280
	 */
	private boolean is720x1280() {
		// Both orientations are checked, so landscape also matches.
		if ((dm.widthPixels == 720 && dm.heightPixels == 1280)
				|| (dm.widthPixels == 1280 && dm.heightPixels == 720)) {
			return true;
		}

		return false;
	}

	/**
	 * @return true if screen resolution is 320x480
	 */
	private boolean is320x480() {
		if ((dm.widthPixels == 320 && dm.heightPixels == 480)
				|| (dm.widthPixels == 480 && dm.heightPixels == 320)) {
			return true;
		}

		return false;
	}
}
