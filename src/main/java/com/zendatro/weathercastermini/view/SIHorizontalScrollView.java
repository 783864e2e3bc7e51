package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.util.Debug;

public class SIHorizontalScrollView extends HorizontalScrollView
{
   //*************************************************************************************************
   // STATIC

   /** Preprocess Logging Tag. */
   public static final String TAG = Debug.getTag( SIHorizontalScrollView.class );

   //*************************************************************************************************
   // MEMBERS, PRIVATE

   /** Child views. */
   private View[] mChildViews;

   /** Pixel Position of Each View. */
   private Integer[] mScrollIndexes;

   /** Indicator of the View Which is Currently Visible. */
   private int mHomeCardinalPosn;

   /** Home Pixel Position. */
   private int mHomePixelPosn;

   /** Extended Pixel Position. */
   private int mExtendedPixelPosn;

   /** Indicator of where to Perform OnLayout Scroll. */
   private int mOnLayoutInitialScroll;

   /** Indicator of handle id. */
   private int mHandleId;

   //*************************************************************************************************
   // MEMBERS, PUBLIC

   //*************************************************************************************************
   // METHODS, PRIVATE

   /**
    * Initializer.
    */
   private void initialize()
   {
      // Blocks the Fading Edges
      setHorizontalFadingEdgeEnabled( false );
      setVerticalFadingEdgeEnabled( false );
   }

   //*************************************************************************************************
   // METHODS, PUBLIC

   /**
    * Constructor.
    *
    * @param context Activity context
    */
   public SIHorizontalScrollView( Context context )
   {
      super( context );
      initialize();
   }

   /**
    * Constructor.
    *
    * @param context Activity context
    * @param attrs reference to attribute set representing the items
    */
   public SIHorizontalScrollView( Context context, AttributeSet attrs )
   {
      super( context, attrs );
      initialize();
   }

   /**
    * Constructor.
    *
    * @param context Activity context
    * @param attrs reference to attribute set representing the items
    * @param defStyle reference to int representing the styles
    */
   public SIHorizontalScrollView( Context context, AttributeSet attrs, int defStyle )
   {
      super( context, attrs, defStyle );
      initialize();
   }

   /**
    * Smooth scrolls view to closed position.
    */
   public void closeScrollView()
   {
      this.smoothScrollTo( mHomePixelPosn, 0 );
   }

   /**
    * Retrieve index for given position.
    *
    * @param index Cardinal position
    * @return reference to int representing the cumulative pixel position
    */
   public int getRightPixelOffset( int index )
   {
      return mScrollIndexes[index];
   }

   /**
    * Initializes the child views.
    *
    * @param txtViews Reference to array of views
    * @param scrollToViewIdx Indicates which view to be visible
    * @param handleId View id of handle which when clicked, toggles the scroll view
    */
   public void initViews( View[] txtViews, int scrollToViewIdx, int handleId )
   {
      Debug.Log.d( TAG, "initViews()..." );
      mChildViews = txtViews;
      mHomeCardinalPosn = scrollToViewIdx;

      mHandleId = handleId;

      // Add each child to the group
      final ViewGroup parent = (ViewGroup)getChildAt( 0 );

      for ( int i = 0; i < txtViews.length; i++ )
      {
         txtViews[i].setVisibility( View.VISIBLE );
         parent.addView( txtViews[i] );
      }
   }

   /**
    * Utility method.
    *
    * @return True if the scrollview is in 'home' position (ie. in view mode), otherwise false
    */
   public boolean isInHomePosn()
   {
      return this.getScrollX() == mHomePixelPosn;
   }

   @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
   {
      return false;
   }

   @Override
   protected void onLayout( boolean changed, int l, int t, int r, int b )
   {
      super.onLayout( changed, l, t, r, b );

      if ( mScrollIndexes == null && mChildViews != null )
      {
         // Array sizing
         mScrollIndexes = new Integer[mChildViews.length];

         // Pixel position
         int accumWidth = 0;

         // Loop through children to capture index positions for each child
         for ( int i = 0; i < mChildViews.length; i++ )
         {
            // Capture
            int currentChildWidth = mChildViews[i].getWidth();

            // Accumulate the width
            accumWidth += currentChildWidth;

            // Index pixel position
            mScrollIndexes[i] = accumWidth;

            // Check to set home posn
            if ( mHomeCardinalPosn > i )
            {
               mHomePixelPosn = accumWidth;
            }
         }

         // Calculate the extended position
         calcHomeButtonPosn();

         // Store
         mOnLayoutInitialScroll = mHomePixelPosn;
      }

      // Do the manual scroll
      doPlannedScroll();
   }

   /**
    * Determines the pixel posn for the button which resides on the widget.
    */
   private void calcHomeButtonPosn()
   {
      // Grab the widget
      View v = findViewById( mHandleId );

      if ( v != null )
      {
         // Empty rect
         Rect r = new Rect();
         Point globalOffset = new Point();

         // Grab rectangle object
         v.getGlobalVisibleRect( r, globalOffset );

         // Determine delta
         mExtendedPixelPosn = r.right - mHomePixelPosn;
      }
   }

   /**
    * Does a scroll event after pixel positions have been calculated and scrollview requires manual correction.
    */
   private void doPlannedScroll()
   {
      if ( mOnLayoutInitialScroll != 0 )
      {
         this.scrollBy( mOnLayoutInitialScroll, 0 );

         mOnLayoutInitialScroll = 0;
      }
   }

   @Override
    public boolean onTouchEvent( MotionEvent ev )
   {
      return false;
   }

   /**
    * Smooth scrolls view to open position.
    */
   public void openScrollView()
   {
      this.smoothScrollTo( mExtendedPixelPosn, 0 );
   }

   /**
    * Public method for scrolling to a given index position.
    *
    * @param index Position where to scroll
    */
   public void scrollToCardinalIndex( int index )
   {
      if ( index >= 0 && index <= mScrollIndexes.length )
      {
         if ( index == 0 )
         {
            this.smoothScrollTo( 0, 0 );
         }
         else
         {
            this.smoothScrollTo( mScrollIndexes[index - 1], 0 );
         }
      }
   }

   /**
    * Toggles the scrollview position between 'retracted' and 'extended'.
    */
   public void toggleScrollView()
   {
      final int posn = this.getScrollX();

      if ( posn == mHomePixelPosn )
      {
         this.smoothScrollTo( mExtendedPixelPosn, 0 );
      }
      else
      {
         BeloApplication.applicationReference.m_MainActivity.mMenuFragment.hideKeyboard();
         this.smoothScrollTo( mHomePixelPosn, 0 );
      }
   }

}
