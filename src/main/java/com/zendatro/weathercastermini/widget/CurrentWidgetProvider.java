/*
 * Draws the current-conditions weather widget from data carried on a broadcast and asks a
 * background service for fresh data. onUpdate only starts BeloIntentService with the update-widget
 * action and draws nothing itself. onReceive fills the small layout only when an intent carries a
 * CurrentWeatherData extra. It then pushes those views to every widget instance of this provider
 * through a ComponentName.
 */
package com.zendatro.weathercastermini.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.zendatro.weathercastermini.BeloApplication;
import com.zendatro.weathercastermini.BeloIntentService;
import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.CurrentConditionsViewData;
import com.zendatro.weathercastermini.feeds.CurrentWeatherData;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.feeds.WeatherImageConstants;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.util.TimeUtils;

public class CurrentWidgetProvider extends AppWidgetProvider
{
   /** Logging tag. */
   public static String TAG = Debug.getTag( CurrentWidgetProvider.class );

   public AppWidgetManager mManager;

   /**
    * Resizing the widget only logs; the layout is not rebuilt for new dimensions.
    */
   @Override
   public void onAppWidgetOptionsChanged( Context context,
                                          AppWidgetManager appWidgetManager,
                                          int appWidgetId,
                                          Bundle newOptions )
   {
      Debug.Log.d( TAG, "Widget onAppWidgetOptionsChanged()" );
   }

   @Override
   public void onDeleted( Context context, int[] appWidgetIds )
   {
      Debug.Log.d( TAG, "Widget onDeleted()" );
      super.onDeleted( context, appWidgetIds );
   }

   @Override
   public void onDisabled( Context context )
   {
      Debug.Log.d( TAG, "Widget onDisabled()" );
      super.onDisabled( context );
   }

   @Override
   public void onEnabled( Context context )
   {
      Debug.Log.d( TAG, "Widget onEnabled()" );
      super.onEnabled( context );
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      // The base class dispatches standard widget broadcasts to onUpdate and the other callbacks
      // first. Any broadcast without the current-conditions extra then falls through here with no
      // visible change.
      super.onReceive( context, intent );
      Debug.Log.d( TAG, "Widget onReceive()" );

      CurrentConditionsViewData viewData = null;
      CurrentWeatherData currentConditions = null;
      Bundle dbLocationBundle = null;
      int resourceIcon = 0;

      AppWidgetManager widgetManager = AppWidgetManager.getInstance( context );

      // A missing extra yields null, which skips all drawing below.
      currentConditions =
         (CurrentWeatherData)intent.getSerializableExtra(
            "BELO_EXTRA_BUNDLE_CURRENT_CONDITIONS" );

      if ( currentConditions != null )
      {
         // Grab the view data for the current view
         viewData = currentConditions.getViewData();

         // Grab the selected location
         dbLocationBundle = intent.getBundleExtra(
            "BELO_EXTRA_BUNDLE_USER_LOCATION_ENTRY" );

         // City and state for the label come from this bundle, separate from the weather data
         // itself.
         DBLocationData dbLocation =
            com.zendatro.weathercastermini.feeds.DBLocationData.fromBundle( intent.getBundleExtra(
               "BELO_EXTRA_BUNDLE_DBLOCATION" ) );

         RemoteViews smallWidgetRemoteViews =
            new RemoteViews( context.getPackageName(), R.layout.widget_small );

         ComponentName smallWidget = new ComponentName( context, CurrentWidgetProvider.class );

         // Time specifics
         String currentTime = currentConditions.getAttribute( CurrentWeatherData.KEY_ELEM_REQUEST_TIME );
         String sunRiseTime = currentConditions.getSunrise();
         String sunSetTime = currentConditions.getSunset();
         int offSet = Integer.parseInt( dbLocation.getOffset() );
         boolean isDST = Boolean.parseBoolean( dbLocation.getDst() );
         // Only the NIGHT period selects the night icon variant; every other period uses the day
         // icon.
         TimeUtils.DayPeriod period =
            TimeUtils.getPeriodForTime( currentTime, sunRiseTime, sunSetTime );
         boolean isNight = ( period == TimeUtils.DayPeriod.NIGHT ) ? true : false;

         // The weather code arrives as a string. A non-numeric value makes Integer.parseInt throw,
         // which aborts the update before any view is pushed.
         resourceIcon = WeatherImageConstants.getResourceForWeatherCode(
            Integer.parseInt( currentConditions.getWxCode() ), isNight );

         // Update views
         // Small Widget
         smallWidgetRemoteViews.setViewVisibility( R.id.loading_spinner_frame, View.INVISIBLE );

         // The spinner is hidden and the content frame shown in the same RemoteViews, so both
         // changes reach the widget in one update.
         smallWidgetRemoteViews.setViewVisibility(
            R.id.weather_widget_4_1_content_frame, View.VISIBLE );

         smallWidgetRemoteViews.setImageViewResource(
            R.id.weather_widget_icon, resourceIcon );

         // The (int) casts truncate toward zero. A dew point of 54.9 shows as 54°, and -3.6 shows
         // as -3°.
         smallWidgetRemoteViews.setTextViewText( R.id.weather_widget_dew_point,
            String.valueOf( "Dew point: " + (int)viewData.mDewPointF + "\u00b0" ) );

         smallWidgetRemoteViews.setTextViewText( R.id.weather_widget_relative_humidity,
            "Humidity: " + String.valueOf( (int)viewData.mRelativeHumidity + "%" ) );

         // Produces text in the form "City, ST (zip) ", including the trailing space.
         smallWidgetRemoteViews.setTextViewText( R.id.weather_widget_location,
            dbLocation.getCity() + ", " +
            dbLocation.getState() + " (" +
            viewData.mZipCode + ") " );

         smallWidgetRemoteViews.setTextViewText(
            R.id.weather_widget_summary,
            viewData.mSummary );

         smallWidgetRemoteViews.setTextViewText( R.id.weather_widget_temperature,
            String.valueOf( (int)viewData.mCurrentTempF ) + "\u00b0" );

         // Shows the bearing text followed by the truncated speed, for example a bearing of NW
         // with 12.7 mph shows as "NW 12 mph".
         smallWidgetRemoteViews.setTextViewText( R.id.weather_widget_wind,
            viewData.mWindBearing + " " +
            String.valueOf( (int)viewData.mWindspeedMph ) + " mph" );

         if ( widgetManager != null )
         {
            // Updating by ComponentName replaces the views of every placed instance of this widget
            // at once.
            widgetManager.updateAppWidget( smallWidget, smallWidgetRemoteViews );
         }
      }
   }

   /**
    * The application context must be a BeloApplication for this cast to succeed. The service is
    * started with a fixed action string rather than with the widget ids.
    */
   @Override
   public void onUpdate( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
   {
      Debug.Log.d( TAG, "Widget onUpdate()" );

      BeloApplication applicationContext =
         (BeloApplication)context.getApplicationContext();

      Debug.Log.d( TAG, "Got Application Context!" );
      applicationContext.startService( new Intent( applicationContext, BeloIntentService.class )
         .setAction( "com.zendatro.weathercastermini.updateWidget" ) );

      Debug.Log.d( TAG, "waiting!" );
   }
}
