/*
 * Scrolls its one content child vertically by touch, lets it be dragged past either end by a
 * percentage of the view's height, then eases it back with TabSnapRunnable or carries a flick on
 * with TabFlingRunnable. The two runnables read and write this view's package-private scroll
 * fields (scrollPos, scrollTarget, snapping, flinging, flingVelocity) and repost themselves on the
 * cached handler. A new touch on moving content stops both before anything else happens. The
 * handler is only set in onAttachedToWindow, so every path that posts a runnable needs the view
 * attached. The constructor also builds a styled CheckBox from the same attributes and hands it
 * out through getCheckBox for a container to show as a header.
 */
package com.bravalia.widgets;

import com.bravalia.juicedefender.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;

public class Tab extends FrameLayout {

    /**
     * Header control built from the styled attributes; it is not added as a child here, and
     * TabHost puts it in its strip.
     */
    private final CheckBox checkBox;

    private VelocityTracker velocityTracker;
    private final float maxFlingVelocity;
    private final float minFlingVelocity;
    private final float touchSlop;
    /**
     * Y of the last touch point that scrolling was measured from, in view coordinates.
     */
    private float lastTouchY;
    /**
     * Vertical scroll offset in pixels, kept in step with scrollTo; negative or above maxScroll
     * while overscrolled.
     */
    int scrollPos;
    boolean flinging;
    private final int edgeSize;
    private int overscrollDistance;
    private int maxScroll;
    private boolean dragging;
    /**
     * Pixels moved per fling step, positive when moving toward maxScroll.
     */
    int flingVelocity;
    /**
     * End point of a snap, or the end a fling heads for.
     */
    int scrollTarget;
    boolean snapping;
    private int overshootPercent;
    Handler handler;

    private final Runnable snapRunnable = new TabSnapRunnable(this);
    private final Runnable flingRunnable = new TabFlingRunnable(this);
    
    public Tab(Context context) {
        this(context, null);
    }

    public Tab(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public Tab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        int textSize, style, gravity;
        ColorStateList tabTextColors;
        String tabText;
        Drawable tabButton, tabBackground;

        TypedArray a =
            context.obtainStyledAttributes(attrs, R.styleable.Tab, defStyle, 0);
        // Defaults are 25 percent overshoot, 140 px of padding around views brought on screen by
        // scrollToView, and 22 px text.
        overshootPercent = a.getInt(R.styleable.Tab_tabOvershootPercent, 25);
        edgeSize = a.getDimensionPixelSize(R.styleable.Tab_scrollPadding, 140);
        tabText = a.getString(R.styleable.Tab_headerText);
        checkBox = new CheckBox(context);
        checkBox.setText(tabText);
        tabTextColors = a.getColorStateList(R.styleable.Tab_headerTextColor);
        // Without a header color, the platform's tab indicator text colors are used.
        if(tabTextColors == null) {
            checkBox.setTextColor(context.getResources().getColorStateList(android.R.color.tab_indicator_text));
        } else {
            checkBox.setTextColor(tabTextColors);
        }
        gravity = a.getInt(R.styleable.Tab_headerGravity, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        checkBox.setGravity(gravity);
        textSize = a.getDimensionPixelSize(R.styleable.Tab_headerTextSize, 22);
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        style = a.getInt(R.styleable.Tab_headerTypeface, 0);
        Typeface tf = null;
        // 1 is sans serif, 2 serif, 3 monospace, and any other value the default face;
        // headerTextStyle then supplies the bold or italic flags for that face.
        switch (style) {
        case 1:
            tf = Typeface.SANS_SERIF;
            break;
        case 2:
            tf = Typeface.SERIF;
            break;
        case 3:
            tf = Typeface.MONOSPACE;
            break;
        default:
            tf = Typeface.DEFAULT;
            break;
        }
        style = a.getInt(R.styleable.Tab_headerTextStyle, 0);
        checkBox.setTypeface(tf, style);
        tabButton = a.getDrawable(R.styleable.Tab_headerButton);
        checkBox.setButtonDrawable(tabButton);
        tabBackground = a.getDrawable(R.styleable.Tab_headerBackground);
        checkBox.setBackgroundDrawable(tabBackground);
        checkBox.setFocusable(true);
        a.recycle();

        // Measure touch slop
        ViewConfiguration config = ViewConfiguration.get(context);
        // Vertical movement beyond this many pixels turns a touch into a drag.
        touchSlop = config.getScaledTouchSlop();
        
        // Measure fling velocities
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        // Releases slower than the minimum do not fling, and the maximum caps the tracked speed.
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = getHandler();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        checkBox.setVisibility(visibility);
    }

    public final CheckBox getCheckBox() {
        return checkBox;
    }

    /**
     * Takes a percent of the view height; requestLayout makes onLayout recompute
     * overscrollDistance.
     */
    public void setOvershoot(int overshoot) {
        overshootPercent = overshoot;
        requestLayout();
    }
    
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Width fits within the padding, but height is unspecified so the child can be as tall as
        // its content; that extra height is what maxScroll lets the user scroll through.
        final ViewGroup.LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight(), lp.width);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED); 
        
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        // Same as measureChild with margins and used width subtracted; the height mode stays
        // UNSPECIFIED, so the margin sum given as its size does not bound the child.
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() +
                lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
        final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.topMargin + lp.bottomMargin, MeasureSpec.UNSPECIFIED); 

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // How much taller the first child is than the padded inner height, never below zero; a
        // 1000 px child in a 600 px view without padding gives 400.
        maxScroll = getChildCount() > 0 ?
                Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()))
                : 0;
        // 600 px at 25 percent gives 150, so with the example above scrollPos may range from -150
        // to 550 while dragging.
        overscrollDistance = (bottom - top) * overshootPercent / 100;
    }

    /**
     * Starts a snap only when scrollPos lies outside 0..maxScroll, aiming at the nearer bound;
     * inside the range nothing changes, and onTouchEvent checks snapping right after to choose
     * between snapping and flinging.
     */
    final void snapToBounds() {
        if(scrollPos < 0) {
            scrollTarget = 0;
            snapping = true;
            handler.post(snapRunnable);
        } else if(scrollPos > maxScroll) {
            scrollTarget = maxScroll;
            snapping = true;
            handler.post(snapRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        // Both touch methods feed the same tracker, so the release velocity covers events seen
        // during interception too.
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchY = ev.getY();
            // Intercept if snapping or flinging
            dragging = snapping || flinging;
            // Touching moving content stops the animation and claims the gesture at once, keeping
            // enclosing views from taking it.
            if(dragging) {
                snapping = false;
                handler.removeCallbacks(snapRunnable);
                flinging = false;
                handler.removeCallbacks(flingRunnable);
                disallowParentIntercept();
            }
            intercept = dragging;
            break;
        case MotionEvent.ACTION_MOVE:
            // Vertical movement past the slop claims the gesture; lastTouchY stays at the down
            // point, so the first onTouchEvent move applies the whole distance since down.
            if(Math.abs(ev.getY() - lastTouchY) > touchSlop) {
                dragging = true;
                disallowParentIntercept();
            }
            intercept = dragging;
            break;
        }
        return intercept;
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture even if it never
     * drags.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            float y = ev.getY();
            if(Math.abs(y - lastTouchY) > touchSlop) {
                dragging = true;
                disallowParentIntercept();
            }
            if(dragging) {
                // A finger moving up (y falling) increases scrollPos, and the next line clamps it
                // to the overscroll range from onLayout.
                scrollPos += Math.round(lastTouchY - y);
                scrollPos = Math.max(-overscrollDistance, Math.min(maxScroll + overscrollDistance, scrollPos));
                scrollTo(0, scrollPos);
                // Updated only while dragging, so movement under the slop adds up until it passes
                // touchSlop.
                lastTouchY = y;
            }
            break;
        case MotionEvent.ACTION_UP:
            if(dragging) {
                snapToBounds();
                dragging = false;
                // Fling only when not already snapping back into bounds
                if(!snapping) {
                    // Velocity in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity = (int)velocityTracker.getYVelocity();
                    flinging = (Math.abs(initialVelocity) > minFlingVelocity);
                    if(flinging) {
                        // Turns pixels per second into pixels per step, scaled by view height,
                        // with integer division in this order: a -2000 px/s upward flick in a 600
                        // px view gives 2000 / 100 = 20, then 20 * 600 / 400 = 30 px per step.
                        flingVelocity = -initialVelocity / 100 * getHeight() / 400;
                        // A fling always heads for an end, and TabFlingRunnable uses this target
                        // to stop once it is well past it.
                        scrollTarget = flingVelocity > 0 ? maxScroll : 0;
                        handler.post(flingRunnable);
                    }
                }
            }
            // Falls through to release the velocity tracker
        case MotionEvent.ACTION_CANCEL:
            // The tracker is released after each gesture; the next event obtains a new one.
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }
        return true;
    }
    
    /**
     * Asks the parent chain not to intercept for the rest of this gesture, so an enclosing TabHost
     * cannot turn a vertical drag into a tab swipe.
     */
    private void disallowParentIntercept() {
    	ViewParent parent = getParent();
    	if(parent != null) parent.requestDisallowInterceptTouchEvent(true);
    }

    /**
     * Animates the content so the child, padded by edgeSize above and below, lies in the visible
     * window, and returns whether a scroll was started. The child's top in content coordinates is
     * its global top minus this view's global top plus the current scroll.
     */
    public final boolean scrollToView(View child) {
        Rect rect = new Rect();
        int dy = 0;
        getGlobalVisibleRect(rect);
        int top = rect.top;
        int scrollY = getScrollY();
        child.getGlobalVisibleRect(rect);
        int height = child.getHeight();
        int rectTop = rect.top - top + scrollY;
        // A 1 px wide rect that only carries the padded vertical extent.
        rect.set(0, rectTop - edgeSize, 1, rectTop + height + edgeSize);
        // Work out how far to scroll so the padded rect of the child is on screen
        if(getChildCount() != 0) {
            int height2 = getHeight();
            int scrollYOffset = getScrollY();
            int scrollEnd = scrollYOffset + height2;
            // Fading edges shrink the usable window at each end, except where the rect already
            // reaches the top or bottom of the content.
            int fadingEdge = getVerticalFadingEdgeLength();
            if(rect.top > 0) {
                scrollYOffset += fadingEdge;
            }
            if(rect.bottom < getChildAt(0).getHeight()) {
                scrollEnd -= fadingEdge;
            }
            // Rect runs past the bottom of the window while starting below its top, so scroll
            // down; with a 600 px view at scroll 0 and no fading edge, a 100 px child at content y
            // 700 gives 560..940 and dy = 940 - 600 = 340, then capped so the view stops at the
            // content's bottom.
            if(rect.bottom > scrollEnd && rect.top > scrollYOffset) {
                if(rect.height() > height2) {
                    // Rect taller than the view: bring its top in
                    dy += rect.top - scrollYOffset;
                } else {
                    // Bring its bottom in
                    dy += rect.bottom - scrollEnd;
                }
                dy = Math.min(dy, getChildAt(0).getBottom() - scrollEnd);
            } else if(rect.top < scrollYOffset && rect.bottom < scrollEnd) {
                if(rect.height() > height2) {
                    // Rect taller than the view: bring its bottom in
                    dy -= scrollEnd - rect.bottom;
                } else {
                    // Bring its top in
                    dy -= scrollYOffset - rect.top;
                }
                dy = Math.max(dy, -getScrollY());
            }
        }
        if(dy != 0) {
            // A scroll request replaces a running fling; the move itself runs as a snap from
            // scrollPos to scrollPos + dy.
            if(flinging) {
                flinging = false;
                handler.removeCallbacks(flingRunnable);
            }
            scrollTarget = scrollPos + dy;
            snapping = true;
            handler.post(snapRunnable);
        }
        return dy != 0;
    }
}
