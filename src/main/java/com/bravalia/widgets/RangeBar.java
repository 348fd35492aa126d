package com.bravalia.widgets;

import com.bravalia.juicedefender.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class RangeBar extends View {

	private static final int MAX_THUMB_COUNT = 4;
	private static final int MAX_VALUE = 10000;

	/** Values as fractions of maxValue, refreshed by updateFractions(). */
	private float[] fractions;
	/** Layers of the range drawable. */
	private Drawable[] rangeLayers;
	private Drawable rangeDrawable;
	/** The drawables last given for the range and the thumbs, from which a new thumb count builds them again. */
	private Drawable rangeSource, thumbSource;
	private Drawable[] thumbs;
	/** Offsets of the thumb pointer positions, computed from Drawable width/2 by default. */
	private int[] thumbOffsets;
	/** Number of thumbs visible. Always > 0 because any range bar must have at least one thumb. Always <= {@link #MAX_THUMB_COUNT} . */
	private int numValues;

	/** Size limits of the range drawable. */
	private int minBarWidth, maxBarWidth, minBarHeight, maxBarHeight;
	private int[] values;
	private int maxValue;
	private final TextPaint captionPaint;
	private final int captionOffset;
	private String[] captions;
	/** Selected thumb index in range 0..numValues-1. It points to, rather that highlights, the closest thumb. */
	private int selectedThumb;
	private RangeBarListener listener;
	/** Placeholder used wherever a drawable is missing. */
	private final Drawable emptyDrawable = new ShapeDrawable();
	private float touchDownX;
	private boolean thumbPressed;
	private final float touchSlop;
	private boolean touchEnabled = true;
	private boolean thumbsLinked = false;
	private int keyProgressIncrement = 1;
	private boolean suppressInvalidate = true;

	public RangeBar(Context context) {
		this(context, null);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.style.RangeBar);
	}

	public RangeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeBar, defStyle, 0);

		minBarWidth = a.getDimensionPixelSize(R.styleable.RangeBar_android_minWidth, 24);
		maxBarWidth = a.getDimensionPixelSize(R.styleable.RangeBar_android_maxWidth, 48);
		minBarHeight = a.getDimensionPixelSize(R.styleable.RangeBar_android_minHeight, 24);
		maxBarHeight = a.getDimensionPixelSize(R.styleable.RangeBar_android_maxHeight, 48);

		// Runs while thumbs is still null, so only the arrays are sized; the drawable setters
		// below size their arrays by numValues.
		setNumValues(a.getInteger(R.styleable.RangeBar_numValues, 2));
		// The five-layer unlinked range uses only values 0 and 1, so any other thumb count is
		// linked.
		thumbsLinked = a.getBoolean(R.styleable.RangeBar_isConstrained, true) || numValues != 2;
		setRangeDrawable(a.getDrawable(R.styleable.RangeBar_android_progressDrawable));
		setThumbs(a.getDrawable(R.styleable.RangeBar_android_thumb));

		// Offsets for thumbs past numValues are ignored; the default is half the thumb width.
		setThumbOffset(0, a.getDimensionPixelOffset(R.styleable.RangeBar_thumb1Offset, getThumbOffset(0)));
		setThumbOffset(1, a.getDimensionPixelOffset(R.styleable.RangeBar_thumb2Offset, getThumbOffset(1)));
		setThumbOffset(2, a.getDimensionPixelOffset(R.styleable.RangeBar_thumb3Offset, getThumbOffset(2)));

		final int textSize = a.getDimensionPixelSize(R.styleable.RangeBar_android_textSize, 24);
		int textColor = a.getColor(R.styleable.RangeBar_android_textColor, 0xFFFFFFFF);

		captionPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		captionPaint.setTextAlign( Paint.Align.CENTER );
		captionPaint.setColor(textColor);
		captionPaint.setTextSize(textSize);
		captionPaint.setTypeface( Typeface.SANS_SERIF );
		// Moves the baseline below the thumb centre by about half the text size so the caption
		// sits centred; text size 24 gives 11.
		captionOffset = (textSize * 95 / 200);

		setCaptions(a.getString(R.styleable.RangeBar_captions));

		suppressInvalidate = false;

		// The max must be set before the values, since setValueInternal clamps to maxValue, which
		// is still 0 here.
		setMax(a.getInt(R.styleable.RangeBar_android_max, 10));

		// Not user input, so no ordering between thumbs; a value equal to the current 0 changes
		// nothing.
		setValueInternal(0, a.getInt(R.styleable.RangeBar_android_progress, 0), false);
		setValueInternal(1, a.getInt(R.styleable.RangeBar_android_secondaryProgress, 0), false);
		setValueInternal(2, a.getInt(R.styleable.RangeBar_value3, 0), false);

		a.recycle();

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCaptions(String captionN) {
		if (captionN != null) {
			// split drops trailing empty strings, so "A:B:" hides nothing, while "A::C" hides the
			// middle thumb.
			captions = captionN.split("\\:");
		} else {
			captions = new String[] {};
		}

		// Thumbs with an empty caption are hidden
		for (int i = 0; i < captions.length; i++) {
			String s = captions[i];
			if (s.length() <= 0) {
				// Indexes at or past numValues are ignored; a hidden thumb becomes emptyDrawable,
				// which touch selection skips.
				setThumb(i, null);
			}
		}
		postInvalidate();
	}

	/** Set background stroke drawable, which shows the values on the range. */
	public void setRangeDrawable(Drawable strokeDrawable) {

		if (strokeDrawable == null) {
			strokeDrawable = emptyDrawable;
		}
		rangeSource = strokeDrawable;

		final Drawable[] clonedDrawables;

		if (thumbsLinked) {
			// Linked layout for n thumbs: layer 0 is full width and layer n - i clips drawable i
			// at thumb i's fraction. With three thumbs the bar shows drawable 0 up to thumb 0,
			// drawable 1 up to thumb 1, drawable 2 up to thumb 2 and drawable 0 after it. This
			// relies on linked values staying in order.
			rangeLayers = new Drawable[numValues + 1];
			final Drawable[] drawables = cloneDrawables(strokeDrawable, numValues);

			rangeLayers[0] = drawables[0];

			// first drawable at full width, the rest clipped to their thumb's position in reverse order
			for (int i = 1; i < numValues; i++) {
				rangeLayers[numValues-i] = new ClipDrawable(drawables[i], Gravity.LEFT, ClipDrawable.HORIZONTAL);
			}

			// topmost layer is a clipped copy of the first drawable
			rangeLayers[numValues] = new ClipDrawable(drawables[0], Gravity.LEFT, ClipDrawable.HORIZONTAL);

		} else {
			clonedDrawables = cloneDrawables(strokeDrawable, 2);
			rangeLayers = new Drawable[5];
			final Drawable color1 = clonedDrawables[0], color2 = clonedDrawables[1];

			rangeLayers[0] = color1;

			// first stage, clipped layers up to the thumbs
			rangeLayers[1] = new ClipDrawable(color2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			rangeLayers[2] = new ClipDrawable(color1, Gravity.LEFT, ClipDrawable.HORIZONTAL);

			// second stage, used when the thumbs are crossed
			rangeLayers[3] = new ClipDrawable(color2, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			rangeLayers[4] = new ClipDrawable(color1, Gravity.LEFT, ClipDrawable.HORIZONTAL);
		}

		rangeDrawable = new LayerDrawable( rangeLayers );

		int minHeight = rangeDrawable.getMinimumHeight();

		// Keep maximum height at least the range drawable's minimum height.
		if (maxBarHeight < minHeight) {
			maxBarHeight = minHeight;
			requestLayout();
		}

		postInvalidate();
	}

	private void updateLevels(boolean byUser) {
		updateFractions();

		int start;
		int end;

		if (!thumbsLinked) {
			// ClipDrawable levels run 0..10000, so value 3 of max 10 gives level 3000.
			start = (int) (fractions[0] * 10000);
			end = (int) (fractions[1] * 10000);

			// In order: color1 up to start, color2 from start to end, color1 after it.
			if (start <= end) {
				rangeLayers[1].setLevel(end);
				rangeLayers[2].setLevel(start);
				rangeLayers[3].setLevel(1);
			} else {
				rangeLayers[1].setLevel(10000);
				rangeLayers[2].setLevel(start);
				rangeLayers[3].setLevel(end + 1);
			}
			rangeLayers[4].setLevel(1);

		} else {
			for (int item = 0; item < numValues; item++) {
				rangeLayers[numValues - item].setLevel((int) (fractions[item] * 10000));
			}
		}

		// Reposition thumbnails. X coordinates
		for (int item = 0; item < numValues; item++) {
			// Integer.MIN_VALUE keeps the vertical bounds set by onSizeChanged.
			layoutThumb(getWidth(), thumbs[item], thumbOffsets[item], fractions[item], Integer.MIN_VALUE);
		}

		postInvalidate();

		if (listener != null) {
			// The listener gets the internal values array itself.
			listener.onRangeBarChanged(this, values, byUser);
		}
	}

	@Override
	public void postInvalidate() {
		// Suppressed while the constructor is still setting up the view
		if (!suppressInvalidate) {
			super.postInvalidate();
		}
	}

	private static Drawable[] cloneDrawables(final Drawable drawable, final int requestedNumValues) {
		final Drawable[] cloned = new Drawable[requestedNumValues];

		if (drawable instanceof LayerDrawable) {
			LayerDrawable rd = (LayerDrawable) drawable;
			int layers = rd.getNumberOfLayers();

			for (int layer = 0; layer < Math.min(layers, requestedNumValues); layer++) {
				cloned[layer] = rd.getDrawable(layer);
			}

			// Starts at the last layer, so that slot too gets a fresh copy, and every extra slot
			// gets its own copy of the last layer; earlier slots share the source's layer
			// instances. Example: 2 layers, 4 requested gives layer 0 then three copies of layer
			// 1. Surplus layers are ignored.
			for (int layer = layers - 1; layer < requestedNumValues; layer++) {
				cloned[layer] = rd.getDrawable(layers - 1).getConstantState().newDrawable();
			}

		} else {
			for (int i = 0; i < requestedNumValues; i++) {
				cloned[i] = drawable.getConstantState().newDrawable();
			}
		}

		return cloned;
	}

	/** Accepts the thumbs and the range drawable. */
	@Override
	protected boolean verifyDrawable(Drawable who) {
		boolean verified = false;
		for (Drawable thumb : thumbs) {
			verified |= who == thumb;
		}
		return verified || who == rangeDrawable || super.verifyDrawable(who);
	}

	/** Single drawable can be supplied; a layer drawable gives one layer per thumb. */
	public void setThumbs(final Drawable drawable) {
		thumbSource = drawable;
		// Rebuilding resets every offset to half the thumb width and brings back thumbs hidden by
		// empty captions.
		thumbs = new Drawable[numValues];
		thumbOffsets = new int[numValues];
		Drawable[] cloned = cloneDrawables( drawable == null ? emptyDrawable : drawable, numValues);

		for (int i = 0; i < numValues; i++) {
			setThumb(i, cloned[i]);
		}
	}

	public void setThumb(int index, Drawable drawable) {
		if (index < numValues) {
			if (drawable == null) {
				drawable = emptyDrawable;
			}
			drawable.setCallback(this);

			thumbOffsets[index] = drawable.getIntrinsicWidth() / 2;
			thumbs[index] = drawable;

			postInvalidate();
		}
	}

	public void setThumbOffsets(int thumbOffset) {
		for (int i = 0; i < numValues; i++) {
			setThumbOffset(i, thumbOffset);
		}
	}

	public void setThumbOffset(int index, int thumbOffset) {
		if (index < numValues) {
			thumbOffsets[index] = thumbOffset;
			postInvalidate();
		}
	}

	private int getThumbOffset(int index) {
		return index >= numValues ? 0 : thumbOffsets[index];
	}

	/** Adds or removes a single state of the Drawable. */
	private static void toggleState(Drawable dr, int state, boolean add) {
		boolean contains = false;
		int[] states = dr.getState();
		for (int state1 : states) {
			if (state == state1) {
				contains = true;
				break;
			}
		}

		// Acts only when membership differs, so repeated calls change nothing.
		if (add != contains) {
			if (add) {
				int [] newState = new int[states.length + 1];
				for (int i = 0; i < states.length; i++) {
					newState[i] = states[i];
				}
				newState[states.length] = state;
				dr.setState(newState);
			} else {
				int [] newState = new int[states.length - 1];
				int j = 0;
				for (int state1 : states) {
					if (state1 != state) {
						newState[j] = state1;
						j++;
					}
				}
				dr.setState(newState);
			}
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();

		final Drawable[] drawables;

		// Thumbs get the view's state without pressed and focused; those are set per thumb
		drawables = thumbs;
		for (Drawable drawable : drawables) {
			final int[] disabledStates = new int[] { android.R.attr.state_pressed, android.R.attr.state_focused };
			int count = 0;
			int []newState = new int[state.length];
			forStates: for (int state1 : state) {
				// Check if state should stay in
				for (int disabledState : disabledStates) {
					if (state1 == disabledState) {
						continue forStates;
					}
				}
				newState[count++] = state1;
			}

			int[] newState2 = new int[count];
			System.arraycopy(newState, 0, newState2, 0, count);
			newState = newState2;
			drawable.setState(newState);
		}

		if (rangeDrawable != null && rangeDrawable.isStateful()) {
			rangeDrawable.setState(state);
		}
	}

	/**
	 * @param fraction horizontal position of the thumb in range 0..1.
	 * @param verticalOffset top of the thumb, or Integer.MIN_VALUE to keep its current vertical bounds.
	 */
	private void layoutThumb(final int width, final Drawable thumb, final int thumbOffset,
							   float fraction, final int verticalOffset)
	{
		final int availableWidth = width - getPaddingLeft() - getPaddingRight();
		final int thumbWidth = thumb.getIntrinsicWidth();
		final int height = thumb.getIntrinsicHeight();

		// With the default offset of half the thumb width the span equals the available width, and
		// onDraw shifts the thumb left by the offset. Example: available 200, thumb 40, fraction
		// 0.5 gives left 100, drawn over 80..120 after the padding, centred on 100.
		int left = (int) (fraction * (availableWidth - thumbWidth + (thumbOffset << 1)));

		int top, bottom;

		if (verticalOffset != Integer.MIN_VALUE) {
			top = verticalOffset;
			bottom = verticalOffset + height;
		} else {
			Rect bounds = thumb.getBounds();
			top = bounds.top;
			bottom = bounds.bottom;
		}

		thumb.setBounds(left, top, left + thumbWidth, bottom);
	}

	private void updateFractions() {
		// Recompute each value as a fraction of maxValue
		for (int item = 0; item < numValues; item++) {
			// With maxValue 0 every value is 0, and 0f / 0f is NaN, which casts to int 0, so
			// levels and thumb positions fall to 0.
			fractions[item] = (float) values[item] / (float) maxValue;
		}
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		if (verifyDrawable(drawable)) {
			final Rect dirty = drawable.getBounds();
			final int scrollX = getScrollX() + getPaddingLeft();
			final int scrollY = getScrollY() + getPaddingTop();

			invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
		} else {
			super.invalidateDrawable(drawable);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int maxThumbHeight = 0;
		for (Drawable drawable : thumbs) {
			maxThumbHeight = Math.max(maxThumbHeight, drawable.getIntrinsicHeight());
		}

		final int availableHeight = h - getPaddingTop() - getPaddingBottom();
		int barHeight = Math.min(maxBarHeight, availableHeight);
		updateFractions();

		// Thumbs taller than the bar: place thumbs at the top and center the bar vertically
		if (maxThumbHeight > barHeight) {
			for (int item = 0; item < numValues; item++) {
				layoutThumb(w, thumbs[item], thumbOffsets[item], fractions[item], 0);
			}

			// Centres the bar against the thumbs, which are placed at the top.
			int barTop = (maxThumbHeight - barHeight) / 2;

			if (rangeDrawable != null) {
				rangeDrawable.setBounds(0, barTop,
										/* right */ w - getPaddingRight() - getPaddingLeft(),
										/* bottom */ h - getPaddingBottom() - barTop - getPaddingTop());
			}

		// Otherwise the bar fills the view and the thumbs are centered vertically inside it.
		} else {
			if (rangeDrawable != null) {
				rangeDrawable.setBounds(0, 0, w - getPaddingRight() - getPaddingLeft(),
										h - getPaddingBottom() - getPaddingTop());
			}

			int top = (barHeight - maxThumbHeight) / 2;

			for (int item = 0; item < numValues; item++) {
				layoutThumb(w, thumbs[item], thumbOffsets[item], fractions[item], top);
			}
		}
	}

	@Override
	protected synchronized void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		if (rangeDrawable != null) {
			canvas.save();
			canvas.translate(getPaddingLeft(), getPaddingTop());
			rangeDrawable.draw(canvas);
			canvas.restore();
		}

		/* Draw thumbs with their captions */
		for (int item = 0; item < numValues; item++) {
			canvas.save();
			// Thumb bounds start at the value position; shifting left by the offset puts the
			// thumb's pointer there.
			canvas.translate(getPaddingLeft() - thumbOffsets[item], getPaddingTop());
			thumbs[item].draw(canvas);
			if (item < captions.length) {
				Rect bounds = thumbs[item].getBounds();
				String caption = captions[item];
				final float x = bounds.left + (bounds.right - bounds.left) / 2;
				final float y = bounds.top + captionOffset + (bounds.bottom - bounds.top) / 2;
				canvas.drawText(caption, x, y, captionPaint);
			}
			canvas.restore();
		}
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int barWidth = 0, barHeight = 0;

		int drawablesMaxHeight = 0 ;
		for (Drawable drawable : thumbs) {
			drawablesMaxHeight = Math.max(drawablesMaxHeight, drawable.getIntrinsicHeight());
		}

		if (rangeDrawable != null) {
			// Bar size stays within the min and max around the drawable's intrinsic size.
			barWidth = Math.max(minBarWidth, Math.min(maxBarWidth, rangeDrawable.getIntrinsicWidth()));
			barHeight = Math.max(minBarHeight, Math.min(maxBarHeight, rangeDrawable.getIntrinsicHeight()));
		}

		// The height is at least the tallest thumb.
		barHeight = Math.max(drawablesMaxHeight, barHeight);

		int width = barWidth + (getPaddingLeft() + getPaddingRight());
		int height = barHeight + (getPaddingTop() + getPaddingBottom());

		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	private void setPressedState(boolean pressed) {
		Drawable dr = thumbs[selectedThumb];
		toggleState(dr, android.R.attr.state_pressed, pressed);
	}

	private void setFocusedState(boolean focused) {
		final Drawable dr = thumbs[selectedThumb];
		toggleState(dr, android.R.attr.state_focused, focused);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean handled = touchEnabled && isEnabled();

		if (handled) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchDownX = event.getX();

					int x = (int) touchDownX;
					int y = (int) event.getY();
					thumbPressed = false;
					// check if down is on any visible thumb, even shadowed under selected one
					for (int i = 0; i < numValues; i++) {
						// thumbs are drawn shifted by the padding, less their offset
						if (thumbs[i].getBounds().contains(x - getPaddingLeft() + thumbOffsets[i], y - getPaddingTop())) {
							thumbPressed = true;
							break;
						}
					}

					if (thumbPressed) {
						// moveThumb may select a different thumb, so focus is cleared from the old
						// one first.
						setFocusedState(false);
						moveThumb(event, true);
						// setPressed refreshes the drawable state, and drawableStateChanged strips
						// pressed and focused from every thumb, so the per-thumb states must be
						// set after it, never before.
						setPressed(true);
						setPressedState(true);
						setFocusedState(true);
						disallowParentIntercept();
					}

					break;

				case MotionEvent.ACTION_MOVE:
					if (!thumbPressed) {
						// A touch that missed every thumb starts a drag only after moving more
						// than the touch slop horizontally, and then moves the closest thumb.
						if (Math.abs(event.getX() - touchDownX) <= touchSlop) {
							break;
						}
						thumbPressed = true;
						setFocusedState(false);
						moveThumb(event, true);
						setPressed(true);
						setPressedState(true);
						setFocusedState(true);
						disallowParentIntercept();

					} else {
						moveThumb(event, false);
					}
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (thumbPressed) {
						moveThumb(event, false);

						if (listener != null) {
							listener.onRangeBarSelected( RangeBar.this );
						}

						setPressed(false);
						setPressedState(false);

						RangeBar.this.invalidate();
					}
					break;
			}
		}
		// Returning true for DOWN even off a thumb keeps the MOVE events coming to this view.
		return handled;
	}

	/** Move selected thumb to the event location X and update its value.
	 * @param fromDown whether to first select the thumb closest to the event */
	private void moveThumb(final MotionEvent event, final boolean fromDown) {
		int width = getWidth();
		int parentLeft = getPaddingLeft();
		int parentRight = getPaddingRight();
		int availableWidth = width - parentLeft - parentRight;

		float newFraction;

		if ((int) event.getX() < parentLeft) {
			newFraction = 0f;
		} else if ((int) event.getX() > width - parentRight) {
			newFraction = 1f;
		} else {
			// Example: width 220, padding 10 on each side, x 120 gives (120 - 10) / 200 = 0.55.
			newFraction = (float) ((int) event.getX() - parentLeft) / (float) availableWidth;
		}

		if (fromDown) {
			// 2 exceeds any distance between fractions in 0..1, so the first visible thumb always
			// takes the selection and hidden thumbs never do. On a tie with linked thumbs stacked
			// at one value, a touch to their right picks the highest index, the only one its right
			// neighbour does not cap.
			float minDistance = 2f;
			for (int index = 0; index < numValues; index++) {
				float distance = newFraction - fractions[index];
				float distanceAbs = Math.abs(distance);

				// Select this thumb if
				if (thumbs[index] != emptyDrawable) {
					// distanceAbs is closer to 0 with current value and
					// prefer moving right values, if there are equal distances (it makes selection sometimes easier to use)
					if (distanceAbs < minDistance || (thumbsLinked && distance > 0f && distanceAbs == minDistance)) {
						selectedThumb = index;
						minDistance = distanceAbs;
					}
				}
			}
		}

		// The int cast truncates: fraction 0.55 of max 10 gives 5.
		float newValue = 0f + newFraction * maxValue;
		setValueInternal(selectedThumb, (int) newValue, true);
	}

	private void disallowParentIntercept() {
		final ViewParent parent = getParent();
		if (parent != null) {
			// Disallow the touch request for parent scroll on touch of child view
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** Keyboard keys. Allow to move selectedThumb and change its value. Linked thumbs are clamped, unlinked ones wrap past the maximum. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (isEnabled()) {
			int oldValue = values[selectedThumb];
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					int newValue = oldValue - keyProgressIncrement;
					if (thumbsLinked && newValue < 0) {
						newValue = 0;
					}
					// Java's remainder keeps the sign, so in unlinked mode -1 stays negative and
					// is clamped to 0 rather than wrapping.
					setValueInternal(selectedThumb, (newValue) % (maxValue + 1), true);
					handled = true;
					break;

				case KeyEvent.KEYCODE_DPAD_RIGHT:
					newValue = keyProgressIncrement + oldValue;
					// Linked thumbs stop at the maximum
					if (thumbsLinked && newValue > maxValue) {
						newValue = maxValue;
					}
					// Unlinked example: max 10, value 10, step 1 gives 11 % 11 = 0, wrapping to
					// the start.
					setValueInternal(selectedThumb, newValue % (maxValue + 1), true);
					handled = true;
					break;

				case KeyEvent.KEYCODE_DPAD_UP:
					setFocusedState(false);
					if (selectedThumb != 0) {
						selectedThumb--;
						setFocusedState(true);
						handled = true;
					}
					break;

				case KeyEvent.KEYCODE_DPAD_DOWN:
					setFocusedState(false);
					if (selectedThumb != numValues - 1) {
						selectedThumb++;
						setFocusedState(true);
						handled = true;
					}
					break;
			}
		}
		return handled ? handled : super.onKeyDown(keyCode, event);
	}

	public void setNumValues(int numValues) {
		// Clamped to 1..4; all values reset to 0 and the selection to the first thumb.
		this.numValues = Math.min(MAX_THUMB_COUNT, Math.max(1, numValues));
		values = new int[this.numValues];
		fractions = new float[this.numValues];
		selectedThumb = 0;
		// After the constructor: the range layers and thumbs follow the new count (any count but 2 is linked)
		if (thumbs != null) {
			// Once linked, the bar stays linked.
			thumbsLinked = thumbsLinked || this.numValues != 2;
			setRangeDrawable(rangeSource);
			setThumbs(thumbSource);
			// Lays out the new thumbs at the current size, since no size change follows.
			onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		}
		postInvalidate();
	}

	public void setValues(int[] values) {
		// Extra entries are ignored and missing ones leave values unchanged. Values are clamped to
		// 0..maxValue but not ordered, and the listener is called even when nothing changed.
		int countUpdate = Math.min(values.length, numValues);
		for (int item = 0; item < countUpdate; item++) {
			int newValue = values[item];
			if (newValue < 0) {
				newValue = 0;
			}
			if (newValue > maxValue) {
				newValue = maxValue;
			}
			if (this.values[item] != newValue) {
				this.values[item] = newValue;
			}
		}
		updateLevels(false);
	}

	public void setValue(int thumb, int value) {
		setValueInternal(thumb, value, false);
	}

	/** Corrects the bounds and, if the value changed, updates the levels and notifies the listener. */
	private void setValueInternal(int item, int newValue, boolean byUser) {
		if (item >= numValues) {
			return;
		}

		newValue = Math.max(0, Math.min(maxValue, newValue));

		// Correct self value to be between previous and next item
		if (byUser && thumbsLinked) {
			// Example: values [3,7] and thumb 0 dragged to 9 stores 7. Only user input is kept in
			// order.
			if (item > 0) {
				newValue = Math.max(values[item-1], newValue);
			}

			if (item < numValues - 1) {
				newValue = Math.min(values[item+1], newValue);
			}
		}

		if (values[item] != newValue) {
			values[item] = newValue;
			updateLevels(byUser);
		}
	}

	/** Set max value for every range thumb. */
	public synchronized void setMax(int newMax) {
		if (newMax < 0) {
			newMax = 0;
		}

		if (newMax > MAX_VALUE) {
			newMax = MAX_VALUE;
		}

		if (newMax != maxValue) {
			maxValue = newMax;

			// Increment every 5%
			if ((keyProgressIncrement == 0) || (maxValue / keyProgressIncrement) > 20) {
				// Example: max 1000 with step 1 gives a step of 50; max 10 keeps step 1. The zero
				// check avoids a division by zero.
				setKeyProgressIncrement(Math.max(1, Math.round((float) maxValue / 20)));
			}

			// Re-clamps the stored values to the new maximum.
			setValues(values);
		}
	}

	public void setKeyProgressIncrement(int increment) {
		// Negative steps become positive; a zero step is replaced on the next change of max.
		keyProgressIncrement = increment < 0 ? -increment : increment;
	}

	public void setOnRangeBarChangeListener(RangeBarListener listener) {
		this.listener = listener;
	}
}
