/*
 * Walks a folder tree for .mp3 files and groups their full paths by the last segment of the parent
 * folder's path; it also lists likely storage roots. getMp3FilesList gives scanDirectory a
 * callback that collects paths into a sorted set per folder name. It then reorders the groups so
 * folders with more files come first. When asked, scanDirectory recurses into subfolders whose
 * names are not in excludedDirs, and it swallows any exception or error. getStoragePath climbs
 * four levels up from each app-specific external files directory to reach each volume's root.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.google.gson.internal.LinkedTreeMap;
import com.obrelia.common.util.access.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Helper class to search files.
 *
 */
public class FileSearchPlugin implements Constant 
{
	/**
	 * isSearchable compares folder names with these exactly and case-sensitively; a match stops
	 * descent into that folder at any depth.
	 */
	private static final List<String> excludedDirs = new ArrayList<>(Arrays.asList("data", "tmp", "ringtone", "Ringtones", "Ringtone", ".Trash", "Sent", "sent"));

	public Map<String, Set<String>> getMp3FilesList(final File startFolder, final boolean scanSubFolder)
	{
		// Folders that share a last path segment, such as two folders named Music, fall into one
		// group.
		final Map<String, Set<String>> unOrderedMap = new LinkedTreeMap<>();
		Map<String, Set<String>> orderedMap = new LinkedTreeMap<>();
				
		scanDirectory(startFolder, ".mp3", scanSubFolder, new FileFoundListener() 
		{
			@Override
			public void onFileFound(final String dirPath, final String filePath) 
			{
				Set<String> filesList = unOrderedMap.get(dirPath);
				if(filesList != null)
				{
					filesList.add(filePath);
					unOrderedMap.put(dirPath, filesList);
				}
				else
				{
					// A TreeSet keeps the paths sorted and drops duplicates.
					Set<String> newFilesList = new TreeSet<>();
					newFilesList.add(filePath);
					unOrderedMap.put(dirPath, newFilesList);
				}
			}
		});

		// Create a list from the entries of the map
        List<Map.Entry<String, Set<String>> > list = new ArrayList<Map.Entry<String, Set<String>>>(unOrderedMap.entrySet());
 
        // Sort the list, directories with the most files first
        Collections.sort(list, new Comparator()
		{
        	@Override
        	public int compare(final Object o1, final Object o2)
        	{
        		return compareBySize((Map.Entry<String, Set<String>>)o1, (Map.Entry<String, Set<String>>)o2);
        	}
        	
        	public int compareBySize(final Map.Entry<String, Set<String>> one, final Map.Entry<String, Set<String>> two) 
            {
                // Sorts in descending order of count: a folder with 5 files against one with 2
                // gives 2 - 5 = -3, so the larger comes first. Collections.sort is stable, so
                // equal counts keep their earlier order.
                return two.getValue().size() - one.getValue().size();
        	}
        });
 
        // put data from sorted list to the ordered map
        for (Map.Entry<String, Set<String>> entry : list)
        {
            // LinkedTreeMap iterates in insertion order, so the returned map keeps the sorted
            // order.
            orderedMap.put(entry.getKey(), entry.getValue());
        }

        return orderedMap;
	}

	/**
	 * Method to scan the given directory.
	 * 
	 * @param directory
	 * @param fileExt
	 * @param scanSubFolder
	 * @param fileFoundListener
	 */
	private void scanDirectory(final File directory, final String fileExt, final boolean scanSubFolder, final FileFoundListener fileFoundListener) 
	{		
		try 
		{		
		    String directoryPath = directory.getAbsolutePath();
		    // listFiles gives null for a path that is unreadable or not a directory, which ends
		    // this branch.
		    File[] fileList = directory.listFiles();
		    if(fileList == null)
		    {
		    	return;
		    }
		    
		    for(File file : fileList)
		    {
		    	if(file.getAbsolutePath().contains("Music"));
		    	
		        if(file.isDirectory()) 
		        {
		        	if(scanSubFolder && isSearchable(file))
		        	{
		        		// Recursion is depth-first, so each subfolder is fully scanned before the
		        		// next entry in this one.
		        		scanDirectory(file, fileExt, scanSubFolder, fileFoundListener);
		        	}
		        } 
		        else 
		        {
		            // The name is lowercased before matching, so .MP3 also counts.
		            if(file.getName().toLowerCase().endsWith(fileExt) && fileFoundListener != null)
		            {
		            	String dirName = null;
		            	// A path without a slash, or of 5 characters or fewer, reports a null
		            	// folder name; otherwise, e.g., /sdcard/Music gives Music.
		            	if(directoryPath.contains("/") && directoryPath.length() > 5)
		            	{
		            		dirName = directoryPath.substring(directoryPath.lastIndexOf("/") + 1, directoryPath.length());
		            	}
		                fileFoundListener.onFileFound(dirName, file.getAbsolutePath());
		            }
		        }
		    }
		}
		catch(Exception | Error e)
		{}
	}
	
	private boolean isSearchable(final File file)
	{
		for(String dir : excludedDirs)
		{
			if(file.getName().equals(dir))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public List<File> getStoragePath(final Context context)
	{
		ArrayList<File> storagePaths = new ArrayList<File>();
	    File[] externalFilesDirs = null;
	    
		try
		{
			// One entry per storage volume; an entry may be null when that volume is not
			// available.
			externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
			for(File internalFilesDir : externalFilesDirs)
			{
				if(internalFilesDir != null)
				{
					// Four parents up from e.g. /storage/emulated/0/Android/data/<package>/files
					// gives /storage/emulated/0.
					storagePaths.add(internalFilesDir.getParentFile().getParentFile().getParentFile().getParentFile());
				}
			}
		}
		catch(Exception e)
		{}
	    
		// Falls back to the primary external storage root when the lookup failed or gave nothing.
		if(storagePaths.size() == 0)
		{
			storagePaths.add(Environment.getExternalStorageDirectory());
		}
		
	    return storagePaths;
	}
	
	/**
	 * Interface for file searching.
	 */
	interface FileFoundListener 
	{
	    /**
	     * Receives the folder name, which may be null, and the file's absolute path.
	     */
	    void onFileFound(final String directoryName, final String filePathName);
	}
}
