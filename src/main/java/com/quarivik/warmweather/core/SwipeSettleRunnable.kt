/*
 * Puts the layout in its refreshing state and scrolls it from its current position to minus
 * headerTriggerHeight over 200. When that animation ends, it starts the refresh.
 */
package com.quarivik.warmweather.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.oh.app.main.home.view.CustomSwipeRefreshLayout

class SwipeSettleRunnable(val layout:CustomSwipeRefreshLayout):Runnable{
  override fun run(){layout.currentState=layout.refreshingState;layout.animateScroll(layout.scrollY,-layout.headerTriggerHeight,200,true,object:AnimatorListenerAdapter(){override fun onAnimationEnd(animation:Animator){CustomSwipeRefreshLayout.startRefresh(layout)}})}
}
