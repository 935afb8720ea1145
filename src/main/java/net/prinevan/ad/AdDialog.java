/*
 * Builds a centered pop-up ad dialog that shows one or two ad images, stacked vertically or side
 * by side depending on isVertical_Horizontal(), with a close button at the top-right corner. The
 * constructor first builds the view tree, which assigns mAdImgTop, mAdImgBottom and
 * mCloseImageView. It then sizes the window, and only after that fills the images from the
 * ExpandBannerAdBean, so that order must be kept. Both image views start hidden and become visible
 * and clickable only when their byte data is present, and the second also needs popup type
 * POP_AD_TYPE_2. A click on an image opens that image's link and sends two analytics events, and a
 * click on the close button dismisses the dialog.
 */
package net.prinevan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Date;

import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.constant.AdLayoutConstant.AdType.TruncateMode;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.Utils;
import net.prinevan.ad.view.GifView;

/**
 * 广告弹窗配置类
 */
class AdDialog extends BaseDialog implements View.OnClickListener {

    //广告图片1
    public static final int ID_AD_IMG_IMAGEVIEW_TOP = 0;
    //广告图片2
    public static final int ID_AD_IMG_IMAGEVIEW_BOTTOM = 1;

    //广告图1
    private GifView mAdImgTop = null;

    //广告图2
    private GifView mAdImgBottom = null;

    //关闭图标
    private ImageView mCloseImageView = null;
    //广告具体信息实体类
    private ExpandBannerAdBean mCurrentAd = null;

    /**
     * 构造方法
     *
     * @param context            上下文
     * @param mExpandBannerAdBean 实体类广告信息
     * @param showType           显示类型
     */
    AdDialog(Context context, ExpandBannerAdBean mExpandBannerAdBean, int showType) {
        super(context, showType);
        // This check, the one below and the one in createGifView all call isVertical_Horizontal(),
        // so the layout, the window size and the image data always follow the same orientation.
        if (isVertical_Horizontal()) {
            //竖图
            window.setContentView(initVerticalView());


            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Sizes are in dp scaled by density; at density 2.0 the vertical dialog is 570 by 880
            // pixels.
            lp.height = (int) (440 * density);
            lp.width = (int) (285 * density);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        } else {
            //横图
            window.setContentView(initHorizontalView());
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // At density 2.0 the horizontal dialog is 890 by 500 pixels, the vertical size turned
            // sideways with a slightly different ratio.
            lp.height = (int) (250 * density);
            lp.width = (int) (445 * density);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // mCloseImageView stays null until the init view call above creates it, so this listener
        // must come after setContentView.
        mCloseImageView.setOnClickListener(this);
        // onClick reads this field, so it is set before any image view gets a click listener.
        mCurrentAd = mExpandBannerAdBean;
        if (isVertical_Horizontal()) {
            //竖图
            if (mExpandBannerAdBean.getImageDataV1() != null) {
                // One image type flag covers both images, so the two must be all GIF or all
                // static. GIF bytes go to GifView, and other formats go through BitmapFactory.
                if (mExpandBannerAdBean.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
                    mAdImgTop.setGifImage(mExpandBannerAdBean.getImageDataV1());
                } else {
                    Bitmap bm = BitmapFactory.decodeByteArray(mExpandBannerAdBean.getImageDataV1(), 0, mExpandBannerAdBean.getImageDataV1().length);
                    // Dividing the bitmap's density by the density factor marks it as a lower-dpi
                    // image, so Android draws it larger. For example, a bitmap marked 320 at
                    // density 2.0 becomes 160 and is drawn at twice its pixel size on a 320 dpi
                    // screen.
                    bm.setDensity((int) (bm.getDensity() / density));
                    mAdImgTop.setImageBitmap(bm);
                }
                mAdImgTop.setVisibility(View.VISIBLE);
                mAdImgTop.setOnClickListener(this);
            }
            // If the popup type is not POP_AD_TYPE_2 or the data is null, mAdImgBottom stays GONE
            // and has no listener, so only the top image can be clicked.
            if (mExpandBannerAdBean.getPopupType() == ExpandBannerAdBean.POP_AD_TYPE_2 && mExpandBannerAdBean.getImageDataV2() != null) {
                if (mExpandBannerAdBean.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
                    mAdImgBottom.setGifImage(mExpandBannerAdBean.getImageDataV2());
                } else {
                    Bitmap bm = BitmapFactory.decodeByteArray(mExpandBannerAdBean.getImageDataV2(), 0, mExpandBannerAdBean.getImageDataV2().length);
                    bm.setDensity((int) (bm.getDensity() / density));
                    mAdImgBottom.setImageBitmap(bm);
                }
                mAdImgBottom.setVisibility(View.VISIBLE);
                mAdImgBottom.setOnClickListener(this);
            }
        } else {
            //横图
            if (mExpandBannerAdBean.getImageDataH1() != null) {
                if (mExpandBannerAdBean.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
                    mAdImgTop.setGifImage(mExpandBannerAdBean.getImageDataH1());
                } else {
                    Bitmap bm = BitmapFactory.decodeByteArray(mExpandBannerAdBean.getImageDataH1(), 0, mExpandBannerAdBean.getImageDataH1().length);
                    bm.setDensity((int) (bm.getDensity() / density));
                    mAdImgTop.setImageBitmap(bm);
                }
                mAdImgTop.setVisibility(View.VISIBLE);
                mAdImgTop.setOnClickListener(this);
            }
            if (mExpandBannerAdBean.getPopupType() == ExpandBannerAdBean.POP_AD_TYPE_2 && mExpandBannerAdBean.getImageDataH2() != null) {
                if (mExpandBannerAdBean.getBannerAdImageType() == BannerAdBean.IMAGE_GIF) {
                    mAdImgBottom.setGifImage(mExpandBannerAdBean.getImageDataH2());
                } else {
                    Bitmap bm = BitmapFactory.decodeByteArray(mExpandBannerAdBean.getImageDataH2(), 0, mExpandBannerAdBean.getImageDataH2().length);
                    bm.setDensity((int) (bm.getDensity() / density));
                    mAdImgBottom.setImageBitmap(bm);
                }
                mAdImgBottom.setVisibility(View.VISIBLE);
                mAdImgBottom.setOnClickListener(this);
            }
        }
    }

    /**
     * 竖图的布局
     *
     * @return 返回弹窗的根布局View
     */
    private View initVerticalView() {
        // The root RelativeLayout holds a padded frame with a background image, and the frame
        // holds a centered LinearLayout with the two images. The close button is added to the root
        // last, so it draws on top of the frame.
        RelativeLayout mainRelativeLayout = new RelativeLayout(getContext());
        mainRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainRelativeLayout.setGravity(Gravity.CENTER);
        RelativeLayout v1Layout = new RelativeLayout(getContext());

        RelativeLayout.LayoutParams v1LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Top and right margins of 10 dp inset the frame, so the close button, pinned to the
        // root's top-right corner with no margin, overlaps the frame's corner.
        v1LayoutParams.setMargins(0, (int) (10*density), (int) (10*density), 0);
        v1Layout.setLayoutParams(v1LayoutParams);
        v1Layout.setPadding((int) (10*density), (int) (10*density), (int) (10*density), (int) (10*density));
        v1Layout.setGravity(Gravity.CENTER);

        v1Layout.setBackgroundDrawable(new BitmapDrawable(getAssetsImage("dialog_v_bg.png")));
        mainRelativeLayout.addView(v1Layout);
        LinearLayout relativeLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(lp);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setOrientation(LinearLayout.VERTICAL);
        //广告图1
        mAdImgTop = createGifView(ID_AD_IMG_IMAGEVIEW_TOP,0);
        relativeLayout.addView(mAdImgTop);
        //广告图2
        mAdImgBottom = createGifView(ID_AD_IMG_IMAGEVIEW_BOTTOM, (int) (9*density));
        relativeLayout.addView(mAdImgBottom);
        v1Layout.addView(relativeLayout);

        //关闭按钮
        mCloseImageView = createCloseView(0,0);

        mainRelativeLayout.addView(mCloseImageView);
        return mainRelativeLayout;
    }

    /**
     * 横图的布局
     *
     * @return 返回弹窗的根布局View
     */
    private View initHorizontalView() {
        // Same tree as the vertical layout, except for the background asset, a LinearLayout that
        // fills the frame's height, and horizontal orientation.
        RelativeLayout mainRelativeLayout = new RelativeLayout(getContext());
        mainRelativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainRelativeLayout.setGravity(Gravity.CENTER);
        RelativeLayout v1Layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams v1LayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v1LayoutParams.setMargins(0, (int) (10*density), (int) (10*density), 0);
        v1Layout.setLayoutParams(v1LayoutParams);
        v1Layout.setPadding((int) (10*density), (int) (10*density), (int) (10*density), (int) (10*density));
        v1Layout.setGravity(Gravity.CENTER);

        v1Layout.setBackgroundDrawable(new BitmapDrawable(getAssetsImage("dialog_h_bg.png")));
        mainRelativeLayout.addView(v1Layout);
        LinearLayout relativeLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setLayoutParams(lp);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setOrientation(LinearLayout.HORIZONTAL);
        //广告图1
        mAdImgTop = createGifView(ID_AD_IMG_IMAGEVIEW_TOP,0);
        relativeLayout.addView(mAdImgTop);
        //广告图2
        mAdImgBottom = createGifView(ID_AD_IMG_IMAGEVIEW_BOTTOM, (int) (9*density));
        relativeLayout.addView(mAdImgBottom);
        v1Layout.addView(relativeLayout);

        //关闭按钮
        mCloseImageView = createCloseView((int) (0*density), (int) (0*density));

        mainRelativeLayout.addView(mCloseImageView);
        return mainRelativeLayout;
    }

    /**
     * 创建关闭View
     *
     * @return 返回关闭的View
     */
    private ImageView createCloseView(int topMargin,int rightMargin) {
        ImageView mCloseImageView;
        mCloseImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A zero argument skips the assignment and leaves the default margin in place, so passing
        // 0 means no margin.
        if (topMargin != 0){
            vParams.topMargin = topMargin;
        }
        if (rightMargin != 0){
            vParams.rightMargin = rightMargin;
        }
        vParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mCloseImageView.setLayoutParams(vParams);
        mCloseImageView.setImageBitmap(getAssetsImage("close_btn.png"));
        return mCloseImageView;
    }

    /**
     * 创建广告图
     *
     * @param id 广告图ID
     * @return 返回广告图
     */
    private GifView createGifView(int id, int margin) {
        GifView mGifView;
        mGifView = new GifView(getContext());
        LinearLayout.LayoutParams ivParams;
        // Both branches build the same wrap-content params and differ only in which side gets the
        // gap: the top when the images are stacked, the left when they sit side by side.
        if (isVertical_Horizontal()) {  //竖图
            ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (margin != 0){
                ivParams.topMargin = margin;
            }
        } else {    //横图
            ivParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (margin != 0){
                ivParams.leftMargin = margin;
            }
        }
        // Weight 1 on both images splits the LinearLayout's free space equally along its
        // orientation. When the bottom image is GONE, the top image takes all of it.
        ivParams.weight = 1;
        mGifView.setLayoutParams(ivParams);
        // The ids are set on the views, but onClick tells the views apart by reference, not by id.
        mGifView.setId(id);
        mGifView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Starts hidden, and the constructor makes a view visible only when image data exists for
        // it.
        mGifView.setVisibility(View.GONE);

        return mGifView;
    }


    @Override
    public void onClick(View v) {
        // The open type is 1 for a push ad and 2 otherwise, including when mCurrentAd is null.
        int adOpenType;
        if (mCurrentAd != null && mCurrentAd.isPush()) {
            adOpenType = 1;//推送
        } else {
            adOpenType = 2;//站内
        }
        // The two images differ only in the link they open and report (getLink versus getLink2).
        // Both send the same ad id, plan id, type and target, all derived from showType and the
        // popup type.
        if (v == mAdImgTop) {
            if (mCurrentAd != null) {
                Utils.enterPage(mCurrentAd.getLink(), getContext());
                BIInterface.adClick(new Date(), mCurrentAd.getLink(),
                        mCurrentAd.getAdId(), BIInterface.getAdType(showType, mCurrentAd.getPopupType()), adOpenType, getActivityName());
                BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(), mCurrentAd.getPlanId(),
                        AdLayoutConstant.AdType.getTarget(showType, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO));
            }
        } else if (v == mAdImgBottom) {
            if (mCurrentAd != null) {
                Utils.enterPage(mCurrentAd.getLink2(), getContext());
                BIInterface.adClick(new Date(), mCurrentAd.getLink2(),
                        mCurrentAd.getAdId(), BIInterface.getAdType(showType, mCurrentAd.getPopupType()), adOpenType, getActivityName());
                BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(), mCurrentAd.getPlanId(),
                        AdLayoutConstant.AdType.getTarget(showType, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO));
            }
        } else if (v == mCloseImageView) {
            // Only the close button dismisses the dialog; clicking an image opens its link but
            // leaves the dialog showing.
            dismiss();
        }
    }

}
