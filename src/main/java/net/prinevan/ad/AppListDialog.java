/*
 * Builds a paged dialog listing promoted apps, in a portrait or landscape layout chosen by
 * isVertical_Horizontal. The constructor builds the view tree and sizes the window in dp scaled by
 * density. It then splits the apps into pages with tranData and adds one CellViewGroup per page to
 * the PageViewGroup. currentSelect is the single page index shared by arrow clicks and the
 * PageViewGroup callback. Both paths refresh the dots (portrait only) and the arrow visibility
 * through changePage and setButtonState.
 */
package net.prinevan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.ArrayList;

import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.view.CellViewGroup;
import net.prinevan.ad.view.PageViewGroup;

class AppListDialog extends BaseDialog implements View.OnClickListener,
		PageViewGroup.PageCallback {
	/**
	 * IDs are set on child views so that sibling RelativeLayout rules such as BELOW and ABOVE can
	 * name them.
	 */
	public static final int ID_APP_LIST_GALLERY = 1;
	public static final int ID_DIALOG_TITLE_IMAGEVIEW = 0;
	public static final int ID_RELATIVELAYOUT1 = 2;
	public static final int ID_PRE_IMAGEVIEW = 3;
	public static final int ID_NEXT_IMAGEVIEW = 4;
	public static final int ID_TACOTY=5;
	private LinearLayout mPageLayout = null;
	/**
	 * The indicator dot currently drawn as selected; changePage turns it back to unselected before
	 * choosing the next one.
	 */
	private ImageView mCurrentRadioButton = null;
	private ImageView mPreImageView = null;
	private ImageView mNextImageView = null;
	private ImageView mCloseImageView = null;
	private Bitmap selectTipBitmap = null;
	private Bitmap unselectTipBitmap = null;
	/**
	 * Index of the page shown. onClick keeps it within 0..count-1, and callback sets it directly.
	 */
	private  int currentSelect=0;
	public static final int EVERY_PAGE_SIZE=9;
	private PageViewGroup mAppListView = null;

	/**
	 * Number of pages from tranData. It is at least 1, because an empty app list still yields one
	 * empty page.
	 */
	private int count;

	AppListDialog(Context con, ArrayList<AppBean> expandAppBeans,
			int iconDisplayType) {
		super(con, iconDisplayType);
		// Portrait is 300 dp wide, and 430 dp tall on the two larger screens or 420 dp otherwise;
		// at density 1.5 the width is 450 px.
		if (isVertical_Horizontal()) {
			window.setContentView(initVerticalView());
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = (int) (300 * density);
			if (is540x960() || is720x1280()) {
				p.height = (int) (430 * density);
			} else {
				p.height = (int) (420 * density);
			}
			p.gravity = Gravity.CENTER;
			window.setAttributes(p);
		} else {
			// Landscape is 350 dp wide. The height is 325 dp on 720x1280, 330 dp on 540x960 and
			// 290 dp otherwise.
			window.setContentView(initHorizontalView());
			WindowManager.LayoutParams p = window.getAttributes();
			p.width = (int) (350 * density);
			
			if (is720x1280()) {
				p.height = (int) (325 * density);
			}else if(is540x960()){
				p.height = (int) (330 * density);
			}else {
				p.height = (int) (290 * density);
			}
			p.gravity = Gravity.CENTER;
			window.setAttributes(p);
		}
		// This must run after the init*View call above, which is what creates mCloseImageView.
		mCloseImageView.setOnClickListener(this);
		ArrayList<ArrayList<AppBean>> mExpandAppBeans = tranData(expandAppBeans);
		count = mExpandAppBeans.size();
		for (ArrayList<AppBean> arrayList : mExpandAppBeans) {
			CellViewGroup mGalleryItemView = new CellViewGroup(con, arrayList);
			mAppListView.addView(mGalleryItemView);
		}
		// Only the portrait layout builds mPageLayout and its dots, so initPage and changePage run
		// only there.
		if (isVertical_Horizontal()) {
			initPage(count);
		} 
		// Page 0 is shown first, so there is no previous page; with a single page there is no next
		// page either.
		mPreImageView.setVisibility(View.INVISIBLE);
		if (count == 1) {
			mNextImageView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Splits the list into pages: the first holds up to 7 apps and each later page up to 9. With
	 * 20 apps, page 0 gets indexes 0..6. Then i=7 takes 7..15, since 13 remain and that is more
	 * than 9. Then i=16 takes 16..19, giving three pages. With 7 or fewer apps, including none,
	 * the input list itself becomes the only page.
	 */
	private ArrayList<ArrayList<AppBean>> tranData(
			ArrayList<AppBean> expandAppBeans) {
		ArrayList<AppBean> aAppBeans = expandAppBeans;
		ArrayList<ArrayList<AppBean>> mAppBeans = new ArrayList<ArrayList<AppBean>>();
		if (aAppBeans.size() <= 7)
			mAppBeans.add(aAppBeans);
		else {
			ArrayList<AppBean> appBeans = new ArrayList<AppBean>();
			for (int i = 0; i < 7; ++i) {
				appBeans.add(aAppBeans.get(i));
			}
			mAppBeans.add(appBeans);
			int size = aAppBeans.size();
			for (int i = 7; i < size; i += 9) {
				appBeans = new ArrayList<AppBean>();
				// The end index is i+9 when more than 9 apps remain, otherwise size; with exactly
				// 9 left both bounds are equal.
				for (int j = i; j < ((size - i) > 9 ? i + 9 : size); ++j) {
					appBeans.add(aAppBeans.get(j));
				}
				mAppBeans.add(appBeans);
			}
		}

		return mAppBeans;
	}

	/**
	 * The portrait tree is a RelativeLayout holding a background panel and a close button. The
	 * panel holds the title, the page group, the tacoty image and the dot bar with its arrows. The
	 * close button is added after the panel, so it is drawn over the panel's corner.
	 */
	private View initVerticalView() {
		RelativeLayout parentLayout = new RelativeLayout(getContext());
		parentLayout.setLayoutParams(new LinearLayout.LayoutParams((int) (280 * density),
				LayoutParams.FILL_PARENT));
		parentLayout.setGravity(Gravity.CENTER);
		// childLayout
		RelativeLayout childLayout = new RelativeLayout(getContext());
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.setMargins((int) (10 * density), (int) (10 * density),
				(int) (10 * density), 0);
		childLayout.setLayoutParams(params);
		int padding = (int) (5 * density);
		childLayout.setPadding(padding, padding, padding, padding);
		childLayout.setBackgroundDrawable(new BitmapDrawable(
				getAssetsImage("dialog_v_bg.png")));
		parentLayout.addView(childLayout);

		// The title icon carries ID_DIALOG_TITLE_IMAGEVIEW, which the page group's BELOW rule
		// names, so both go in the same parent.
		childLayout.addView(createTitleIcon((int) (15 * density)));
		
		// The page group's top margin is 50 dp on 320x480 screens and 55 dp otherwise.
		if (is320x480()) {
			 mAppListView = createPageViewGroup((int) (50 * density));
		}else {
			mAppListView = createPageViewGroup((int) (55 * density));
		}
		mAppListView.setCallBackListener(this);
		childLayout.addView(mAppListView);
		// tacoty
		ImageView tacotyView = new ImageView(getContext());

		LayoutParams tacotyParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tacotyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tacotyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tacotyParams.leftMargin = (int) (5 * density);
		tacotyParams.bottomMargin = (int) (5 * density);
		tacotyView.setLayoutParams(tacotyParams);
		tacotyView.setId(ID_TACOTY);
		tacotyView.setImageBitmap(getAssetsImage("tacoty.png"));
		childLayout.addView(tacotyView);

		// The tip bar is placed ABOVE ID_TACOTY, so it must share this parent with the tacoty
		// image.
		childLayout.addView(createTipLayout());
		mCloseImageView = createCloseView();
		parentLayout.addView(mCloseImageView);
		return parentLayout;
	}

	/**
	 * In the landscape tree the arrows sit on the panel's left and right edges, and no dot bar is
	 * built. The title's top margin depends on screen size. The page group's top margin is 28 dp
	 * by default, and 50, 40 or 21 dp on the screen sizes checked below.
	 */
	private View initHorizontalView() {
		RelativeLayout parentLayout = new RelativeLayout(getContext());
		WindowManager.LayoutParams parentParams = new WindowManager.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
		parentLayout.setLayoutParams(parentParams);
		// childLayout
		RelativeLayout childLayout = new RelativeLayout(getContext());
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.topMargin=(int) (8*density);
		params.rightMargin=(int) (10*density);
		childLayout.setLayoutParams(params);
		Bitmap bitmap=getAssetsImage("dialog_h_bg.png");
		childLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));

		childLayout.addView(createPreView((int) (10 * density)));
		if (is540x960() || is720x1280()) {
			childLayout.addView(createTitleIcon((int) (20 * density)));
		} else if (is320x480()) {
			childLayout.addView(createTitleIcon((int) (3 * density)));
		} else {
			childLayout.addView(createTitleIcon((int) (5 * density)));
		}
		childLayout.addView(createNextView((int) (10 * density)));
		int pageViewTopMargin=(int) (28*density);
		if (is540x960() || is720x1280()) {
			pageViewTopMargin=(int) (50*density);
		} else if (is480x854()) {
			pageViewTopMargin=(int) (40*density);
		} else if (is320x480()) {
			pageViewTopMargin=(int) (21*density);
		}
		mAppListView = createPageViewGroup(pageViewTopMargin);
		mAppListView.setCallBackListener(this);
		childLayout.addView(mAppListView);
		parentLayout.addView(childLayout);
		mCloseImageView = createCloseView();
		parentLayout.addView(mCloseImageView);
		return parentLayout;
	}

	/**
	 * Portrait gives a full-width group 280 dp high; landscape gives a group 260 dp wide with
	 * wrapped height. In both, the group is centered horizontally below the title icon.
	 */
	private PageViewGroup createPageViewGroup(int topMargin) {
		PageViewGroup appListView = new PageViewGroup(getContext());
		LayoutParams viewFlipperParams;
		if (isVertical_Horizontal()) {
			viewFlipperParams = new LayoutParams(LayoutParams.FILL_PARENT,
					(int) (280 * density));
		} else {
			viewFlipperParams = new LayoutParams(
					(int) (260 * density), LayoutParams.WRAP_CONTENT);
		}
		viewFlipperParams.leftMargin = (int) (5 * density);
		viewFlipperParams.topMargin = topMargin;
		viewFlipperParams.rightMargin = (int) (10 * density);
		viewFlipperParams.addRule(RelativeLayout.BELOW, ID_DIALOG_TITLE_IMAGEVIEW);
		viewFlipperParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		appListView.setId(ID_APP_LIST_GALLERY);
		appListView.setLayoutParams(viewFlipperParams);
		return appListView;

	}

	private View createTitleIcon(int topMargin) {
		ImageView titleImageView = new ImageView(getContext());
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = topMargin;
		titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleImageView.setLayoutParams(titleParams);
		titleImageView.setId(ID_DIALOG_TITLE_IMAGEVIEW);
		titleImageView.setImageBitmap(getAssetsImage("title_img.png"));
		return titleImageView;
	}

	/**
	 * Holds the dot bar centered between the previous and next arrows. Building it assigns
	 * mPageLayout, mPreImageView and mNextImageView in portrait.
	 */
	private View createTipLayout() {
		RelativeLayout tipLayout = new RelativeLayout(getContext());
		LayoutParams tipParams = new LayoutParams(
				(int) (220 * density), LayoutParams.WRAP_CONTENT);
		tipParams.bottomMargin = (int) (10 * density);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tipParams.addRule(RelativeLayout.ABOVE, ID_TACOTY);
		tipLayout.setLayoutParams(tipParams);
		tipLayout.setId(ID_RELATIVELAYOUT1);
		tipLayout.setBackgroundDrawable(new BitmapDrawable(
				getAssetsImage("page_bg.png")));

		mPageLayout = new LinearLayout(getContext());
		LayoutParams pageParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, (int) (45 * density));
		pageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPageLayout.setLayoutParams(pageParams);
		mPageLayout.setGravity(Gravity.CENTER);
		tipLayout.addView(mPageLayout);

		tipLayout.addView(createPreView((int) (10 * density)));

		tipLayout.addView(createNextView((int) (10 * density)));

		return tipLayout;
	}

	/**
	 * Also stores the view in mPreImageView, which onClick and setButtonState compare and toggle;
	 * each call replaces the stored field.
	 */
	private View createPreView(int leftMargin) {
		mPreImageView = new ImageView(getContext());
		mPreImageView.setOnClickListener(this);
		LayoutParams preViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		preViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		preViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		preViewParams.leftMargin = leftMargin;
		mPreImageView.setLayoutParams(preViewParams);
		mPreImageView.setId(ID_PRE_IMAGEVIEW);
		mPreImageView.setImageBitmap(getAssetsImage("previous_btn.png"));
		return mPreImageView;
	}

	/**
	 * Stores the view in mNextImageView for onClick and setButtonState; the value passed in
	 * becomes its right margin.
	 */
	private View createNextView(int rightMargin) {
		mNextImageView = new ImageView(getContext());
		mNextImageView.setOnClickListener(this);
		LayoutParams nextViewParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		nextViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		nextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		nextViewParams.rightMargin = rightMargin;
		mNextImageView.setLayoutParams(nextViewParams);
		mNextImageView.setId(ID_NEXT_IMAGEVIEW);
		mNextImageView.setImageBitmap(getAssetsImage("next_btn.png"));

		return mNextImageView;
	}

	/**
	 * Pinned to the parent's top-right corner. The constructor sets this dialog as its click
	 * listener again once the field holds the view.
	 */
	private ImageView createCloseView() {
		ImageView closeImageView = new ImageView(getContext());
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeImageView.setLayoutParams(params);
		closeImageView.setOnClickListener(this);
		closeImageView.setImageBitmap(getAssetsImage("close_btn.png"));
		return closeImageView;

	}

	/**
	 * Adds one 15 dp dot per page to mPageLayout, spaced 10 dp apart with no margin after the
	 * last; dot 0 starts selected and becomes mCurrentRadioButton.
	 */
	private void initPage(int page) {
		selectTipBitmap = getAssetsImage("select_radio.png");
		unselectTipBitmap = getAssetsImage("unselect_radio.png");
		for (int i = 0; i < page; ++i) {
			ImageView imgIndicatorImageView = new ImageView(getContext());
			LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
					(int) (15 * density), (int) (15 * density));
			if (i != page - 1) {
				ps.rightMargin = (int) (10 * density);
			}
			imgIndicatorImageView.setLayoutParams(ps);
			imgIndicatorImageView.setClickable(false);
			imgIndicatorImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				imgIndicatorImageView.setImageBitmap(selectTipBitmap);
				mCurrentRadioButton = imgIndicatorImageView;
			} else {
				imgIndicatorImageView.setImageBitmap(unselectTipBitmap);
			}
			mPageLayout.addView(imgIndicatorImageView);
		}
	}

	/**
	 * select must be a child index of mPageLayout in 0..count-1; otherwise getChildAt returns null
	 * and the next call throws. The old dot is cleared before the new one is set, so choosing the
	 * current page leaves it selected.
	 */
	private void changePage(int select) {
		ImageView viewIndex = null;
		LinearLayout mLinearLayout = mPageLayout;
		if (mCurrentRadioButton != null) {
			mCurrentRadioButton.setImageBitmap(unselectTipBitmap);
		}
		viewIndex = (ImageView) mLinearLayout.getChildAt(select);
		viewIndex.setImageBitmap(selectTipBitmap);
		mCurrentRadioButton = viewIndex;
	}

	/**
	 * The close button dismisses the dialog. Each arrow moves currentSelect by one within
	 * 0..count-1, updates the dots and arrows, then snaps the page group. A click at either end
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == mCloseImageView) {
			dismiss();
		} else if (v == mPreImageView) {
			if (currentSelect!=0) {
				currentSelect--;
				if (isVertical_Horizontal()) {
					changePage(currentSelect);
				}
				setButtonState(currentSelect);
				mAppListView.snapPrevious();
			}
		} else if (v == mNextImageView) {
			if (currentSelect!=(count-1)) {
				currentSelect++;
				if (isVertical_Horizontal()) {
					changePage(currentSelect);
				}
				setButtonState(currentSelect);
				mAppListView.snapNext();
			}
		}
	}

	/**
	 * Hides the previous arrow on the first page and the next arrow on the last. With count 3: pos
	 * 0 shows only next, pos 1 shows both, and pos 2 shows only previous. With count 1, both
	 * arrows stay hidden.
	 */
	private void setButtonState(int pos) {
		if (pos == 0) {
			mPreImageView.setVisibility(View.INVISIBLE);
			if (count == 1) {
				mNextImageView.setVisibility(View.INVISIBLE);
			} else {
				mNextImageView.setVisibility(View.VISIBLE);
			}
		} else if (pos == (count - 1)) {
			mNextImageView.setVisibility(View.INVISIBLE);
			if (count == 1) {
				mPreImageView.setVisibility(View.INVISIBLE);
			} else {
				mPreImageView.setVisibility(View.VISIBLE);
			}
		} else {
			mPreImageView.setVisibility(View.VISIBLE);
			mNextImageView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Slides a view in from one parent width to the right to its place over 300 ms, speeding up as
	 * it goes.
	 */
	private Animation inFromRightAnimation() {
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(300);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	/**
	 * Slides a view out by one parent width to the left over 300 ms, with the same speed-up.
	 */
	private Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(300);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	/**
	 * Slides a view in from one parent width to the left to its place over 300 ms.
	 */
	private Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(300);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Slides a view out by one parent width to the right over 300 ms.
	 */
	private Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(300);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Implements PageViewGroup.PageCallback. It takes curPage as the current page and refreshes
	 * the dots and arrows, but does not snap the page group as onClick does.
	 */
	@Override
	public void callback(int curPage) {
		currentSelect=curPage;
		if (isVertical_Horizontal()) {
			changePage(currentSelect);
		}
		setButtonState(currentSelect);
	}
}
