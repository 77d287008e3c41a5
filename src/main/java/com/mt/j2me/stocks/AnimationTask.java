package com.mt.j2me.stocks;

import java.util.TimerTask;

/**
 * Timer step for the carousel. It moves the touch offset and the scroll one step each and stops
 * its own timer once both are idle.
 */
final class AnimationTask extends TimerTask 
{
	private final CarouselCanvas animation;
	
	AnimationTask(CarouselCanvas carouselCanvas) 
	{
		animation	=	carouselCanvas;
	}

	public void run() 
	{
		if( animation.pendingDirection != 0 )
		{
			// touchActive is clamped to 0..centerOffset, and reaching either end stops the pending
			// motion.
			animation.touchActive += animation.pendingDirection;
			if( animation.touchActive < 0 || animation.touchActive >= animation.centerOffset )
			{
				if( animation.touchActive < 0 )
					animation.touchActive	=	0;
				if( animation.touchActive >= animation.centerOffset )
					animation.touchActive	=	animation.centerOffset;
				animation.pendingDirection	=	0;
			}
		}
		animation.animStep	+=	animation.scrollDirection;
		// animStep stays within 0..wrapOffset-1. On leaving that range, a forward scroll moves
		// scrollIndex back by one and scrolling stops.
		if( animation.animStep >= animation.wrapOffset || animation.animStep < 0 )
		{
			if( animation.scrollDirection == 1 )
			{
				animation.scrollIndex	-=	animation.scrollDirection;
			}
			animation.animStep		=	0;
			animation.scrollDirection	=	0;
		}
		// Checked and stopped under the canvas's lock, so a key press's new motion either stops
		// this check or finds no timer and starts a new one.
		synchronized( animation )
		{
			if( animation.scrollDirection == 0 && animation.pendingDirection == 0 )
			{
				// The timer is cancelled and cleared, so restarting the animation needs a new Timer.
				animation.repaintTimer.cancel();
				animation.repaintTimer = null;
			}
		}
		animation.repaint();
	}
}
