/*
 * Copies a single database file between the app's database directory, as the Context resolves it,
 * and a fixed folder on external storage, in either direction. backupDB and restoreDB have the
 * same shape: get the folder from getBackupDir, which creates it when absent, check that it is
 * writable, then copy the whole file with one FileChannel transfer. The Context and its package
 * name are the only state held, so the two methods can be called in any order. Failures are logged
 * and swallowed, so callers get no signal when nothing was copied.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.os.Environment;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.access.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

/**
 * Helper class to backup and restore files.
 */
public class BackupRestoreFilePlugin implements Constant
{
	/**
	 * Used to resolve the live database path in both copy directions.
	 */
	private Context context;
	private String packageName;
	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public BackupRestoreFilePlugin(final Context context) 
	{
		this.context = context;
		packageName = this.context.getPackageName();
	}
	
	/**
	 * Method to taking backup of database.
	 *
	 * @param dbName
	 */
	public void backupDB(final String dbName) 
	{
		FileChannel src = null;
		FileChannel dst = null;
		
	    try 
	    {
	        File backupDir = getBackupDir();
	        
	        // The same writability check guards both backup and restore; when it fails the method
	        // returns without doing anything.
	        if (backupDir.canWrite()) 
	        {
	            // The backup keeps the database's own name, e.g. dbName "notes.db" becomes
	            // notes.db inside the Android/data/com.obrelia.profile folder on external storage.
	            String backupDBPath = "" + dbName;
	            // Where the Context keeps the app's databases; the hand-built path is only right for
	            // the first user on a device.
	            File currentDB = context.getDatabasePath(dbName);
	            File backupDB = new File(backupDir, backupDBPath);
	
	            // With no database file there is nothing to back up, and an earlier backup of the
	            // same name is left untouched.
	            if (currentDB.exists()) 
	            {
	                src = new FileInputStream(currentDB).getChannel();
	                // Opening the output stream truncates any earlier backup of the same name, so
	                // the folder holds only the latest copy.
	                dst = new FileOutputStream(backupDB).getChannel();
	                // Copies the source into dst from position 0, up to the byte count given by
	                // src.size().
	                dst.transferFrom(src, 0, src.size());
	                // The finally block closes these again, which has no effect on a channel that
	                // is already closed; it is there for the exception path.
	                src.close();
	                dst.close();
	            }
	        }
	    } 
	    catch (Exception exception) 
	    {
	    	// Any failure, such as a missing or unreadable file, ends here and is not rethrown.
	    	log("backupDB() - ### Exception on exporting DB: " + exception.getMessage());
	    	exception.printStackTrace();
	    }
	    finally
	    {
	    	// Each channel is closed in its own try, so a failure closing one still lets the other
	    	// close.
	    	if(src != null)
	    	{
	    		try 
	    		{
	    			src.close();
				} 
	    		catch (Exception exception) 
				{
					log("backupDB() - ### Exception on closing source." + exception.getMessage());
				}
	    	}
	    	if(dst != null)
	    	{
	    		try 
	    		{
	    			dst.close();
				} 
	    		catch (Exception exception) 
				{
					log("backupDB() - ### Exception on closing destination: " + exception.getMessage());
				}
	    	}
	    }
	}
	
	/**
	 * Method to restore the database.
	 *
	 * @param dbName
	 */
	public void restoreDB(final String dbName)
	{
		FileChannel src = null;
		FileChannel dst = null;
		
		try 
	    {
	        File backupDir = getBackupDir();

	        if (backupDir.canWrite()) 
	        {
	            String backupDBPath = "" + dbName;
	            // Where the Context keeps the app's databases; the hand-built path is only right for
	            // the first user on a device.
	            File currentDB = context.getDatabasePath(dbName);
	            File backupDB = new File(backupDir, backupDBPath);

	            // A restore happens only when a backup exists; otherwise the live database is left
	            // as it is.
	            if (backupDB.exists()) 
	            {
	                // Opening the output stream empties the live database file before the copy
	                // begins.
	                dst = new FileOutputStream(currentDB).getChannel();
	                src = new FileInputStream(backupDB).getChannel();
	                dst.transferFrom(src, 0, src.size());
	                src.close();
	                dst.close();
	            }
	        }
	    } 
	    catch (Exception exception) 
	    {
	    	log("restoreDB() - ### Exception on exporting DB: " + exception.getMessage());
	    	exception.printStackTrace();
	    }
	    finally
	    {
	    	if(src != null)
	    	{
	    		try 
	    		{
	    			src.close();
				} 
	    		catch (Exception exception) 
				{
					log("restoreDB() - ### Exception on closing source." + exception.getMessage());
				}
	    	}
	    	if(dst != null)
	    	{
	    		try 
	    		{
	    			dst.close();
				} 
	    		catch (Exception exception) 
				{
					log("restoreDB() - ### Exception on closing destination: " + exception.getMessage());
				}
	    	}
	    }
	}

	/**
	 * Method to get backup file directory.
	 *
	 * @return
	 */
	private File getBackupDir()
	{
		// Root of the primary shared storage volume.
		File sd = Environment.getExternalStorageDirectory();
	    File exportDir = new File(sd, "/Android/data/com.obrelia.profile");
	    if (!exportDir.exists()) 
	    {
	        // The result of mkdirs is not checked; if the folder can't be made, canWrite in the
	        // callers returns false and no copy happens.
	        exportDir.mkdirs();
	    }
	    return exportDir;
	}
	
	/**
	 * All messages go to AppLogger under one tag, with a BRF prefix.
	 */
	private static final void log(final String logMessage)
	{
		AppLogger.log("BackupRestoreFile", "BRF - " + logMessage);
	}
}
