/*
 * Wraps the Upsight SDK for the app. init must run first, because it creates the UpsightContext
 * that every event method records into. A milestone event also creates a billboard for that
 * milestone, using the handler that resumeBillboard stored. Only one billboard is held at a time,
 * so a new milestone or pauseBillboard destroys the previous one. The user attribute methods do
 * not use Upsight at all: they read and write typed values in the private SharedPreferences file
 * "pref" through the given Context, so they work without init.
 */
package jp.evvonix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.upsight.android.Upsight;
import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.event.UpsightCustomEvent;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;
import com.upsight.android.logger.UpsightLogger;
import com.upsight.android.marketing.UpsightBillboard;
import com.upsight.android.marketing.UpsightBillboardHandlers;

import java.util.EnumSet;

public class UpsightLib_Android 
{
  /**
   * Set only by init and null before it; every event method passes it to record.
   */
  private UpsightContext mUpsight;
  /**
   * Default billboard handler for the last Activity given to resumeBillboard; null until that
   * runs.
   */
  private UpsightBillboard.Handler handler;
  /**
   * The single live billboard, or null before any milestone and after pauseBillboard.
   */
  private UpsightBillboard billboard;

  public void init(Context context, boolean isDebug)
  {
	  mUpsight = Upsight.createContext(context);
	  
	  billboard=null;

      // With isDebug, every UpsightLogger level is enabled for the "Upsight" tag; otherwise the
      // log level is left as it was.
      if (isDebug) {
	      mUpsight.getLogger().setLogLevel(
	        "Upsight", EnumSet.allOf(UpsightLogger.Level.class) );
      }
  }
  
  public void sendMilestoneEvent(String event)
  {
	  // Record a milestone that may prompt a billboard to be shown.
	  UpsightMilestoneEvent.createBuilder(event).record(mUpsight);
      
      // Destroys the billboard from the previous milestone before replacing it, so at most one is
      // ever held; the new one uses whatever handler resumeBillboard stored last.
      if( billboard != null ) {
          billboard.destroy();
          billboard = null;
      }
	  
      // Create a billboard for this scope using the current handler.
	  billboard = UpsightBillboard.create(mUpsight, event, handler);
  }
  
  /**
   * Billboards created after this call use the new handler; pauseBillboard leaves the handler in
   * place.
   */
  public void resumeBillboard(Activity mainActivity)
  {
      handler = UpsightBillboardHandlers.forDefault(mainActivity);
  }
  
  /**
   * Nulls the field after destroying, so a second call in a row does nothing.
   */
  public void pauseBillboard()
  {
      if( billboard != null ) {
          billboard.destroy();
          billboard = null;
      }
  }
  
  /**
   * Records an event carrying only its name, with no key/value data.
   */
  public void setCustomEvent(String groupKey)
  {
	  UpsightCustomEvent.createBuilder(groupKey).record(mUpsight);
  }
  
  /**
   * Each typed variant records one separate custom event named groupKey with a single key/value
   * pair; two calls make two events rather than one event with two keys.
   */
  public void setCustomEventInt(String groupKey,String key,int data)
  {
	  UpsightCustomEvent.createBuilder(groupKey).put(key,data).record(mUpsight);
  }
  public void setCustomEventLong(String groupKey,String key,long data)
  {
	  UpsightCustomEvent.createBuilder(groupKey).put(key,data).record(mUpsight);
  }
  public void setCustomEventFloat(String groupKey,String key,float data)
  {
	  UpsightCustomEvent.createBuilder(groupKey).put(key,data).record(mUpsight);
  }
  public void setCustomEventString(String groupKey,String key,String data)
  {
	  UpsightCustomEvent.createBuilder(groupKey).put(key,data).record(mUpsight);
  }
  public void setCustomEventBool(String groupKey,String key,boolean data)
  {
	  UpsightCustomEvent.createBuilder(groupKey).put(key,data).record(mUpsight);
  }
  
  /**
   * commit saves before returning, so a getter called right after sees the new value.
   */
  public void setUserAttributeInt(Context context,String key, int value)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  SharedPreferences.Editor e = pref.edit();
	  e.putInt(key, value);
	  e.commit();
  }
  /**
   * A missing key reads as 0; the long, float and boolean getters likewise fall back to 0, 0.0f
   * and false.
   */
  public int getUserAttributeInt(Context context,String key)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  return pref.getInt(key, 0);
  }
  public void setUserAttributeLong(Context context,String key, long value)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  SharedPreferences.Editor e = pref.edit();
	  e.putLong(key, value);
	  e.commit();
  }
  public long getUserAttributeLong(Context context,String key)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  return pref.getLong(key, 0);
  }
  public void setUserAttributeFloat(Context context,String key, float value)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  SharedPreferences.Editor e = pref.edit();
	  e.putFloat(key, value);
	  e.commit();
  }
  public float getUserAttributeFloat(Context context,String key)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  return pref.getFloat(key, 0.0f);
  }
  public void setUserAttributeString(Context context,String key, String value)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  SharedPreferences.Editor e = pref.edit();
	  e.putString(key, value);
	  e.commit();
  }
  /**
   * Unlike the other getters, the caller chooses the fallback returned for a missing key.
   */
  public String getUserAttributeString(Context context,String key, String defStr)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  return pref.getString(key, defStr);
  }
  public void setUserAttributeBool(Context context,String key, boolean value)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  SharedPreferences.Editor e = pref.edit();
	  e.putBoolean(key, value);
	  e.commit();
  }
  public boolean getUserAttributeBool(Context context,String key)
  {
	  SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
	  return pref.getBoolean(key, false);
  }
}
