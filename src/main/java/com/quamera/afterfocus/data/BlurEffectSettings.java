/*
 * Holds the blur parameters: the focused depth, the blur centre as 0..1 ratios, the kernel size
 * ratios, the highlight and sharpen settings and the fading setup. saveState and loadState use the
 * same "blur_effect.*" keys. The start, end and strength ints below are not saved. The fading
 * fields are private and change only through setFading, which derives fadingMode from the fading
 * type. For that reason fadingMode is never stored, and loadState rebuilds it by calling setFading
 * without a depth map.
 */
package com.quamera.afterfocus.data;

import android.os.Bundle;

import com.quamera.afterfocus.cif.AfterFocusTool;
import com.quamera.afterfocus.data.AppData.BlurEffectId;
import com.quamera.afterfocus.data.AppData.FadingType;
import com.quamera.opencv.Mat;

import com.quamera.util.BundleJson;

/**
 * 블러 이펙트의 설정을 저장한다.<br>
 */
public class BlurEffectSettings {
	public int focusedDepth = 255;
	public float blurCenterXRatio = 0.5f;
	public float blurCenterYRatio = 0.5f;
	private AppData.FadingType fadingType = AppData.FadingType.NoFading;
	private float fadingStart = 1.0f;
	private float fadingEnd = 1.0f;
	/**
	 * 1 for right-to-left manual fading, 3 for left-to-right and 2 for the other fading types. It
	 * stays 0 until setFading is first given a type other than NoFading.
	 */
	private int fadingMode;
	public boolean antialias = true;
	public BlurEffectId effectId = BlurEffectId.LensBlur;
	public int motionBlurDirection = 0;
	public float blurKernelSizeRatio = .015f;
	public float featherKernelSizeRatio = 0.001f;
	public int apertureNumSides = 0;
	public int hilightThreshold = -1;
	public int sharpenStrength = 0;
	// Blur start and end (-100..100) of the foreground and background sides, and blur strength
	// (0..100) near and far; only the unused BlurSeekListener and BlurStrengthSeekListener read them.
	public int startFront = 0;
	public int startBack = 0;
	public int endFront = 0;
	public int endBack = 0;
	public int strengthNear = 100;
	public int strengthFar = 100;
	
	/**
	 * Every key that saveState writes must be present, because each enum string goes through
	 * valueOf. Fading is applied last with a null depth map. A Natural type therefore takes the
	 * stored start and end in ascending order, and Bottom resets to 0.5..1.0.
	 */
	public void loadState(Bundle state) {
		antialias = state.getBoolean("blur_effect.antialias");
		effectId = BlurEffectId.valueOf(state.getString("blur_effect.effect_id"));
		
		blurKernelSizeRatio = BundleJson.getFloat(state, "blur_effect.blur_kernel_size_ratio");
		featherKernelSizeRatio = BundleJson.getFloat(state, "blur_effect.feather_kernel_size_ratio");
		motionBlurDirection = state.getInt("blur_effect.motion_blur_direction");
		apertureNumSides = state.getInt("blur_effect.aperture_num_sides");
		sharpenStrength = state.getInt("blur_effect.sharpen_strength");
		hilightThreshold = state.getInt("blur_effect.hilight_threshold");
		focusedDepth = state.getInt("blur_effect.focused_depth");
		blurCenterXRatio = BundleJson.getFloat(state, "blur_effect.blur_center_x_ratio");
		blurCenterYRatio = BundleJson.getFloat(state, "blur_effect.blur_center_y_ratio");
		
		setFading(null, 
				FadingType.valueOf(state.getString("blur_effect.fading_background")),
				BundleJson.getFloat(state, "blur_effect.fading_start"), 
				BundleJson.getFloat(state, "blur_effect.fading_end"));
	}

	public FadingType getFadingType() {
		return fadingType;
	}
	
	public float getFadingEnd() {
		return fadingEnd;
	}
	
	public float getFadingStart() {
		return fadingStart;
	}

	public int getFadingMode() {
		return fadingMode;
	}
	
	/**
	 * fadingMode is left out because loadState recomputes it from the fading type.
	 */
	public void saveState(Bundle state) {
		state.putBoolean("blur_effect.antialias", antialias);
		state.putString("blur_effect.effect_id", effectId.toString());

		state.putFloat("blur_effect.blur_kernel_size_ratio", blurKernelSizeRatio);
		state.putFloat("blur_effect.feather_kernel_size_ratio", featherKernelSizeRatio);
		state.putInt("blur_effect.motion_blur_direction", motionBlurDirection);
		state.putInt("blur_effect.aperture_num_sides", apertureNumSides);
		state.putInt("blur_effect.sharpen_strength", sharpenStrength);
		state.putInt("blur_effect.hilight_threshold", hilightThreshold);
		state.putInt("blur_effect.focused_depth", focusedDepth);
		state.putFloat("blur_effect.blur_center_x_ratio", blurCenterXRatio);
		state.putFloat("blur_effect.blur_center_y_ratio", blurCenterYRatio);
		
		state.putString("blur_effect.fading_background", fadingType.toString());
		state.putFloat("blur_effect.fading_start", fadingStart);
		state.putFloat("blur_effect.fading_end", fadingEnd);
	}
	
	/**
	 * With NoFading, only the type is stored, and mode, start and end keep their earlier values.
	 * Bottom ignores the arguments and fixes 0.5..1.0. Natural with a depth map derives its range
	 * from the object bottom. Without a map it uses the arguments, swapped if reversed: for
	 * example, 0.9 and 0.4 become 0.4..0.9.
	 */
	public void setFading(Mat depthMap, FadingType fadingType, float start, float end) {
		this.fadingType = fadingType;
		if(fadingType != FadingType.NoFading) {
			if(fadingType == FadingType.Bottom) {
				fadingMode = 2;
				fadingStart = 0.5f;
				fadingEnd = 1.0f;
			}
			else if(fadingType == FadingType.Natural) {
				fadingMode = 2;
				if(depthMap != null) {
					// For example, an object bottom of 0.3 gives a start of -0.2, which the check
					// below clamps to 0.
					fadingEnd = (float) AfterFocusTool.findObjectBottom(depthMap);
					fadingStart = fadingEnd - 0.5f;
					if(fadingStart < 0) {
						fadingStart = 0f;
					}
				}
				else {
					fadingStart = start;
					fadingEnd = end;
					// 시작이 끝보다 크면 서로 바꾼다
					if(fadingStart > fadingEnd) {
						float oldStart = fadingStart;
						fadingStart = fadingEnd;
						fadingEnd = oldStart;
					}
				}
			}
			else {
				// Manual types keep start and end exactly as given; unlike Natural, they are not
				// reordered.
				if(fadingType == FadingType.ManualLeftToRight) {
					fadingMode = 3;
				}
				else if(fadingType == FadingType.ManualRightToLeft) {
					fadingMode = 1;
				}
				else {
					fadingMode = 2;
				}
				fadingStart = start;
				fadingEnd = end;
			}
		}
	}
}
