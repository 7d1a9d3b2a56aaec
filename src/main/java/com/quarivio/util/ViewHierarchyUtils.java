/*
 * Rescales view trees, inflated or built in code, from a 640 x 1096 pixel design to the device
 * screen. One init overload, or computeLayout when no scale is set yet, stores the screen size and
 * scale factors in static fields shared by every caller. adaptView then walks the tree
 * depth-first: it replaces each view's RelativeLayout, LinearLayout or FrameLayout params with
 * scaled copies, and scales padding, text size and ListView divider height. Init must come before
 * adapting, and each view should be adapted once, because the statics never reset and scaling
 * multiplies the current values.
 */
package com.quarivio.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * 屏幕初始化，以及元素大小，内外边距适配
 *
 */
public final class ViewHierarchyUtils {

    /**
     * Layout sizes are read as pixels on a 640 x 1096 design. A 720-wide screen gives a scale of
     * 720 / 640 = 1.125.
     */
    private static final float DESIGN_WIDTH = 640;

    /**
     * A 1920-pixel-tall screen gives a scaleHeight of 1920 / 1096, about 1.75.
     */
    private static final float DESIGN_HEIGHT = 1096;

    /**
     * This factor multiplies every width, height, margin, padding and text size. A value of 0
     * means not initialised, which the guards in init and computeLayout test.
     */
    private static float scaleWidth = 0;

    private static float scaleHeight = 0;

    /**
     * Raw screen pixels from the first init that ran, read back through getWindowWidth and
     * getWindowHeight; setScreenWidth and setScreenHeight leave them alone.
     */
    private static int windowWidth = 0;

    private static int windowHeight = 0;

    public static void init(int width, int height) {
        // The getters return the scale factors, so only the first init with both factors unset
        // takes effect; later sizes are ignored.
        if (getScale() == 0 || getScaleHeight() == 0) {
            // This is float division: 1080 / 640 gives 1.6875, so a 100 px design width becomes
            // 168 after the (int) cast.
            scaleWidth = width / DESIGN_WIDTH;
            scaleHeight = height / DESIGN_HEIGHT;
            windowWidth = width;
            windowHeight = height;
        }
    }

    /**
     * The guard is checked here as well, so the display is only queried while a factor is still 0.
     */
    public static void init(WindowManager windowManager) {
        if (scaleWidth == 0 || scaleHeight == 0) {
            Display display = windowManager.getDefaultDisplay();
            // Width and height reflect the orientation at the time of the first call and are never
            // updated.
            init(display.getWidth(), display.getHeight());
        }
    }

    /**
     * computeLayout reaches this when no factor is set, so the first adapted layout fixes the
     * scale for every later call.
     */
    public static void init(Context context) {
        if (scaleWidth == 0 || scaleHeight == 0) {
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            init(display.getWidth(), display.getHeight());
        }
    }

    /**
     * 页面适配
     *
     * @param context
     * @param layoutResID 要适配的页面
     * @return
     */
    public static View computeLayout(Context context, int layoutResID) {

        // With both factors still 0, adaptView would multiply every size by 0, so the scale is
        // initialised from this context's display first.
        if (scaleWidth == 0 || scaleHeight == 0) {
            ViewHierarchyUtils.init(context);
        }

        // With a null root the inflated root has no layout params, so only its padding, text and
        // children are scaled.
        View view = LayoutInflater.from(context).inflate(layoutResID, null);

        adaptView(view);

        return view;
    }

    /**
     * 页面适配
     *
     * @param context
     * @param root        根视图
     * @param layoutResID 要适配的页面
     * @return
     */
    public static View computeLayout(Context context, ViewGroup root,
                                     int layoutResID) {

        if (scaleWidth == 0 || scaleHeight == 0) {
            init(context);
        }

        // With a root but no attaching, the root supplies layout params, so the top view's size
        // and margins are scaled too.
        View view = LayoutInflater.from(context).inflate(layoutResID, root,
                false);

        adaptView(view);

        return view;
    }

    /**
     * 获取屏幕宽度调整值
     *
     * @return
     */
    public static float getScale() {
        return scaleWidth;
    }

    /**
     * 根据屏幕实际width设置调适比例
     *
     * @param width
     */
    public static void setScreenWidth(float width) {
        // Uses a base of 360 instead of 640 and bypasses the init guard. A width of 720 gives a
        // scale of 2.0.
        float standardWidth = 360;
        // This writes scaleWidth directly, so it changes every later adaptView, and the init
        // guards then see a non-zero width factor.
        ViewHierarchyUtils.scaleWidth = width / standardWidth;
    }

    /**
     * 获取屏幕高度调整值
     *
     * @return
     */
    public static float getScaleHeight() {
        return scaleHeight;
    }

    /**
     * 根据屏幕实际Height设置调适比例
     *
     * @param height
     */
    public static void setScreenHeight(float height) {
        // A base of 617; a height of 1234 gives a scale of 2.0. Nothing in this class reads
        // scaleHeight for layout.
        float standardHeight = 617;
        ViewHierarchyUtils.scaleHeight = height / standardHeight;
    }

    /**
     * 获取屏幕物理宽度
     *
     * @return
     */
    public static int getWindowWidth() {
        return windowWidth;
    }

    /**
     * 获取屏幕物理高度
     *
     * @return
     */
    public static int getWindowHeight() {
        return windowHeight;
    }

    /**
     * Scaling is not idempotent: adapting the same view twice scales it twice.
     */
    public static void computeLayout(Context context, View view) {

        // The same lazy init as the inflating overloads, for a view the caller already holds.
        if (scaleWidth == 0 || scaleHeight == 0) {
            ViewHierarchyUtils.init(context);
        }

        adaptView(view);
    }

    /**
     * 适配代码中创建的视图（上下文取自视图本身）
     */
    public static void computeLayout(View view) {
        // The context comes from the view itself, so a view built in code can be adapted before it
        // is attached; any params it already has are scaled too.
        computeLayout(view.getContext(), view);
    }

    /**
     * 四舍五入为整数像素
     */
    public static int convertFloatToInt(float value) {
        // Math.round rounds half up, so 16.5 becomes 17, while the (int) casts used elsewhere in
        // this class truncate it to 16.
        return Math.round(value);
    }

    /**
     * 适配视图
     *
     * @param view 要适配的视图
     */
    private static void adaptView(View view) {

        // Only these three params types are rescaled; views with other params keep their size and
        // margins.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            adaptRelativeLayout(view);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            adaptLinearLayout(view);
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            adaptFrameLayout(view);
        }

        // Every dimension, vertical ones included, uses scaleWidth, which keeps the design's
        // aspect ratio.
        if (view instanceof ViewGroup) {
            // A ViewGroup never reaches adaptTextView. adaptViewGroup scales its padding and then
            // recurses into each child.
            adaptViewGroup((ViewGroup) view);
        } else if (view instanceof TextView) {
            // TextView subclasses such as Button and EditText land here, so both their text size
            // and their padding are scaled.
            adaptTextView((TextView) view);
        } else {
            // The cast truncates. With a scale of 1.125, 15 px of padding becomes 16, not 17.
            view.setPadding((int) (view.getPaddingLeft() * scaleWidth),
                    (int) (view.getPaddingTop() * scaleWidth),
                    (int) (view.getPaddingRight() * scaleWidth),
                    (int) (view.getPaddingBottom() * scaleWidth));
        }
    }

    /**
     * 适配相对布局视图元素
     *
     * @param view 相对布局
     */
    private static void adaptRelativeLayout(View view) {

        // LayoutParams is RelativeLayout.LayoutParams through the import, which is why all three
        // adapters read FILL_PARENT and WRAP_CONTENT from it.
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();

        // FILL_PARENT (-1) and WRAP_CONTENT (-2) are sentinels and are kept, since scaling them
        // would give a meaningless value.
        LayoutParams newLayoutParams = new LayoutParams(
                layoutParams.width == LayoutParams.FILL_PARENT
                        || layoutParams.width == LayoutParams.WRAP_CONTENT ? layoutParams.width
                        : (int) (layoutParams.width * scaleWidth),
                layoutParams.height == LayoutParams.FILL_PARENT
                        || layoutParams.height == LayoutParams.WRAP_CONTENT ? layoutParams.height
                        : (int) (layoutParams.height * scaleWidth));

        // The new params replace the old ones, so every rule is copied by index: verb is the rule
        // and anchor its id or TRUE.
        for (int verb = 0; verb < layoutParams.getRules().length; verb++) {
            // An anchor of 0 marks a verb that is not set, and a fresh params object starts that
            // way, so unset rules stay unset.
            int anchor = layoutParams.getRules()[verb];
            newLayoutParams.addRule(verb, anchor);
        }

        // Margins are scaled by the width factor too: a topMargin of 20 at a scale of 1.125 gives
        // 22.
        newLayoutParams.setMargins((int) (layoutParams.leftMargin * scaleWidth),
                (int) (layoutParams.topMargin * scaleWidth),
                (int) (layoutParams.rightMargin * scaleWidth),
                (int) (layoutParams.bottomMargin * scaleWidth));

        // The original params object is dropped here, so any field not copied above takes its
        // default in the new one.
        view.setLayoutParams(newLayoutParams);
    }

    /**
     * 适配线性布局视图元素
     *
     * @param view
     */
    private static void adaptLinearLayout(View view) {

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
                .getLayoutParams();

        // A width of 300 at a scale of 1.5 becomes 450, while a FILL_PARENT width stays -1.
        LinearLayout.LayoutParams newLayoutParams = new LinearLayout.LayoutParams(
                (layoutParams.width == LayoutParams.FILL_PARENT)
                        || (layoutParams.width == LayoutParams.WRAP_CONTENT) ? layoutParams.width
                        : (int) (layoutParams.width * scaleWidth),
                (layoutParams.height == LayoutParams.FILL_PARENT)
                        || (layoutParams.height == LayoutParams.WRAP_CONTENT) ? layoutParams.height
                        : (int) (layoutParams.height * scaleWidth));

        // Gravity and weight are carried over because the new params replace the old.
        newLayoutParams.gravity = layoutParams.gravity;
        // Weight is a float share of the leftover space, not pixels, so it is copied unscaled.
        newLayoutParams.weight = layoutParams.weight;

        newLayoutParams.setMargins((int) (layoutParams.leftMargin * scaleWidth),
                (int) (layoutParams.topMargin * scaleWidth),
                (int) (layoutParams.rightMargin * scaleWidth),
                (int) (layoutParams.bottomMargin * scaleWidth));

        view.setLayoutParams(newLayoutParams);
    }

    /**
     * 适配帧布局视图元素
     *
     * @param view
     */
    private static void adaptFrameLayout(View view) {

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
                .getLayoutParams();

        // Built the same way as the linear case but without weight, which FrameLayout params do
        // not have.
        FrameLayout.LayoutParams newLayoutParams = new FrameLayout.LayoutParams(
                (layoutParams.width == LayoutParams.FILL_PARENT)
                        || (layoutParams.width == LayoutParams.WRAP_CONTENT) ? layoutParams.width
                        : (int) (layoutParams.width * scaleWidth),
                (layoutParams.height == LayoutParams.FILL_PARENT)
                        || (layoutParams.height == LayoutParams.WRAP_CONTENT) ? layoutParams.height
                        : (int) (layoutParams.height * scaleWidth));

        // Gravity is carried over because the new params replace the old.
        newLayoutParams.gravity = layoutParams.gravity;

        newLayoutParams.setMargins((int) (layoutParams.leftMargin * scaleWidth),
                (int) (layoutParams.topMargin * scaleWidth),
                (int) (layoutParams.rightMargin * scaleWidth),
                (int) (layoutParams.bottomMargin * scaleWidth));

        view.setLayoutParams(newLayoutParams);
    }

    /**
     * 适配子元素
     *
     * @param viewGroup
     */
    private static void adaptViewGroup(ViewGroup viewGroup) {

        // A group's own padding is scaled here because adaptView runs its generic padding branch
        // only for views that are neither groups nor TextViews.
        viewGroup.setPadding((int) (viewGroup.getPaddingLeft() * scaleWidth),
                (int) (viewGroup.getPaddingTop() * scaleWidth),
                (int) (viewGroup.getPaddingRight() * scaleWidth),
                (int) (viewGroup.getPaddingBottom() * scaleWidth));

        // The divider is neither padding nor a layout param, so it is scaled separately.
        if (viewGroup instanceof ListView) {
            ((ListView) viewGroup)
                    .setDividerHeight((int) (((ListView) viewGroup)
                            .getDividerHeight() * scaleWidth));
        }

        // Children are adapted in index order. Each child gets its params replaced before its own
        // children are visited.
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) {
            adaptView(viewGroup.getChildAt(i));
        }
    }

    /**
     * 适配字体大小
     *
     * @param view
     */
    private static void adaptTextView(TextView view) {

        // getTextSize is in pixels, so it is set back in PX to avoid applying the density a second
        // time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize()
                * scaleWidth);

        // Padding is truncated like everywhere else, but the text size above stays fractional: 14
        // px at a scale of 1.125 becomes 15.75 px.
        view.setPadding((int) (view.getPaddingLeft() * scaleWidth),
                (int) (view.getPaddingTop() * scaleWidth),
                (int) (view.getPaddingRight() * scaleWidth),
                (int) (view.getPaddingBottom() * scaleWidth));
    }

}
