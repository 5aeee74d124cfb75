/*
 * Downloads a numbered series of avatar image files from a web server into a folder under the
 * avatars base path, with or without a progress dialog, and offers helpers that resize, list,
 * count and delete the stored files. downloadAvatar and downloadAvatarSilently record the target
 * folder, create it and a UI Handler, then start an AvatarDownloadThread. The thread fetches each
 * file by index through getFileFromUrl and saves it with writeFileToSdCard. It reports progress,
 * completion and cancellation as messages 0, 1 and 2 to that handler, which updates or closes the
 * dialog and calls the listener. A static flag is true while a thread's download loop runs.
 */
package com.obrelia.notifyavatar.free.plugins;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.obrelia.notifyavatar.free.access.AccessPreferences;
import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.notifyavatar.free.access.Properties;
import com.obrelia.notifyavatar.free.bean.AvatarPropertiesBean;
import com.obrelia.notifyavatar.free.listeners.DownloadFilesListener;
import com.obrelia.notifyavatar.free.listeners.InfoDialogListener;
import com.obrelia.notifyavatar.free.util.Converter;
import com.obrelia.notifyavatar.free.util.SingletonUtility;
import com.obrelia.notifyavatar.free.util.Utility;
import com.obrelia.notifyavatar.free.view.DialogView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadFilesPlugin {

	public static final String AVATARS_MANIFEST_SERVER_PATH = "http://downloads.example/android/avatars/";
	
	/**
	 * Paths are built by plain concatenation with no separator added, so any separator must
	 * already end this base path.
	 */
	private static final String avatarsBasePath 	= Properties.AVATARS_SDCARD_FILE_PATH;
	
	public static final String AVATAR_ICON_NAME	= "avatar_icon.png.avt";	
	
	private int totalFileCount = 0;
	/**
	 * Set by getFileFromUrl to the index being fetched and read by the handler when it shows
	 * progress; reset to 0 on failures.
	 */
	private int currentFileIndex = 0;
	
	private String logTag 			= null;
	
	private String avatarFolderPath;	
	protected DialogView progressDialog;
	protected DownloadFilesListener listener;
	
	AccessPreferences preferences;
	protected Handler uiHandler;
	
	private AvatarDownloadThread downloadThread;

	/**
	 * Static, so it is shared by every plugin instance and every download thread.
	 */
	private static boolean downloadInProgress = false;
	
	public DownloadFilesPlugin() {		
	}
	
	static String getAvatarsBasePath() {
		return avatarsBasePath;
	}	
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
	 * that has one. Each call replaces uiHandler, and a running thread reads the field at send
	 * time, so an earlier thread's messages reach the newest handler.
	 */
	private void createUiHandler() {
		try {

			uiHandler = new Handler() {				
				@Override
				public void handleMessage(Message msg) {
					log("handling dialog...");
					// currentFileIndex is read when the message is handled, not when it was sent,
					// so the bar shows the latest index.
					if (msg.what == 0) {
						log("updating dialog content");
						if (progressDialog != null)
							progressDialog.updateProgressDialog("Use WIFI for fast Download\n\nDownloading files...", currentFileIndex);
					} else if (msg.what == 1) {
						log("closing dialog");				
						if (progressDialog != null) {
							progressDialog.updateDialogMessage( "Use WIFI for fast Download\n\nDownloading files..." );
							progressDialog.closeDialog();
						}
						if (listener != null) {
							listener.downloadCompleted( null );
						}
						
					} else if (msg.what == 2) {
						log("download terminated!");
						if( listener != null ) {
							listener.downloadCancelled();
						}
					}
				}
			};
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
	}
	
	
	/**
	 * With isReplace true, the thread constructor empties the folder on this calling thread before
	 * the thread starts, so the download begins again at index 1.
	 */
	public void downloadAvatar( final Activity context, final AvatarPropertiesBean avatarBean, final DownloadFilesListener listener, boolean isReplace ) {

		if (context == null || avatarBean == null) {
			log("#downloadAvatar parameters can not be null!");
			return;
		}
		
		getsettingsPreferencesInstances(context);
		
		createUiHandler();
		
		
		this.listener = listener;
		
		log("on downloadAvatar");
		
		try {
			
			totalFileCount 		= avatarBean.getTotalFilesCount();
			avatarFolderPath	= getAvatarsBasePath() + avatarBean.getAvatarFolderName();
			
			createFolder(avatarFolderPath);
			
			progressDialog = new DialogView().showProgressDialog( context, "Info", "Use WIFI for fast Download\n\nDownloading files...", null, "Cancel", totalFileCount, new InfoDialogListener() {
				
				@Override
				public void onOk() {					
				}
				
				@Override
				public void onCancel() {
					// downloadThread is assigned only after the dialog is shown, so a Cancel
					// pressed before then finds null and does nothing.
					if( downloadThread != null ) {
						downloadThread.cancel();
					}								
				}
			});

			
			// Passes the application context rather than the activity to the background thread.
			downloadThread		= new AvatarDownloadThread( context.getApplicationContext(), avatarBean, isReplace ).startDownload();
			
		} catch (Error e) {
			e.printStackTrace();
			currentFileIndex = 0;
		} catch (Exception e) {
			e.printStackTrace();
			currentFileIndex = 0;
		} 
	}
	
	public void downloadAvatarSilently( final Context context, final AvatarPropertiesBean avatarBean, final DownloadFilesListener listener, boolean isReplace ) {
		
		if (context == null || avatarBean == null) {
			log("#downloadAvatarSilently parameters can not be null!");
			return;
		}
		
		getsettingsPreferencesInstances(context);
		
		createUiHandler();
		
		this.listener = listener;
		
		log("downloadAvatarSilently...");
		
		try {			
			
			totalFileCount 		= avatarBean.getTotalFilesCount();
			avatarFolderPath	= getAvatarsBasePath() + avatarBean.getAvatarFolderName();
			
			createFolder(avatarFolderPath);
			
			// cancel only sets a flag checked after a file is written. The old thread finishes its
			// current file, and its message 2 then goes to the handler and listener set by this
			// call.
			if( downloadThread != null ) {
				downloadThread.cancel();
			}

			downloadThread		= new AvatarDownloadThread( context, avatarBean, isReplace ).startDownload();
			
			
		} catch (Error e) {
			e.printStackTrace();
			currentFileIndex = 0;
		} catch (Exception e) {
			e.printStackTrace();
			currentFileIndex = 0;
		} 		
	}
	

	/**
	 * An inner class, so it shares the plugin's uiHandler, currentFileIndex and the static
	 * progress flag.
	 */
	class AvatarDownloadThread extends Thread {

		/**
		 * Written by cancel from the UI thread and read by run, hence volatile.
		 */
		private volatile boolean cancelRequested = false;
		
		private Context context;
		private String baseUrl;
		private String fileName;
		private String fileType;
		private String folderName;
		private int maxFileCount;
		
		public AvatarDownloadThread (Context context, AvatarPropertiesBean avatarBean, boolean isReplace) {
			this.context	= context;
			folderName 		= avatarBean.getAvatarFolderName();
			baseUrl			= AVATARS_MANIFEST_SERVER_PATH + folderName + "/";
			fileName 		= avatarBean.getAvatarFileName();
			fileType		= avatarBean.getFileType();
			maxFileCount 	= avatarBean.getTotalFilesCount();
			
			// Runs synchronously in the constructor, before start, so run's countSavedFiles sees
			// only what resetFolder kept.
			if( isReplace ) {
				log("reseting folder....");
				resetFolder( folderName );
			}
			
		}
		
		/**
		 * Returns this so the caller can start and store the thread in one expression.
		 */
		public AvatarDownloadThread startDownload() {
			
			this.start();
			
			return this;
		}
		
		public void cancel() {
			cancelRequested = true;
		}
		
		@Override
		public void run() {
			
			boolean normalEnd = false;			
			
			try {
				
				// With the icon and files 1 to 4 saved, this is 4, so file 4 is fetched again. An
				// empty or missing folder gives 0, raised to 1.
				int i = countSavedFiles( getAvatarsBasePath() + folderName );
				
				// resume at the last saved file, which a broken off write may have left cut short
				int loopStartCount = Math.max( i, 1 );
				
				log( "sequence: " + loopStartCount + ", maxFileCount: " + maxFileCount );
				
				downloadInProgress = true;
				
				for( i = loopStartCount; i <= maxFileCount ; i++ ){
					
					// Returns null when the server answers 404. writeFileToSdCard then writes
					// nothing and sets currentFileIndex to 0.
					InputStream fileStream = getFileFromUrl( baseUrl, i, fileName, fileType );
										
					String saveFileName 	= fileName + i + fileType + ".avt";				
									
					try {
						writeFileToSdCard( fileStream, folderName, saveFileName );
					} finally {
						if( fileStream != null ) {
							fileStream.close();
						}
					}
					
					// Sent before the null check, so the step that finds no file also triggers a
					// progress update.
					uiHandler.sendEmptyMessage(0);
					
					if( fileStream == null ) {
						log("No more files found to download!");
						uiHandler.sendEmptyMessage(1);
						normalEnd = true;
						break;
					} else if( cancelRequested ) {
						log("file download has been terminated");
						uiHandler.sendEmptyMessage(2);
						normalEnd = true;
						break;
					}
				}	
				
				// Only a loop that runs to the end leaves i at maxFileCount + 1. With maxFileCount
				// 10 and 11 files saved, the loop is skipped, i is 11 and this reports completion.
				// With 12 files saved, i is 12, nothing matches, and finally sends message 2.
				if( i-1 == maxFileCount ) {						
					log("Downloaded completely");
					uiHandler.sendEmptyMessage(1);
					normalEnd = true;
				}							
				
			}  catch (FileNotFoundException e) {
				e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
				
			} catch (Error e) {
				e.printStackTrace();
				
			} finally {		
				
				// Any exception or Error leaves normalEnd false, so the listener always hears
				// either completion or cancellation.
				if( !normalEnd ) {
					log("calling terminate for folder: " + folderName);
					uiHandler.sendEmptyMessage(2);	
				}
				
				// Because the flag is static, it goes false when any thread ends.
				downloadInProgress	= false;
			}
			
			// Thread.run does nothing here, since the thread was built without a Runnable.
			super.run();
		}
	}
	
	/**
	 * folderName is a full path here, not one relative to the base path. Files named
	 * avatar_<i>.png.avt are decoded, resized and written back in place. A file that cannot be
	 * decoded is deleted.
	 */
	public void resizeBitmapToSdCard(String folderName, int newWidth, int newHeight) {
		
		final String fileName	  = "avatar_";
		final String extension	  = ".png.avt";
		
		try {
			File folder = new File(folderName);
			
			if( !folder.isDirectory() ) {
				log("avatar path on sd card not found for resolving dependancy");
				return;
			}
			
			Converter converter = new Converter();
		
			int i = 1;
			// With 10 entries in the folder this is 9, and the loop then tries indexes 1 to 13.
			// Indexes with no file are skipped.
			int sdCardFileCount = folder.listFiles().length - 1;
			
			log("sdCardFileCount: " + sdCardFileCount);
			
			Bitmap bitmap = null; 
			
			for( ; i<( sdCardFileCount + 5/*tollerance*/ ); i++) {
				
				String filePath = folderName + "/" + fileName + i + extension;
				
				File file = new File( filePath );
				
				if( file.exists() ) {
					
					ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
					
					bitmap = BitmapFactory.decodeFile( filePath );
					
					if( bitmap == null ) {
						deleteFile(filePath);	
						continue;
					}
					
					Bitmap resizedBitmap = converter.convertBitmapSize( bitmap, newWidth, newHeight );					
					
					// PNG is lossless, so Android ignores the quality value 32.
					resizedBitmap.compress(Bitmap.CompressFormat.PNG, 32, pngBytes);					
					
					// overwrite the original file with the resized image
					FileOutputStream fileOutputStream = new FileOutputStream(file);
					
					fileOutputStream.write(pngBytes.toByteArray());	
					
					fileOutputStream.close();
					
					log("### resized image file: " + filePath);					
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {			
			er.printStackTrace();
		}
	}
	
	/**
	 * mkdirs also creates missing parents; its result is not checked.
	 */
	private void createFolder( String folderName ) {
		
		File folder = new File(folderName);
		
		if( !folder.isDirectory() ) {
						
			folder.mkdirs();
			
			log("path has been created");
		}
	}
	
	/**
	 * Deletes only the direct children; File.delete does not remove a subfolder that still has
	 * content. The icon test is a substring match on the whole path, so if the folder path itself
	 * contains avatar_icon, every file is kept.
	 */
	public void deleteDirectoryFiles(String filePath, boolean isRelativeToAvatarsPath, boolean includeAvatarIcon ) {
		
		if( isRelativeToAvatarsPath ) {
			filePath = getAvatarsBasePath() + filePath;
		}			
			
		log("deleteDirectoryFiles: " + filePath);
		
		File file = new File(filePath);
	
		if( file.exists() ){
				
			File[] files = file.listFiles();
			
			for( int i=0; i<files.length; i++) {
				
				if( !includeAvatarIcon && files[i].getPath().contains("avatar_icon") ) {
					log("ignoring avatar icon deletion");
				} else {
					log("deleting file: " + i);
					files[i].delete();
				}
			}
		} else {
				
			log("file Path does not exist!");			
		}
	}
	
	/**
	 * Takes a full path, not one relative to the base path.
	 */
	public void deleteFile(String filePath) {
		
		log("filePath: " + filePath);
		
		File file = new File(filePath);
	
		if( file.exists() ){
			log("File has been deleted");
			file.delete();
		} else {
				
			log("file Path does not exist!");			
		}
	}
	
	/**
	 * Empties the folder, icon included, then removes it. filePath is a full path.
	 */
	public void deleteDirectory(String filePath) {
		
		deleteDirectoryFiles( filePath, false, true );
		
		log("filePath: " + filePath);
		
		File file = new File(filePath);
	
		if( file.exists() ){
			log("File has been deleted");
			file.delete();
		} else {
				
			log("file Path does not exist!");			
		}
	}

	
	/**
	 * Keeps only an entry whose name equals AVATAR_ICON_NAME exactly, unlike the substring test in
	 * deleteDirectoryFiles.
	 */
	private void resetFolder( String folderName ) {
		
		try {						
			log("resetFolder: " + folderName);
			
			String folderPath = getAvatarsBasePath() + folderName;			
				
			File file = new File(folderPath);
		
			if( file.exists() ){
					
				File[] files = file.listFiles();
				
				for( int i=0; i<files.length; i++) {
					if( !( AVATAR_ICON_NAME.equals(files[i].getName()) ) ) {
						log("deleting file: " + i);
						files[i].delete();
					}
				}
			} else {
					
				log("file Path does not exist!");			
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns bare file names in listFiles order. A missing folder makes listFiles return null,
	 * which gives an empty list.
	 */
	public List<String> getListOfFilesInSDcard( String folderPath ) {
		
		log("getListOfFiles for path: " + folderPath);
		
		List<String> listFiles = new ArrayList<String>();
		
		try {						
				
			File file = new File(folderPath);
				
			File[] files = file.listFiles( new FileFilter() {
				
				// The replace turns ".avt" into "avt", so "avatar_1.png.avt" is accepted by its
				// last suffix.
				private final List<String>	allowedExtensions = Arrays.asList( "jpeg", "jpg", "png", "bmp", "gif", ".avt".replace(".", "") );
				
				@Override
				public boolean accept( File pathname ) {
					
					String path = pathname.getPath();
					
					// The match is case-sensitive, so "X.PNG" is rejected. A path with no dot
					// yields -1, and the whole path is compared.
					int position = path.lastIndexOf( "." );										
					
					String extension = path.substring( position + 1 );	
					
					return allowedExtensions.contains( extension );
				}
			});
			
			if( files != null && files.length > 0 ) {
				for( int i=0; i<files.length; i++) { 						
					listFiles.add(files[i].getName());
					log("fileName: " + files[i].getName());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		log("filesFound: " + listFiles.size());
		
		return listFiles;
	}
	
	/**
	 * Uses the same suffix filter as getListOfFilesInSDcard and returns 0 when the folder is
	 * missing or unreadable.
	 */
	public int getFilesCountInSDcard( String folderPath ) {
		
		log("getFilesCountInSDcard for path: " + folderPath);
		
		File[] files = null;
		
		try {						
				
			File file = new File(folderPath);
			
			files = file.listFiles( new FileFilter() {
				
				private final List<String>	allowedExtensions = Arrays.asList( "jpeg", "jpg", "png", "bmp", "gif", ".avt".replace(".", "") );
				
				@Override
				public boolean accept( File pathname ) {
					
					String path = pathname.getPath();
					
					int position = path.lastIndexOf( "." );										
					
					String extension = path.substring( position + 1 );	
					
					return allowedExtensions.contains( extension );
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		
		int filesCount = 0;
		
		if( files != null ) {
			filesCount = files.length;
		}
		
		
		log("filesCount: " + filesCount);
		
		return filesCount;
	}
	
	/**
	 * Builds baseUrl + fileName + padded index + fileType and returns the open response stream,
	 * which the caller must close; the connection is not disconnected on success. For other error
	 * codes, getInputStream throws an IOException.
	 */
	private InputStream getFileFromUrl( String baseUrl, int index, String fileName, String fileType ) throws IOException  {
					
		if (baseUrl != null && fileName != null && fileType != null) {
			
			currentFileIndex		= index;
			
			// server file names use a three digit, zero padded index
			String fileIndex 		= "";
			
			// Examples: 7 becomes "007", 42 becomes "042" and 123 stays "123". From 1000 up, the
			// index has four or more digits. The saved local name uses the unpadded index.
			if( index < 10 ) {
				fileIndex = "00" + index;
			} else if( index > 9 && index < 100 ) {
				fileIndex = "0" + index;
			} else {
				fileIndex = index + "";
			}	
			
			HttpURLConnection fileConnection = null;						
			
			StringBuffer serverPathBuffer 	= new StringBuffer();
			
			String fileServerPath = serverPathBuffer.append(baseUrl).append(fileName).append(fileIndex).append(fileType).toString();
			
			log("fileCompleteServerPath: " + fileServerPath);
										
			URL url = new URL(fileServerPath);
				
			fileConnection 			= (HttpURLConnection) url.openConnection();	
			fileConnection.setRequestMethod("GET");
			// A GET with no request body.
			fileConnection.setDoOutput(false);
			fileConnection.connect();
			
			// no file at this index: the end of the files
			if( fileConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND ) {
				fileConnection.disconnect();
				return null;
			}
			
			return fileConnection.getInputStream();
		}	
		
		log("#getFileFromUrl parameters can not be null!");
		
		return null;
	}

	/**
	 * Overwrites any existing file with the same name. The copy stops when read returns -1 at the
	 * end of the stream.
	 */
	private void writeFileToSdCard( InputStream fileStream, String folderName, String fileName ) throws IOException{
		
		if( fileStream != null && fileName != null ) {
			
			String filePath = getAvatarsBasePath() + folderName + "/" + fileName;
			
			log("writeToSDcard: " + filePath);
			
			FileOutputStream fos 			=	new FileOutputStream(new File(filePath));	
			
			try {
				byte[] buf = new byte[1024];
		        int len;
		        while( (len=fileStream.read(buf)) > 0 ) {
		        	
		        	fos.write(buf,0,len);
		        }
			} finally {
		        fos.close();
			}
	        return;
		}
		
		currentFileIndex = 0;
		log("#writeToSDcard parameters can not be null!");
	}
	
	/**
	 * Writes directly under the base path, creating the base folder first if needed.
	 */
	public void writeToSDcard(InputStream fileStream, String fileName) throws IOException{
		
		if( fileStream != null && fileName != null ) {
			
			String filePath = getAvatarsBasePath() + fileName;
			
			log("writeToSDcard proj dir: " + filePath);
			
			createFolder( getAvatarsBasePath() );
			
			FileOutputStream fos 			=	new FileOutputStream(new File(filePath));
			
			try {
				byte[] buf = new byte[1024];
		        int len;
		        while( (len=fileStream.read(buf)) > 0 ) {
		        	
		        	fos.write(buf,0,len);
		        }
			} finally {
		        fos.close();
			}
	        return;
		}
		
		currentFileIndex = 0;
		log("#writeToSDcard parameters can not be null!");
	}	
	
	/**
	 * The tag is set lazily on first use.
	 */
	private void log(String msg) {
		if( logTag == null ) {
			logTag = DownloadFilesPlugin.class.getName();
		}
		
		AppLogger.log( logTag, "download- " + msg);
	}
	
	public static boolean isDownloadInProgress() {
		return downloadInProgress;
	}
	
	/**
	 * Counts every entry in the folder, not only downloaded files, so any extra file moves the
	 * resume point. A missing folder counts as 0.
	 */
	private int countSavedFiles( String path ) {
		
		int savedFileCount = 0;
		
		try {
		
			File file = new File( path );
		
			if( file.exists() ){					
					
				// the avatar icon, kept by a replace, is no downloaded file
				savedFileCount = file.listFiles().length - ( new File( file, AVATAR_ICON_NAME ).exists() ? 1 : 0 );
				
				
			} else {
					
				log("file Path does not exist!");			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		log("savedFileCount: " + savedFileCount);
		
		return savedFileCount;
	}	

	/**
	 * Fetches the shared preferences object once and caches it on this instance.
	 */
	public AccessPreferences getsettingsPreferencesInstances( Context context ) {
		
		if( this.preferences == null ) {
			this.preferences = SingletonUtility.getsettingsPreferencesInstances(context);
		}

		return preferences;
	}

	public Utility getUtilityInstance() {

		return SingletonUtility.getUtilityInstance();
	}
}
