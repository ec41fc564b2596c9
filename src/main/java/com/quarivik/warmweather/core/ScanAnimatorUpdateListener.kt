/*
 * On each animator frame, turns the scan view's angle by rotationStep in its clockwise direction.
 * The remainder keeps the angle within ±360, and the view is then redrawn.
 */
package com.quarivik.warmweather.core

import android.animation.ValueAnimator
import com.oh.app.modules.clean.center.clean.ScanView

class ScanAnimatorUpdateListener(val scanView:ScanView,val rotationStep:Float):ValueAnimator.AnimatorUpdateListener{
  override fun onAnimationUpdate(animation:ValueAnimator?){
    scanView.scanAngle=(scanView.scanAngle+if(scanView.clockwise)rotationStep else -rotationStep)%360f;scanView.invalidate()
  }
}
