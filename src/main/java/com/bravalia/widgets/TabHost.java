/*
 * Pages horizontally between Tab children: each tab is wrapped in a frame with shadow images at
 * its top and bottom and placed in a content row, one pane per visible tab, while its header
 * checkbox goes into a strip above. onLayout sizes every pane to the host width capped at 960 px,
 * centring it on wider hosts. A horizontal swipe scrolls the content row and, on release, settles
 * on the nearest pane or, after a fling, the neighbouring one. setSelectedTab turns an index into
 * a scroll target that TabScrollRunnable eases toward through the package-private scrollOffset,
 * scrollTarget and scrollState fields, and scrollToSelected keeps the strip in step. Tabs that are
 * not VISIBLE get zero width; with fewer than two visible, the strip collapses and swiping is off.
 */
package com.bravalia.widgets;

import com.bravalia.juicedefender.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TabHost extends LinearLayout {

    private final int paddingTopValue;
    private final int paddingLeftValue;
    private final int paddingRightValue;
    private final int paddingBottomValue;
    private final int minStripHeight;

    // Layout
    int tabWidth;
    private int totalTabWidth;
    int tabCount;
    /**
     * Left gap that centres the 960 px pane area on wider hosts; 0 otherwise.
     */
    private int centerOffset;
    private int contentHeight;
    /**
     * Current strip height, which is also where the content row starts; 0 when fewer than two tabs
     * are visible.
     */
    private int stripHeight;

    // Scrolling
    int scrollOffset;

    // Content elements
    private final LinearLayout tabStrip;
    /**
     * Row of tab frames side by side, scrolled horizontally by scrollOffset so one pane shows at a
     * time.
     */
    final LinearLayout contentLayout;
    /**
     * Header widths packed by pane: entry n is the header width of the n-th visible tab, and the
     * remaining entries are 0.
     */
    private int[] tabWidths;

    // Tab elements
    CheckBox[] tabBoxes;
    private FrameLayout[] tabFrames;
    private Tab[] tabs;
    
    // View variables
    private boolean laidOut = false;
    /**
     * Height of the top and bottom shadow images in each frame, read from the fadingEdgeLength
     * attribute.
     */
    private final int indicatorHeight;
    /**
     * Pixels the content may be dragged past either end: overshootPercent of tabWidth.
     */
    private int overshoot;
    private int overshootPercent;

    // Listening
    private final View.OnClickListener tabClickListener;
    private OnTabChangeListener listener;

    // Motion variables
    private int visibleCount;
    private final float touchSlop;
    private final float maxFlingVelocity;
    private final float minFlingVelocity;
    private float lastTouchX;
    /**
     * Whether the gesture began over the strip; such gestures never count as flings.
     */
    private boolean touchedTabStrip;
    private int maxScroll;
    private VelocityTracker velocityTracker;
    private boolean dragging;
    /**
     * 0 when idle; while TabScrollRunnable runs, the remaining distance as a percent of tabWidth,
     * starting at 2.
     */
    int scrollState = 0;
    
    private final Runnable scrollRunnable = new TabScrollRunnable(this);
    Handler handler;
    /**
     * Content scroll offset the animation heads for.
     */
    int scrollTarget;
    /**
     * Index into tabs, counting hidden tabs too, not a pane number.
     */
    private int selectedIndex;

    public TabHost(Context context) {
        this(context, null);
    }

    public TabHost(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.style.Widget_ScrollView);
    }

    public TabHost(Context context, AttributeSet attrs, int defStyle) {
        // defStyle only selects default attribute values below; the superclass gets attrs alone.
        super(context, attrs);

        // Handle attribute parsing
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabHost, defStyle, 0);
        // Default overshoot is 25 percent of the pane width.
        overshootPercent = a.getInt(R.styleable.TabHost_overshootPercent, 25);
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.HORIZONTAL);
        tabStrip.setBackgroundDrawable(a.getDrawable(R.styleable.TabHost_headerStripBackground));
        int padding = a.getDimensionPixelSize(R.styleable.TabHost_headerPadding, 0);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.TabHost_fadingEdgeLength, 0);
        paddingLeftValue = a.getDimensionPixelSize(R.styleable.TabHost_headerPaddingLeft, padding);
        paddingTopValue = a.getDimensionPixelSize(R.styleable.TabHost_headerPaddingTop, padding);
        paddingRightValue = a.getDimensionPixelSize(R.styleable.TabHost_headerPaddingRight, padding);
        paddingBottomValue = a.getDimensionPixelSize(R.styleable.TabHost_headerPaddingBottom, padding);
        minStripHeight = a.getDimensionPixelSize(R.styleable.TabHost_headerStripMinHeight, 22);
        this.stripHeight = minStripHeight;
        a.recycle();
        // Create the container for tab content views
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setTag("$g,");
        // Add displayed views
        super.addView(tabStrip, layoutParams);
        super.addView(contentLayout, layoutParams);
        // Initialise other variables
        tabCount = 0;
        tabs = new Tab[0];
        tabBoxes = new CheckBox[0];
        tabWidths = new int[0];
        tabFrames = new FrameLayout[0];
        ViewConfiguration config = ViewConfiguration.get(context);
        // Slop and minimum fling speed are doubled, so a horizontal drag or fling needs twice the
        // usual movement or speed.
        touchSlop = config.getScaledTouchSlop() << 1;
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        minFlingVelocity = config.getScaledMinimumFlingVelocity() << 1;
        listener = null;
        // To mitigate a divide by zero
        tabWidth = 2;
        tabClickListener = new TabClickListener(this);
    }
    
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler = getHandler();
    }

    public void setOvershoot(int overshoot) {
    	overshootPercent = overshoot;
    	requestLayout();
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Both children are measured with unspecified width so they can grow wider than the host,
    	// since the content row holds every pane side by side.
    	measureTabChild(tabStrip, heightMeasureSpec);
    	measureTabChild(contentLayout, heightMeasureSpec);
    	setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    /**
     * Height fits within padding and margins; width is left UNSPECIFIED, so its margin-sum size
     * does not bound the child.
     */
    private void measureTabChild(View child, int parentHeightMeasureSpec) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() +
                lp.topMargin + lp.bottomMargin, lp.height);
        final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                lp.leftMargin + lp.rightMargin, MeasureSpec.UNSPECIFIED); 

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A 1200 px host gives tabWidth 960 and centerOffset 120; a zero width falls back to 2 so
        // later divisions by tabWidth stay defined.
        tabWidth = r - l;
        if(tabWidth == 0) tabWidth = 2;
        centerOffset = 0;
        if(tabWidth > 960) {
            centerOffset = (tabWidth - 960) / 2;
            tabWidth = 960;
        }
        // 25 percent of a 960 px pane gives a 240 px overshoot.
        overshoot = tabWidth * overshootPercent / 100;
        contentHeight = b - t;
        stripHeight = Math.max(minStripHeight, tabStrip.getMeasuredHeight());
        
		visibleCount = 0;
		boolean tabVisible[] = new boolean[tabCount];
		
		for (int i = 0; i < tabCount; i++) {
			tabVisible[i] = (tabs[i].getVisibility() == View.VISIBLE);
		}
        for (boolean vis : tabVisible)
            if (vis)
                visibleCount++;

		// Measure and format tab frames
        totalTabWidth = 0;
		// Widths by pane, as the strip shows the visible tabs side by side
		int pane = 0;
		// With tab 0 hidden and tabs 1 and 2 visible, tabWidths becomes [w1, w2, 0]; clearing
		// index i never erases an earlier write, since pane never exceeds i.
		for(int i = 0; i < tabCount; i++) {
			tabWidths[i] = 0;
			if (tabVisible[i]) {
				tabWidths[pane] = tabBoxes[i].getMeasuredWidth();
				totalTabWidth += tabWidths[pane++];
			}
		}
		// Zero or one visible tab needs no header strip.
		if (visibleCount < 2) {
		    stripHeight = 0;
		}
		LinearLayout.LayoutParams frameLayout = new LinearLayout.LayoutParams(tabWidth, contentHeight - stripHeight);
		// Hidden tabs are measured at zero width, so only visible panes take up room in the row.
		for(int i = 0; i < tabCount; i++) {
			tabFrames[i].setLayoutParams(frameLayout);
			tabFrames[i].measure(MeasureSpec.makeMeasureSpec(tabVisible[i] ? tabWidth : 0, MeasureSpec.EXACTLY),
			                    MeasureSpec.makeMeasureSpec(contentHeight - stripHeight, MeasureSpec.EXACTLY));
		}
		// Measure and format tabs
		FrameLayout.LayoutParams tabLayout = new FrameLayout.LayoutParams(tabWidth, contentHeight - stripHeight);
		for(int i = 0; i < tabCount; i++) {
			tabs[i].setLayoutParams(tabLayout);
			tabs[i].measure(MeasureSpec.makeMeasureSpec(tabVisible[i] ? tabWidth : 0, MeasureSpec.EXACTLY),
			                MeasureSpec.makeMeasureSpec(contentHeight - stripHeight, MeasureSpec.EXACTLY));
		}

		// Furthest the content can be scrolled
		maxScroll = tabWidth * (visibleCount - 1);
		
		// Position the layouts
		tabStrip.layout(0, 0,
		        Math.max(tabWidth, totalTabWidth) + (centerOffset << 1), stripHeight);
        // The row starts below the strip and spans one pane per visible tab.
        contentLayout.layout(0, stripHeight, tabWidth * visibleCount, contentHeight);

        // Do the initial tab selection if necessary
        if(!laidOut) {
            // laidOut is set first because setSelectedTab only scrolls once laid out; force makes
            // it scroll even though the index is unchanged, putting the content on the initially
            // selected pane.
            laidOut = true;
            setSelectedTab(selectedIndex, true, false);
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Each Tab becomes one pane, a frame layering it under shadow images at its top and bottom
        // edges, plus a header checkbox in the strip.
        if(child instanceof Tab) {
            Tab tab = (Tab) child;
            // Add the tab view (with drop shadow) to the tab list
            FrameLayout frame = new FrameLayout(getContext());
            ImageView topShadow = new ImageView(getContext());
            ImageView bottomShadow = new ImageView(getContext());
            topShadow.setImageResource(R.drawable.tab_top);
            bottomShadow.setImageResource(R.drawable.tab_bottom);
            frame.addView(tab, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            frame.addView(topShadow, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.TOP|Gravity.FILL_HORIZONTAL));
            frame.addView(bottomShadow, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM|Gravity.FILL_HORIZONTAL));
            frame.setTag("$g,");
            // Add tab view and checkbox to respective lists
            tabCount++;
            // tabs, tabFrames and tabBoxes grow together, so one index names a tab, its frame and
            // its header; tabWidths is only resized here and filled in onLayout.
            Tab[] tabList = new Tab[tabCount];
            System.arraycopy(tabs, 0, tabList, 0, tabs.length);
            tabList[tabCount - 1] = tab;
            tabs = tabList;
            FrameLayout[] frameList = new FrameLayout[tabCount];
            System.arraycopy(tabFrames, 0, frameList, 0, tabFrames.length);
            frameList[tabCount - 1] = frame;
            tabFrames = frameList;
            CheckBox[] cbList = new CheckBox[tabCount];
            System.arraycopy(tabBoxes, 0, cbList, 0, tabBoxes.length);
            CheckBox c = tab.getCheckBox();
            cbList[tabCount - 1] = c;
            tabBoxes = cbList;
            tabWidths = new int[tabCount];
            c.setPadding(paddingLeftValue, paddingTopValue, paddingRightValue, paddingBottomValue);
            // Header clicks go to a TabClickListener built around this host.
            c.setOnClickListener(tabClickListener);
            tabStrip.addView(c, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            contentLayout.addView(frame, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // The first tab added becomes the selection.
            if(tabCount == 1)
                selectedIndex = 0;
        } else {
            throw new RuntimeException("TabHost children must be Tab instances!");
        }
    }

    /**
     * Selects a tab with animation, scrolling only when the index changes.
     */
    public final void selectTab(int index) {
        setSelectedTab(index, false, false);
    }

	/**
	 * Before the first layout only the clamped index is stored, and onLayout applies it later.
	 * relayout unchecks every header and clears laidOut, so the next onLayout repeats the forced
	 * initial selection.
	 */
	public final void setSelectedTab(final int index, final boolean force, final boolean relayout) {
	    if(relayout) {
	        requestLayout();
            for(CheckBox b : tabBoxes)
                b.setChecked(false);
	        laidOut = false;
	    }
		int newIndex = Math.max(0, Math.min(tabCount - 1, index));
		// A hidden target is replaced by walking away from the current selection to the next
		// visible tab: with selection 1 and tab 3 hidden, 4 is tried next. Running off either end
		// keeps the current selection.
		while (newIndex >= 0 && newIndex < tabCount && tabs[newIndex].getVisibility() != View.VISIBLE) {
			newIndex = (newIndex > selectedIndex) ? newIndex + 1 : newIndex - 1;
		}
		if (newIndex < 0 || newIndex >= tabCount) newIndex = selectedIndex;
        if(laidOut && tabCount > 0) {
            if ((selectedIndex != newIndex) || force) {
                int offset = 0;
                // One pane width per earlier tab that is not GONE, less centerOffset; selecting
                // tab 2 with both earlier tabs shown, tabWidth 960 and no offset gives 1920.
                for (int i = 0; i < newIndex; i++) {
                    if (tabs[i].getVisibility() != View.GONE)
                        offset += tabWidth;
                }
                scrollTarget = offset - centerOffset;
                // State 2 starts TabScrollRunnable, which recomputes it from the remaining
                // distance each step.
                scrollState = 2;
                handler.post(scrollRunnable);
            }
            if ((selectedIndex != newIndex)) {
                // selectedIndex is set before the callback so the listener reads the new value
                // from getSelectedIndex.
                if (listener != null) {
                    selectedIndex = newIndex;
                    listener.onTabSelected(newIndex);
                }
                for(CheckBox b : tabBoxes)
                    b.setChecked(false);
            }
            // Whatever happened above, the chosen header is left checked.
            tabBoxes[newIndex].setChecked(true);
        }
        selectedIndex = newIndex;
	}

    /**
     * Scrolls only that tab's content vertically, through the tab's own snap animation.
     */
    public final void scrollTabToView(int tabIndex, View content) {
        tabs[tabIndex].scrollToView(content);
    }

    /**
     * Scrolls the strip in proportion to the content so that the header of the pane under the
     * centre sits at the centre. Each half pane of content scroll moves the strip by half a header
     * width from the pane-packed tabWidths. With tabWidth 960 and scrollOffset 1200, jump is 2 and
     * rawFraction 240, so tabPos = w0/2 + w0/2 + w1/2 (the middle of header 1) and fraction =
     * (w1/2) * 240 / 480. That point is then placed halfpane plus centerOffset from the strip's
     * left edge.
     */
    final void scrollToSelected() {
        int halfpane = tabWidth / 2;
        int jump = scrollOffset / halfpane;
        int rawFraction = scrollOffset % halfpane;
        int tabPos = tabWidths[0] / 2;
        int i;
        for(i = 1; i <= jump; i++)
            tabPos += tabWidths[i / 2] / 2;
        int fraction = tabWidths[i / 2] / 2 * rawFraction / halfpane;
        tabStrip.scrollTo(tabPos + fraction - halfpane - centerOffset, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A down over the strip is remembered so its release never flings; a down while the
            // animation is still more than 15 percent of a pane from its target grabs the moving
            // content.
            lastTouchX = ev.getX();
            touchedTabStrip = ev.getY() < stripHeight;
            dragging = scrollState > 15;
            break;
        case MotionEvent.ACTION_MOVE:
            // Horizontal movement past the doubled slop takes the gesture; a Tab that has started
            // a vertical drag blocks this through requestDisallowInterceptTouchEvent.
            dragging = Math.abs(ev.getX() - lastTouchX) > touchSlop;
            break;
        }
        // Taking the gesture stops the pane animation so the finger drives scrollOffset directly.
        if(dragging) {
            scrollState = 0;
            handler.removeCallbacks(scrollRunnable);
        }
        return dragging;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // With fewer than two visible tabs, touches are left unhandled.
        if(visibleCount < 2) return false;
        if(velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            if(dragging) {
                float x = ev.getX();
                // A finger moving left increases scrollOffset, clamped to overshoot beyond the
                // first and last panes, and the strip follows.
                scrollOffset += Math.round(lastTouchX - x);
                scrollOffset = Math.max(-overshoot,
                        Math.min(maxScroll + overshoot, scrollOffset));
                contentLayout.scrollTo(scrollOffset, 0);
                scrollToSelected();
                lastTouchX = ev.getX();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // Rounds to the nearest pane: with tabWidth 960, an offset of 1500 gives 1, plus 1
            // because the remainder 540 is at least 480, so pane 2.
            int index = scrollOffset / tabWidth;
            index += (scrollOffset % tabWidth < tabWidth / 2) ? 0 : 1;
            // Panes are the visible tabs only: skip the hidden ones up to this pane
            for (int i = 0; i <= index && i < tabCount; i++)
                if (tabs[i].getVisibility() != View.VISIBLE)
                    index++;
            // A fast release that began outside the strip replaces the nearest pane with a
            // neighbour of the current selection: a leftward finger (negative x velocity) picks
            // the next tab, a rightward one the previous.
            if(!touchedTabStrip) {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                final int initialVelocity = (int)velocityTracker.getXVelocity();
                if(Math.abs(initialVelocity) > minFlingVelocity) {
                    index = selectedIndex + ((initialVelocity < 0) ? 1 : -1);
                }
            }
            // force animates the content back to the chosen pane even when the selection does not
            // change, undoing a partial drag.
            setSelectedTab(index, true, false);
            dragging = false;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            break;
        }
        return true;
    }
}
