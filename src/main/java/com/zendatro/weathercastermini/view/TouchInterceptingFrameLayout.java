/*
 * Recognises a short tap anywhere over the layout's children and reports it as a click on the
 * layout itself. The touch-down coordinates are saved in mXDown and mYDown, and the matching lift
 * is compared with them. A lift within 50 pixels on both axes fires performClick() and claims the
 * gesture, so taps go to this layout while longer drags pass through to the children.
 */
package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchInterceptingFrameLayout extends FrameLayout
{
   //*************************************************************************************************
   // MEMBERS, PRIVATE

   private float mXDown;
   private float mYDown;
   private boolean mIsMoving;
   private DisplayMetrics mMetrics;

   //*************************************************************************************************
   // MEMBERS, PUBLIC

   //*************************************************************************************************
   // METHODS, PRIVATE

   //*************************************************************************************************
   // METHODS, PUBLIC

   public TouchInterceptingFrameLayout( Context context,
                                        AttributeSet attrs,
                                        int defStyle )
   {
      super( context, attrs, defStyle );

      mMetrics = context.getResources().getDisplayMetrics();
   }

   public TouchInterceptingFrameLayout( Context context, AttributeSet attrs )
   {
      super( context, attrs );

      mMetrics = context.getResources().getDisplayMetrics();
   }

   public TouchInterceptingFrameLayout( Context context )
   {
      super( context );

      mMetrics = context.getResources().getDisplayMetrics();
   }

   /**
    * Returns false for every event except a qualifying ACTION_UP, so children keep receiving the
    * down and move events as usual.
    */
   @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
   {
      int touchAction = ev.getAction();

      switch ( touchAction )
      {
         // Coordinates are relative to this view. They must be stored here because the lift is
         // judged only against the most recent down.
         case MotionEvent.ACTION_DOWN:
            mXDown = ev.getX();
            mYDown = ev.getY();
            break;

         case MotionEvent.ACTION_UP:
         case MotionEvent.ACTION_CANCEL:
            // Treat a touch lifted near its starting point as a click; a cancelled one is none
            if ( touchAction == MotionEvent.ACTION_UP &&
                 Math.abs( ev.getX() - mXDown ) < 50 &&
                 Math.abs( ev.getY() - mYDown ) < 50 )
            {
               // For example, a down at (100, 200) and an up at (130, 240) give deltas of 30 and
               // 40, so a click fires. An up at (160, 200) gives 60 and does not. Returning true
               // intercepts the gesture, so the child that was tracking it gets ACTION_CANCEL
               // instead of its own click.
               performClick();
               return true;
            }
            break;

         default:
            break;
      }

      return false;
   }
}
