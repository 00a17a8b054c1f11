package com.rennovio.request.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.rennovio.request.R;

import icepick.Icepick;

/**
 * Registers itself as its own change listener in setNumSteps. Setting a different
 * OnSeekBarChangeListener afterwards replaces the snapping.
 */
public class SnapSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

	public interface StepChangedListener {
		public void onStepChanged(SnapSeekBar seekBar, int step);
	}
	
	int step;
	int level; // save position of progress bar so the thumb is put in the correct place on activity re-creation
	
	private StepChangedListener listener;
	int numSteps;

	public SnapSeekBar(Context context) {
		this(context, null);
	}

	public SnapSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapSeekBar);
		// Defaults to 2 steps when the attribute is absent.
		setNumSteps(a.getInteger(R.styleable.SnapSeekBar_numSteps, 2));
		a.recycle();
	}

	public int getStep() {
		return step;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This method isn't used.
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(Icepick.restoreInstanceState(this, state));
		// level is captured in onSaveInstanceState before the state is written.
		getThumb().setLevel(level);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		level = getThumb().getLevel();
		return Icepick.saveInstanceState(this, super.onSaveInstanceState());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// This method isn't used.
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// With 4 steps, max is 199 and the increment 49. Progress up to 49 gives step 0, up to 98
		// step 1, up to 147 step 2, and anything higher gives step 3.
		int incrementValue = getMax() / numSteps;

		for (int t = 0; t < numSteps; t++) {
			if (getProgress() <= (t + 1) * incrementValue) {
				setStep(t);
				if (listener != null) {
					listener.onStepChanged(this, step);
				}
				return;
			}
		}

		setStep(numSteps - 1);
		if (listener != null) { 
			listener.onStepChanged(this, step);
		}
	}

	public void setNumSteps(int numSteps) {
		if (numSteps < 2) {
			throw new IllegalArgumentException("There must be at least 2 steps.");
		}
		this.numSteps = numSteps;
		// With 3 steps, max is 149.
		setMax((numSteps * 50) - 1);
		setOnSeekBarChangeListener(this);
	}

	public void setOnStepChangedListener(StepChangedListener listener) {
		this.listener = listener;
	}

	public void setStep(int step) {
		// Verify the step value is in the range of 0..(numSteps - 1)
		if (step < 0 || step >= numSteps) {
			throw new IllegalArgumentException(String.format("Invalid step %d. Step should be between 0 and %d exclusive.", step, numSteps));
		}

		this.step = step;
		// Calculate the number of progress values per step
		int incrementValue = getMax() / (numSteps - 1);
		setProgress(incrementValue * this.step);
	}
}
