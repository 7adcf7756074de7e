/*
 * Animates a view by turning it about the Z axis while moving it through 3D space and shrinking
 * it, all driven by animation progress from 0 to 1. initialize sets the camera travel from the
 * view and parent sizes. applyTransformation reads those values on each frame to build the matrix.
 */
package com.ixlara.book.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 相机旋转动画
 */
public class CameraRotateAnimation extends Animation {
	
	// 视图对象
	private View mView;
	
	// 平移距离
	private float mCenterX, mCenterY, mCenterZ;
	
	// 缩放中心点
	private float mPivotX, mPivotY;
	
	// 缩放相关
	private float mFromScaleX = 1.0f, mToScaleX = 0.0f;
	private float mFromScaleY = 1.0f, mToScaleY = 0.0f;
	
	// 旋转角度
	private float mFromDegrees = 0.0f, mToDegrees = 360.0f;
	
	// 初始化标志
	private boolean mIsInitialized = false;
	
	public CameraRotateAnimation(View view) {
		this.mView = view;
	}
	
	/**
	 * 应用变换到动画
	 */
	@Override
	protected void applyTransformation(float progress, Transformation outTransform) {
		// 获取变换矩阵
		Matrix matrix = outTransform.getMatrix();
		
		// 计算当前角度
		final float degrees = mFromDegrees + 
				(mToDegrees - mFromDegrees) * progress;
		
		// 创建Camera对象进行3D变换
		final Camera camera = new Camera();
		camera.save();
		
		// 应用3D变换
		camera.translate(mCenterX * progress, mCenterY * progress, 
				mCenterZ * progress);
		// Degrees run from 0 to 360 by default, so progress 0.25 gives a 90 degree turn.
		camera.rotateZ(degrees);
		
		// 将Camera变换应用到矩阵
		camera.getMatrix(matrix);
		camera.restore();
		
		// 缩放动画
		float sx, sy;
		
		// 如果不需要缩放，保持为1.0
		if (mFromScaleX == 1.0f && mToScaleX == 1.0f) {
			sx = 1.0f;
		} else {
			// With the default ends of 1 and 0, progress 0.5 gives a scale of 0.5.
			sx = mFromScaleX + (mToScaleX - mFromScaleX) * progress;
		}
		
		if (mFromScaleY == 1.0f && mToScaleY == 1.0f) {
			sy = 1.0f;
		} else {
			sy = mFromScaleY + (mToScaleY - mFromScaleY) * progress;
		}
		
		// 应用缩放
		if (mPivotX != 0 || mPivotY != 0) {
			matrix.preScale(sx, sy, mPivotX, mPivotY);
		} else {
			matrix.preScale(sx, sy);
		}
		
		// 刷新视图
		mView.invalidate();
		
		// 矩阵变换：先平移到原点，再平移回来
		matrix.preTranslate(-mView.getWidth() / 2, -mView.getHeight() / 2);
		// Shifting by minus half the size before and back by half after makes the rotation and
		// scale happen around the view's center. The halves use integer division, so a width of
		// 101 gives 50.
		matrix.postTranslate(mView.getWidth() / 2, mView.getHeight() / 2);
	}
	
	/**
	 * 初始化动画参数
	 */
	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		
		if (!mIsInitialized) {
			// 设置平移距离
			mCenterX = parentWidth;
			// Integer division applies here: a height of 301 gives 150 + 70 = 220.
			mCenterY = height / 2 + 70;
			
			// 根据尺寸调整Z轴深度
			if (parentWidth > parentHeight) {
				// A landscape parent, wider than it is tall, gets the shallower Z travel.
				mCenterZ = 100;
			} else {
				mCenterZ = 150;
			}
		}
	}
	
}
