package com.zendatro.weathercastermini.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zendatro.weathercastermini.util.Debug;

import java.lang.ref.WeakReference;

public class SIVerticalScrollView extends ScrollView
{
   //*************************************************************************************************
   // STATIC

   /** Preprocess Logging Tag. */
   public static final String TAG = Debug.getTag( SIVerticalScrollView.class );

   //*************************************************************************************************
   // MEMBERS, PRIVATE

   /** Pixel Position of Each View. */
   private Integer[] mScrollIndexes;

   /** Indicator of the View Which is Currently Visible. */
   private int mHomeCardinalPosn;

   /** Home Pixel Position. */
   private int mHomePixelPosn;

   /** Indicator of where to Perform OnLayout Scroll. */
   private int mOnLayoutInitialScroll;

   /** Update scroll. */
   private int mCopyOfInitialScroll;

   /** Update scroll. */
   private int mUpdatedScrollYDiff;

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
      setVerticalScrollBarEnabled( false );
   }

   //*************************************************************************************************
   // METHODS, PUBLIC

   /**
    * Constructor.
    *
    * @param context Activity context
    */
   public SIVerticalScrollView( Context context )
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
   public SIVerticalScrollView( Context context, AttributeSet attrs )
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
   public SIVerticalScrollView( Context context, AttributeSet attrs, int defStyle )
   {
      super( context, attrs, defStyle );
      initialize();
   }

   public void cleanup()
   {
      Debug.Log.d( TAG, "cleanup()..." );
      final int numChildren = getChildCount();

      for ( int i = 0; i < numChildren; i++ )
      {
         ViewGroup v = (ViewGroup)getChildAt( i );
      }
   }

   /**
    * Smooth scrolls view to closed position.
    */
   public void closeScrollView()
   {
      this.smoothScrollTo( 0, mScrollIndexes[mHomeCardinalPosn - 1] );
   }

   /**
    * Activity has been updated so scroll needs to be corrected.
    */
   public void doUpdatedScroll()
   {
      if ( mUpdatedScrollYDiff != 0 )
      {
         this.scrollBy( 0, mUpdatedScrollYDiff );
      }
   }

   /**
    * Retrieve the top offset for the desired cardinal position.
    *
    * @param cardinalPosn the desired position
    * @return reference to int representing the pixel offset
    */
   public int getTopPixelOffset( int cardinalPosn )
   {
      return mScrollIndexes[cardinalPosn];
   }

   /**
    * Initializes the child views.
    *
    * @param childViews Reference to array of views
    * @param scrollToViewIdx Indicates which view to be visible
    */
   public void initViews( View[] childViews, int scrollToViewIdx )
   {
      Debug.Log.d( TAG, "initViews()..." );
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

      // Width and height for view
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;

      // Height referenced to previous view
      int prevHeight = 0;

      // Add each child to the group
      final ViewGroup parent = (ViewGroup)getChildAt( 0 );

      // Store the home view
      mHomeCardinalPosn = scrollToViewIdx;

      // Make room for desired scroll view items
      mScrollIndexes = new Integer[childViews.length];

      // Iterate through each child view
      for ( int i = 0; i < childViews.length; i++ )
      {
         // Make visible
         childViews[i].setVisibility( View.VISIBLE );

         // Grab width and height
         int widthSpec = MeasureSpec.makeMeasureSpec( screenWidth, MeasureSpec.AT_MOST );
         int heightSpec = MeasureSpec.makeMeasureSpec( screenHeight, MeasureSpec.AT_MOST );

         // Measure the view
         childViews[i].measure( widthSpec, heightSpec );

         // Add to primary view group
         parent.addView( childViews[i] );

         // Grab the height of the current view
         int measuredHeight = childViews[i].getMeasuredHeight();

         // Accumulate height
         prevHeight += measuredHeight;

         // Store
         mScrollIndexes[i] = prevHeight;

         if ( mHomeCardinalPosn > i )
         {
            mHomePixelPosn = prevHeight;
         }
      }

      // Store
      mOnLayoutInitialScroll = mHomePixelPosn;

      mCopyOfInitialScroll = mOnLayoutInitialScroll;
   }

   /**
    * Utility method.
    *
    * @return True if the scrollview is in 'home' position (ie. in view mode), otherwise false
    */
   public boolean isInTransparent()
   {
      return this.getScrollY() == 0;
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
      Debug.Log.d( TAG, "onLayout()...L:" + l + " T:" + t + " R:" + r + " B:" + b );

      doPlannedScroll();
   }

   /**
    * Does a scroll event after pixel positions have been calculated and scrollview requires manual correction.
    */
   private void doPlannedScroll()
   {
      if ( mOnLayoutInitialScroll != 0 )
      {
         this.scrollBy( 0, mOnLayoutInitialScroll );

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
      this.smoothScrollTo( 0, 0 );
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
            this.smoothScrollTo( 0, mScrollIndexes[index - 1] );
         }
      }
   }

   /**
    * Toggles the scrollview position between 'retracted' and 'extended'.
    */
   public void toggleScrollView()
   {
      final int posn = this.getScrollY();

      if ( posn == 0 )
      {
         this.smoothScrollTo( 0, mScrollIndexes[mHomeCardinalPosn - 1] );
      }
      else
      {
         this.smoothScrollTo( 0, 0 );
      }
   }

   /**
    * Re-measures the children and records the scroll correction for doUpdatedScroll().
    */
   public void updateDimensions()
   {
      Debug.Log.d( TAG, "updateDimensions()..." );

      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      int prevHeight = 0;

      // Configure root view group
      final ViewGroup parent = (ViewGroup)getChildAt( 0 );
      int numChildren = parent.getChildCount();

      // Make room for desired scroll view items
      mScrollIndexes = new Integer[numChildren];

      for ( int i = 0; i < numChildren; i++ )
      {
         View currentChild = parent.getChildAt( i );

         // Grab width and height
         int widthSpec = MeasureSpec.makeMeasureSpec( screenWidth, MeasureSpec.AT_MOST );
         int heightSpec = MeasureSpec.makeMeasureSpec( screenHeight, MeasureSpec.AT_MOST );

         // Measure the view
         currentChild.measure( widthSpec, heightSpec );

         // Grab the height of the current view
         int measuredHeight = currentChild.getMeasuredHeight();

         // Accumulate height
         prevHeight += measuredHeight;

         // Store
         mScrollIndexes[i] = prevHeight;

         mHomePixelPosn = prevHeight;
      }

      mUpdatedScrollYDiff = prevHeight - mCopyOfInitialScroll;
   }

   /**
    * Inner class for scroll view.
    */
   public static class ToggleClickListener implements OnClickListener
   {
      private WeakReference<SIVerticalScrollView> mParent;

      public ToggleClickListener( SIVerticalScrollView parent )
      {
         mParent = new WeakReference<SIVerticalScrollView>( parent );
      }

      @Override
      public void onClick( View v )
      {
         if ( mParent.get() != null )
         {
            mParent.get().toggleScrollView();
         }
      }
   }
}
