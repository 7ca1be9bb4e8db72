/*
 * Turns smooth animation progress into a staircase: each input is rounded down to a multiple of
 * one over the step count, so the animated value jumps between levels.
 */
package com.almetra.unityplugins;

import android.view.animation.Interpolator;

public class StepInterpolator implements Interpolator
{	private int mNumSteps;
	
	public StepInterpolator(int numberOfSteps)
	{	mNumSteps = numberOfSteps;
	}
	
	@Override
	public float getInterpolation(float inputValue)
	{
		float timeOffset = 1.0f / mNumSteps;
		float degOffset = 1.0f / mNumSteps;
		
		// With 4 steps, an input of 0.6 falls in [0.5, 0.75) and returns 0.5; an input of 1.0 or a
		// negative input matches no step and returns 0.
		for (int step = 0; step < mNumSteps; ++step)
		{	if ((float)step * timeOffset <= inputValue && inputValue < (float)(step + 1) * timeOffset)
			{	return (float)step * degOffset;
			}
		}
		
		return 0;
	}
}
