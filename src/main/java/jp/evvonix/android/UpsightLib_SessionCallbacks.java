/*
 * Copies the locally saved player statistics into Upsight user attributes each time a session
 * starts. It owns a private UpsightLib_Android and calls only its SharedPreferences getters, so
 * that instance never needs init. Each attribute is read from the "pref" file under the same key
 * it is sent as. Long play times are narrowed to int through checkLongToInt before being put. The
 * other callbacks have empty bodies.
 */
package jp.evvonix.android;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.provider.UpsightSessionContext;
import com.upsight.android.analytics.provider.UpsightUserAttributes;
import com.upsight.android.analytics.session.UpsightSessionCallbacks;
import com.upsight.android.analytics.session.UpsightSessionInfo;

public class UpsightLib_SessionCallbacks implements UpsightSessionCallbacks
{
  /**
   * Never initialised with init; only its attribute getters, which read the "pref" file, are
   * called.
   */
  private UpsightLib_Android m_UpsightLib;

  /**
   * One helper per callbacks object; each getter call opens "pref" through the context passed to
   * it.
   */
  public UpsightLib_SessionCallbacks(){
	  m_UpsightLib = new UpsightLib_Android();
  }

  /**
   * Empty: nothing is done when Upsight reports the context as started; attributes are pushed only
   * from onStart.
   */
  @Override
  public void onStarted(UpsightContext upsight){}
  
  /**
   * Whatever setUserAttribute* last stored under each key is what Upsight receives, and a key
   * never stored sends that getter's default. Each key must be read with the type it was written
   * with, because SharedPreferences getters throw ClassCastException when the stored value has
   * another type.
   */
  @Override
  public void onStart(UpsightSessionContext upsight, UpsightSessionInfo previousSessionInfo){
	  // Int count, stored with setUserAttributeInt; sends 0 when unset.
	  UpsightUserAttributes.put(upsight,"free_match_play_count"  ,m_UpsightLib.getUserAttributeInt(upsight.getApplicationContext(), "free_match_play_count"));
	  
	  // Latitude and longitude are stored as floats, so they keep only float precision; an unset
	  // pair is sent as 0.0, 0.0.
	  UpsightUserAttributes.put(upsight,"location_latitude"      ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "location_latitude"));
	  UpsightUserAttributes.put(upsight,"location_longitude"     ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "location_longitude"));
	  
	  
	  // Play times are saved as longs and clamped: a saved 3,000,000,000 reaches Upsight as
	  // 2,147,483,647, while 125,000 passes through unchanged.
	  UpsightUserAttributes.put(upsight,"play_time_acade"             ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_acade")));
	  UpsightUserAttributes.put(upsight,"play_time_challenge"         ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_challenge")));
	  UpsightUserAttributes.put(upsight,"play_time_endress"           ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_endress")));
	  UpsightUserAttributes.put(upsight,"play_time_free_match"        ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_free_match")));
	  
	  // Per-mode values are floats read directly, with 0.0 sent when a key is missing.
	  UpsightUserAttributes.put(upsight,"play_time_per_acade"         ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_acade"));
	  UpsightUserAttributes.put(upsight,"play_time_per_challenge"     ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_challenge"));
	  UpsightUserAttributes.put(upsight,"play_time_per_endress"       ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_endress"));
	  UpsightUserAttributes.put(upsight,"play_time_per_free_match"    ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_free_match"));
	  UpsightUserAttributes.put(upsight,"play_time_per_rank_match"    ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_rank_match"));
	  UpsightUserAttributes.put(upsight,"play_time_per_training"      ,m_UpsightLib.getUserAttributeFloat(upsight.getApplicationContext(), "play_time_per_training"));
	  
	  // Same long-to-int clamping as the play_time block above.
	  UpsightUserAttributes.put(upsight,"play_time_rank_match"        ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_rank_match")));
	  UpsightUserAttributes.put(upsight,"play_time_training"          ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "play_time_training")));
	  
	  // The only string attribute with an empty default; the win rate and location strings below
	  // default to "0".
	  UpsightUserAttributes.put(upsight,"player_level_str"       ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "player_level_str", ""));
	  
	  // The key includes its trailing underscore, so the writer must use the identical name or
	  // this always reads the default 0.
	  UpsightUserAttributes.put(upsight,"session_switch_time_"   ,checkLongToInt(m_UpsightLib.getUserAttributeLong(upsight.getApplicationContext(), "session_switch_time_")));
	  
	  // total_win_rate is kept as a string rather than a number, so Upsight receives exactly the
	  // text that was saved.
	  UpsightUserAttributes.put(upsight,"total_play_count"       ,m_UpsightLib.getUserAttributeInt(upsight.getApplicationContext(), "total_play_count"));
	  UpsightUserAttributes.put(upsight,"total_win_rate"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "total_win_rate", "0"));
	  UpsightUserAttributes.put(upsight,"user_location"           ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "user_location", "0"));
	  
	  // One string attribute per win_rate_ key, each defaulting to "0"; a new key needs both a
	  // writer storing it and a line here before it reaches Upsight.
	  UpsightUserAttributes.put(upsight,"win_rate_abel"          ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_abel", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_akuma"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_akuma", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_balrog"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_balrog", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_bison"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_bison", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_blanka"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_blanka", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_cammy"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_cammy", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_chunli"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_chunli", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_cody"          ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_cody", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_deejay"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_deejay", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_dhalsim"       ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_dhalsim", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_dudley"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_dudley", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_elena"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_elena", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_evilryu"       ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_evilryu", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_feilong"       ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_feilong", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_gouken"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_gouken", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_guile"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_guile", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_guy"           ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_guy", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_honda"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_honda", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_ibuki"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_ibuki", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_juri"          ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_juri", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_ken"           ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_ken", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_makoto"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_makoto", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_poison"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_poison", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_rose"          ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_rose", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_ryu"           ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_ryu", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_sagat"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_sagat", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_sakura"        ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_sakura", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_vega"          ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_vega", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_viper"         ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_viper", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_yun"           ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_yun", "0"));
	  UpsightUserAttributes.put(upsight,"win_rate_zangief"       ,m_UpsightLib.getUserAttributeString(upsight.getApplicationContext(), "win_rate_zangief", "0"));
	  
	  // Read as int, so it must have been saved with setUserAttributeInt.
	  UpsightUserAttributes.put(upsight, "market_id"       ,m_UpsightLib.getUserAttributeInt(upsight.getApplicationContext(), "market_id"));
  }
  
  /**
   * This class does not re-send attributes on resume; it sends them only in onStart.
   */
  @Override
  public void onResume(UpsightSessionContext upsight, UpsightSessionInfo previousSessionInfo){}
  
  @Override
  public void onResumed(UpsightContext upsight){}
  
  
  //  intよりも値が大きい場合はMAX値を返す。
  public int checkLongToInt(long value){
	  
      // For example, 2,147,483,648 is greater than Integer.MAX_VALUE, so it becomes 2,147,483,647;
      // exactly 2,147,483,647 is left as it is.
      if(value > Integer.MAX_VALUE){
    	  value = Integer.MAX_VALUE;
      }
      // Values already in int range keep their value through the cast; for example, 0 from an
      // unset key stays 0.
      return (int)value;
  }
}
