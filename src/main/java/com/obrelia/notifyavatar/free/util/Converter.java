/*
 * Converts numbers, drawable resources and content URIs into other forms. It rounds doubles,
 * decodes bitmaps at reduced or original size, scales bitmaps to exact dimensions, and splits an
 * hour.minute float into hour and minute. Failures are logged and become a null bitmap or a zero
 * result instead of being thrown. The only state is the log tag, filled on the first log call.
 */
package com.obrelia.notifyavatar.free.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.obrelia.notifyavatar.free.access.AppLogger;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * This class provides conversion related helper functions. 
 *
 */
public class Converter{

	private String logTag = null;
	
	public String convertDoubleToString(double value)
	{
		return String.valueOf(value);
	}
	
	
	public int convertDoubleToInt(double value)
	{
		// Rounds up before the cast, so 2.1 gives 3 and -2.9 gives -2. The cast clamps values
		// outside the int range to Integer.MAX_VALUE or MIN_VALUE.
		return (int)Math.ceil(value);
	}
	
	public Bitmap convertToBitmap(Context context, int drawableRes) 
	{ 
		Bitmap bitmap = null;
		
		if(context != null )
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 2 decodes at half width and half height, so a 400x300 drawable
			// gives a 200x150 bitmap with a quarter of the pixels.
			options.inSampleSize = 2;
			options.inDither = false;
			options.inPurgeable = true;
			
			// decodeResource returns null when the resource cannot be decoded, and that null goes
			// back to the caller.
			bitmap = BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
			logMessage("converted from drawable to bitmap");
		}
	
		return bitmap; 
	}

	public Bitmap convertToBitmap(Context context, Uri imageUri)
	{
		Bitmap bitmap = null;
		
		if(context == null || imageUri == null || imageUri.getPath().length() <= 0)
		{
			logMessage("# context or imageUri is empty!");
			return null;
		}
		
		try{
			
			// Decodes the full image at its original size through the content resolver. On any
			// caught failure, bitmap stays null.
			bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
		}catch(FileNotFoundException e){
			
			logMessage("# FileNotFoundException while converting Uri into bitmap: "+e);
			e.printStackTrace();
		}
		catch(IOException e){
			
			logMessage("# IOException while converting Uri into bitmap: "+e);
			e.printStackTrace();
		}
		catch(Exception e){
			
			logMessage("# Exception occured on converting uri to bitmap: "+e);
		}
	
		logMessage("bitmap creation completed from Uri");
		
		return bitmap; 
	}

	
	public int getHourFromTimeFormat(float time)
	{
		logMessage("getHourFromTimeFormat for time: "+time);
		
		int hour = 0;
		
		try
		{
			// String.valueOf gives text such as "7.5", so the part before the dot is the hour:
			// 7.5f gives 7, and -3.25f gives -3.
			String []parts  = String.valueOf(time).split("\\.");
			hour = Integer.parseInt(parts[0]);
		}catch(Exception e)
		{
			logMessage("# Exception occurs on getting hours from time: "+e);
		}
		
		logMessage("return Hour: "+hour);
		
		return hour;
	}
	
	public int getMinuteFromTimeFormat(float time)
	{
		logMessage("getMinuteFromTimeFormat for time: "+time);
		
		int minute = 0;
		
		try
		{
			// The text drops a trailing zero (7.30f gives "7.3"), so the minute is read as two digits.
			String []parts  = String.valueOf(time).split("\\.");
			// Appending "0" and keeping two characters turns "3" into 30 and keeps "45" as 45, so
			// 7.45f gives 45. Any fraction digits past the second are dropped. An exception leaves
			// the minute at 0.
			minute = Integer.parseInt((parts[1] + "0").substring(0, 2));
		}catch(Exception e)
		{
			logMessage("# Exception occurs on getting minute from time: "+e);
		}
		
		logMessage("return Minute: "+minute);
		
		return minute;
	}

	
	public Bitmap convertBitmapSize(Bitmap bitmap, int newWidth, int newHeight) 
	{
		if(bitmap == null)
		{
			logMessage("# Bitmap object can not be null!");
			return bitmap;
		}
		
		Bitmap scaledBmp = null;
		
		    try
		    {
				    int width = bitmap.getWidth();
				    
				    int height = bitmap.getHeight();
				    
				    Matrix matrix = new Matrix();
				    // Each factor is the new size divided by the old size, as a float. A 200x100
				    // bitmap asked for 50x50 gets factors 0.25 and 0.5, so it is stretched to the
				    // target without keeping its aspect ratio. Filtering is off.
				    matrix.postScale((float)newWidth / width,(float) newHeight/height);
				    scaledBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
				    
				    logMessage("bitmap resized to: "+newWidth +" x "+newHeight);
		    }
		    catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
		    catch(Error err)
		    {
		    	err.printStackTrace();
		    }
		    
		   // Null when scaling threw. Error is caught too, so running out of memory while
		   // allocating also returns null.
		   return scaledBmp;
	}

	/**
	 * Log the given message
	 * @param message
	 */
	private void logMessage(String message)
	{
		// The tag is computed on first use and reused afterwards.
		if(logTag == null)
			logTag = Converter.class.getName();
		
		AppLogger.log(logTag, message);
	}
	
}
