/*
 * Computes horizontal and vertical scale factors for the current screen against a 480-wide,
 * 800-tall reference, saves them as strings under RATIOX and RATIOY in the default shared
 * preferences, and returns them through static getters. The Activity constructor must run first:
 * it fills the static activity, display and size fields, and the getters read preferences through
 * that activity. Each getter returns 1 when its key is absent or does not parse.
 */
package com.syrirex.ui;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.Display;

public class ScreenScale
{	
	private static Activity activity;
	private static int screenHeight;
	private static int screenWidth;
	
	private static double ratioX;
	private static double ratioY;
	private static Display display;
  public ScreenScale()
  {
	  
  }
  @SuppressWarnings("deprecation")
  public ScreenScale(Activity activity)
  {
	  // All fields are static, so each new instance replaces the values every caller sees.
	  this.activity = activity;
	  display = this.activity.getWindowManager().getDefaultDisplay();
	  screenHeight = getDisplay().getHeight();
	  screenWidth = getDisplay().getWidth();
	  this.ratioX = computeWidthRatio(screenWidth);
	  this.ratioY = computeHeightRatio(screenHeight);
	  PreferenceManager.getDefaultSharedPreferences(activity)
	  .edit().putString("RATIOX", (ratioX+"")).commit();
	  PreferenceManager.getDefaultSharedPreferences(activity)
	  .edit().putString("RATIOY", (ratioY+"")).commit();
  }
  public static double getRatioX()
  {
	  String ratx = PreferenceManager.getDefaultSharedPreferences(activity).
			  getString("RATIOX", 1+"");
		double rtx = 1;
		try{
		rtx = Double.parseDouble(ratx);
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return rtx;
  }
  private  static double computeWidthRatio(int display_width)
  {
     double ratio;
	  // Widths other than 240 scale by width/480: 320 gives about 0.667 and 720 gives 1.5. A width
	  // of 240 gets a fixed 0.5.
	  if(display_width  == 320 )
	  {
		  ratio = screenWidth*1.0/480;
	  }
	  else if(display_width  == 240)
	  {
		  ratio = 0.5;
	  }
	  else if(display_width == 320)
	  {
		  ratio = 0.7;
	  }
	  else
	  {
		  ratio = screenWidth*1.0/480;
	  }
	  
	  System.out.println("screen_height************"+display_width+" "+ratio);
	  return ratio;
  }
  public static double getRatioY()
  {
	  String raty = PreferenceManager.getDefaultSharedPreferences(activity).
			  getString("RATIOY", 1+"");
		double rty = 1;
		try{
		rty = Double.parseDouble(raty);
		}catch(NumberFormatException e)
		{
			e.printStackTrace();
		}
		return rty;
  }
  private  static double computeHeightRatio(int disp_height)
  {
	  double ratio;
	  // Heights 480 and 320 get fixed values of 0.7 and 0.5. Other heights scale by height/800:
	  // 800 gives 1.0 and 1280 gives 1.6.
	  if(disp_height  == 800 )
	  {
		  ratio = screenHeight*1.0/800;
	  }
	  else if(disp_height  == 480)
	  {
		  ratio = 0.7;
	  }
	  else if(disp_height == 320)
	  {
		  ratio = 0.5;
	  }
	  else
	  {
		  ratio = screenHeight*1.0/800;
	  }
	  
	  System.out.println("screen_height************"+disp_height+" "+ratio);
	  return ratio;
  }
  public static Display getDisplay() {
		return display;
	}
}
