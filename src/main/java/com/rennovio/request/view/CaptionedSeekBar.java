/*
 * Draws a row of text captions under a seek bar, one per entry, and highlights the caption for the
 * current step. The constructor reads the styled attributes, and buildCaptionView adds one
 * TextView per entry, reversed in right-to-left layouts. onMeasure then finds the seek bar by id
 * in the root view and spaces the captions across its padded width using left margins.
 * onStepChanged marks just the matching caption as activated, mirroring the index in right-to-left
 * layouts to match the reversed order.
 */
package com.rennovio.request.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennovio.request.R;

public class CaptionedSeekBar extends LinearLayout {

	private Configuration config;	
	private CharSequence[] mEntries;
	private ColorStateList mTextColor;
	private int mTextSize;
	private int mSpotWidth;

	private int mSeekBarId;

	private RelativeLayout mCaptionLayout;	

    public CaptionedSeekBar(Context context) {
    	this(context, null);
    }
    
    public CaptionedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // Get the custom attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CaptionedSeekBar);
        // Absent entries give no captions, and an absent size or spot width reads as 0.
        mEntries = a.hasValue(R.styleable.CaptionedSeekBar_android_entries)
                ? a.getTextArray(R.styleable.CaptionedSeekBar_android_entries) : new CharSequence[0];
        mTextColor = a.getColorStateList(R.styleable.CaptionedSeekBar_android_textColor);
        mSeekBarId = a.getResourceId(R.styleable.CaptionedSeekBar_seekBarId, 0);
        mTextSize = a.getDimensionPixelSize(R.styleable.CaptionedSeekBar_android_textSize, 0);
        mSpotWidth = a.getDimensionPixelSize(R.styleable.CaptionedSeekBar_spotWidth, 0);
        a.recycle();
        
        // The layout direction is read from this configuration both when building captions and in
        // onStepChanged, so both see the same orientation.
        config = this.getResources().getConfiguration();
        
        buildCaptionView();
    }	

    private void buildCaptionView() {
    	mCaptionLayout = new RelativeLayout(getContext());
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT,
    			LayoutParams.WRAP_CONTENT);
    	mCaptionLayout.setLayoutParams(lp);
    	addView(mCaptionLayout);
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
    		// Reverse caption entries for right-to-left layouts
    		if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) { 
    			// The clone only provides an array of the right length; every slot is then
    			// overwritten with the mirrored entry.
    			CharSequence[] reversedEntries = mEntries.clone();
    			for (int i = 0; i < mEntries.length; i++) {
    				reversedEntries[i] = mEntries[mEntries.length-i-1];
    			}
    			mEntries = reversedEntries;
    		}
    	}

    	// Add caption text views
		for (CharSequence entry : mEntries) {
			TextView text = new TextView(getContext());
			text.setText(entry);
			if (mTextColor != null)
				text.setTextColor(mTextColor);
			if (mTextSize != 0)
				text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			mCaptionLayout.addView(text);
		}
		
    }	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mSeekBarId == 0)
			return;

    	// Only the seek bar's horizontal padding is used, so the captions line up with the track
    	// rather than the full view width.
    	SeekBar seekBar = (SeekBar)getRootView().findViewById(mSeekBarId);
    	
    	int layoutWidth = MeasureSpec.getSize(widthMeasureSpec) - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
    	int children = mCaptionLayout.getChildCount();
    	// Step is the gap between spots. For a width of 500, padding 10 on each side, spotWidth 40
    	// and 4 captions: layoutWidth is 480 and step is (480 - 160) / 3 = 106.
    	int step = (layoutWidth - mSpotWidth*children) / (children-1);
    	int left = 0;
		
		for (int i= 0; i < mCaptionLayout.getChildCount(); i++) {
			TextView child = (TextView)mCaptionLayout.getChildAt(i);       
			
			int width = child.getMeasuredWidth();
			// This centres the text on its spot and goes negative when the text is wider than the
			// spot. A 20-pixel caption gives 10.
			int padding = (mSpotWidth-width)/2;
	        
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)child.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

			// The first caption is clamped at 0 so wide text does not start left of the layout.
			if (i == 0)
				left = Math.max(0, padding);
			else {
				// The last caption is anchored to the right end, so rounding in step cannot drift
				// it. With the numbers above it sits at 440 plus its padding.
				if (i == mCaptionLayout.getChildCount()-1) {
					left = layoutWidth-mSpotWidth;
				}
				else
					left = (mSpotWidth*i) + step*i;
				left += padding;
			}

			lp.leftMargin = left;

		}	
	}
	
	public void onStepChanged(int step) {
		// With 4 captions in right-to-left order, step 0 maps to child 3.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			step = mCaptionLayout.getChildCount()-1-step;

		for (int i= 0; i < mCaptionLayout.getChildCount(); i++) {
			View child = mCaptionLayout.getChildAt(i); 
			if (i == step)
				child.setActivated(true);
			else
				child.setActivated(false);
		}
	}
	
}
