/*
 * Writes every user table of an SQLite database into one XML file on external storage, and
 * rebuilds rows from that file as INSERT statements. exportDB2XML lists the tables from
 * sqlite_master, skipping internal ones, and backupTable reads each one's rows into the nested
 * XmlBuilder. The builder collects database, table, row and col elements in memory until
 * writeXmlFile writes them over the backup file. importXML2DB walks that file with a pull parser,
 * builds one insert per row element, then runs them all and reports progress to the listener. Both
 * directions reach the same file through getBackupFile and keep the database in a shared field.
 */
package com.obrelia.common.util.plugin;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.obrelia.notifyavatar.free.access.AppLogger;
import com.obrelia.common.util.SingletonCommonUtil;
import com.obrelia.common.util.access.Constant;
import com.obrelia.common.util.listener.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Backup and Restore whole database.
 *
 */
public class DBBackupRestorePlugin implements Constant
{
	private Context context;
	
	/** Stores the current XML tag. */
	private String currentTag;
	/** Stores the current table name. */
	private String tableName;
	/** Database being exported or restored. */
	private SQLiteDatabase database;
	private boolean cancelled;
	private boolean running;
	private boolean initialized;
	/** Instance of XML Builder object. */
	private XmlBuilder xmlBuilder;
	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	public DBBackupRestorePlugin(final Context context)
	{
		initialized = false;
		cancelled = false;
		running = false;
		currentTag = null;
		this.context = context;
	}
	
	/**
	 * Method to get backup file last modifed date/time.
	 *
	 * @return
	 */
	public String getBackupLastModifiedDate()
	{
		// Returns null when there is no SD card, or when the file is 100 bytes or smaller, which
		// counts as no usable backup.
		if(!SingletonCommonUtil.isSDCardConnected())
		{
			return null;
		}
		
		String date = null;
		// getBackupFile creates an empty file when none exists, so a missing backup reads as
		// length 0 and gives null.
		if(getBackupFile().length() > 100)
		{
			Date lastModDate = new Date(getBackupFile().lastModified());
			// Formats in the device's default time zone as day/month/year with a 24-hour clock.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			date = simpleDateFormat.format(lastModDate);
		}
		return date;
	}
	
	/**
	 * Method to get the backup location.
	 * 
	 * @return
	 */
	private File getBackupFile()
	{
		File sd = Environment.getExternalStorageDirectory();
	    File exportDir = new File(sd, "/Android/data/com.obrelia.profile/");
	    if (!exportDir.exists()) 
	    {
	        exportDir.mkdirs();
	    }
		// createNewFile makes an empty file only when none exists and leaves an existing backup
		// alone.
		File file = new File(exportDir, "dbbackup.xml");
		try 
		{
			file.createNewFile();
		} 
		catch (IOException exception) 
		{
			exception.printStackTrace();
		}
		return file;
	}
	
	/**
	 * Method to import the exported db data
	 * and write into database by generating queries.
	 */
	public void importXML2DB(final SQLiteDatabase database, final ProgressListener listener)
	{
		// With no external storage the listener gets onError and the method returns before the
		// try, so onComplete is not called on this path.
		if(!SingletonCommonUtil.isSDCardConnected())
		{
			if(listener != null)
			{
				listener.onError("SD Card not connected.");
			}
			return;
		}
		
		this.database = database;
		
		List<String> executeQueries = new ArrayList<String>();
		FileInputStream inputStream = null;
		StringBuilder colBuilder = new StringBuilder();
		StringBuilder valueBuilder = new StringBuilder();
		// Length of valueBuilder when the current col element opened; if it is unchanged at that
		// col's end tag, no text arrived for it.
		int colValueStart = 0;
		
		try
		{
			XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            
            inputStream = new FileInputStream(getBackupFile());
            // A null encoding lets the parser take it from the XML declaration.
            xmlPullParser.setInput(inputStream, null);
            int eventId = xmlPullParser.getEventType();
            while(eventId != XmlPullParser.END_DOCUMENT)
    		{
    			if(eventId == XmlPullParser.START_TAG)
    			{
    				currentTag = xmlPullParser.getName();
    				if("table".equals(currentTag))
    				{
    					// The table name applies to every following row until the next table
    					// element.
    					tableName = xmlPullParser.getAttributeValue(null, "name");
    				}
    				else if("row".equals(currentTag))
    				{
    					// Example: a row in table notes starts colBuilder as insert into "notes" (
    					// and valueBuilder as  values(.
    					colBuilder.append("insert into ");
    					colBuilder.append(quoteIdentifier(tableName));
    					colBuilder.append(" (");
    					valueBuilder.append(" values(");
    				}
    				else if("col".equals(currentTag))
    				{
    					// Each quoted column name is followed by ", "; the trailing separator is
    					// cut off when the row ends.
    					colBuilder.append(quoteIdentifier(xmlPullParser.getAttributeValue(null, "name")));
    					colBuilder.append(", ");
    					colValueStart = valueBuilder.length();
    				}
    			}
    			else if(eventId == XmlPullParser.END_TAG)
    			{
    				currentTag = xmlPullParser.getName();
    				if("table".equals(currentTag))
    				{
    				}
    				else if("row".equals(currentTag))
    				{
    					String tmpStr = colBuilder.toString();
    					// Cuts at the last comma and closes the list, so insert into "notes"
    					// ("id", "title",  becomes insert into "notes" ("id", "title"). A row with
    					// no col elements has no comma, so substring(0, -1) throws and the whole
    					// restore ends in the catch before any query runs.
    					tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf(","));
    					tmpStr = tmpStr + ")";
    					colBuilder = new StringBuilder();
    					colBuilder.append(tmpStr);
    					
    					tmpStr = valueBuilder.toString();
    					// The value list is trimmed the same way, e.g.  values('1', 'a',  becomes
    					// values('1', 'a'). The last comma is always the separator appended after
    					// the final value, even when values contain commas.
    					tmpStr = tmpStr.substring(0, tmpStr.lastIndexOf(","));
    					tmpStr = tmpStr + ")";
    					valueBuilder = new StringBuilder();
    					valueBuilder.append(tmpStr);
    					
    					executeQueries.add(colBuilder.toString() + valueBuilder.toString());
    					// Both builders are emptied for the next row; tableName carries over.
    					colBuilder.setLength(0);
    					colBuilder.trimToSize();
    					valueBuilder.setLength(0);
    					valueBuilder.trimToSize();
    				}
    				else if("col".equals(currentTag) && valueBuilder.length() == colValueStart)
    				{
    					// An empty element gives no text event: its value is the empty string
    					valueBuilder.append("'', ");
    				}
    			}
    			else if(eventId == XmlPullParser.TEXT)
    			{
    				// The parser has already turned &amp;, &lt; and &gt; back into plain
    				// characters.
    				String text = xmlPullParser.getText();
    				// The text null, which escapeText writes for SQL NULL, goes in unquoted so the
    				// insert stores NULL.
    				if(!text.equals("null"))
    				{
    					// Quotes are doubled so the value stays a single SQL string literal
    					valueBuilder.append("'");
    					valueBuilder.append(text.replace("'", "''"));
    					valueBuilder.append("'");
    					valueBuilder.append(", ");
    				}
    				else
    				{
    					valueBuilder.append(text);
    					valueBuilder.append(", ");
    				}
    			}
    			eventId = xmlPullParser.next();
    		}
            inputStream.close();
            
            int size = executeQueries.size();
            if(size != 0)
            {
            	// onStart fires only when at least one statement was built.
            	if(size > 0 && listener != null)
            	{	
            		listener.onStart();
            	}	
                for(String sql : executeQueries)
        		{
                	try
                	{
                		// Each insert runs on its own, and a failed one is printed and skipped, so
                		// a restore can be partly applied with no error reported to the listener.
                		database.execSQL(sql);
                	}
                	catch(Exception exception)
                	{
                		exception.printStackTrace();
                	}
        		}
            }
            else
            {
            	if(listener != null)
            	{
            		// A file with no row elements ends here, and onComplete still follows.
            		listener.onError("No queries generated. Restore failed.");
            	}
            }
		}
		catch (Exception exception) 
		{
			exception.printStackTrace();
			if(listener != null)
        	{
        		listener.onError("Exception on Restoring DB. Restore failed.");
        	}
		}
		finally
		{
			// onComplete runs after success, no-query and exception paths alike, so on failure
			// listeners see onError and then onComplete.
			if(listener != null)
        	{
        		listener.onComplete();
        	}
		}
	}
	
	/**
	 * Method to read the database. Iterate all the tables
	 * and columns and build the xml data.
	 */
	public void exportDB2XML(final String databaseName, final SQLiteDatabase database)
	{
		// Export reports nothing; a null database or a missing card just returns.
		if(database == null)
		{
			return;
		}
		if(!SingletonCommonUtil.isSDCardConnected())
		{
			return;
		}
		this.database = database;
		
		String dbname = databaseName;
		try
		{
			xmlBuilder = new XmlBuilder();
			xmlBuilder.startDatabase(dbname);
			// The same variable holds the database name, then this query text, then the finished
			// XML.
			dbname = "select * from sqlite_master where type = ?";
			Cursor cur = database.rawQuery(dbname, new String[] {"table"});
			if(cur.moveToFirst())
			{
				do
				{
					String tblName = cur.getString(cur.getColumnIndex("name"));
					// Skips Android's locale table, SQLite's autoincrement counter table, and any
					// table whose name starts with uidx.
					if(!tblName.equals("android_metadata") && !tblName.equals("sqlite_sequence") && !tblName.startsWith("uidx"))
					{
						backupTable(tblName);
					}
				}
				while(cur.moveToNext());
			}
			cur.close();
			// build appends the closing database tag, so it is called once, after all the tables.
			dbname = xmlBuilder.build();
			// The XML goes to the file from getBackupFile, and opening it for output replaces any
			// earlier backup.
			writeXmlFile(dbname, "dbbackup.xml.xml");
		}
		catch (Exception exception) 
		{
			log("exportDB2XML() - ### Exception on taking DB backup: " + exception.getMessage());
			exception.printStackTrace();
		}
	}
	
	/**
	 * Method to iterate all the rows and 
	 * columns and write into xml.
	 *
	 * @param tableName
	 */
	private void backupTable(final String tableName)
	{
		xmlBuilder.startTable(tableName);
		String sqlStr = "select * from " + tableName;
		Cursor cur = database.rawQuery(sqlStr, new String[] {});
		// An empty table still produces an empty table element.
		if(cur.moveToFirst())
		{
			int count = cur.getColumnCount();
			do 
			{
				xmlBuilder.startRow();
				for(int i = 0; i < count; i++)
				{
					// getString returns every value as text, or null for SQL NULL; no column type
					// is recorded, so a restore inserts every non-null value as a quoted string.
					xmlBuilder.addColumn(cur.getColumnName(i), cur.getString(i));
				}
				xmlBuilder.endRow();
			}
			while(cur.moveToNext());
		}
		cur.close();
		xmlBuilder.endTable();
	}
	
	/**
	 * Write xml data into backup file.
	 * 
	 * @param data
	 * @param filePath
	 * @throws IOException
	 */
	private void writeXmlFile(final String data, final String filePath) throws IOException
	{
		// The whole document is encoded into one buffer before the file is opened.
		ByteBuffer buffer = ByteBuffer.wrap(data.getBytes());
	    FileChannel fileChannel = new FileOutputStream(getBackupFile()).getChannel();
	    try 
	    {
	    	fileChannel.write(buffer);
	    } 
	    finally 
	    {
	    	if (fileChannel != null) 
	    	{
	    		fileChannel.close();
	    	}
	    }
	}
	
	/**
	 * Quotes a table or column name as an SQL identifier.
	 */
	private static String quoteIdentifier(final String name)
	{
		// Embedded double quotes are doubled, e.g. my"t becomes "my""t"; a null name becomes the
		// quoted identifier "null".
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}
	
	private static final void log(final String logMessage)
	{
		AppLogger.log("DBBackupRestorePlugin", "DBBRP - " + logMessage);
	}
	
	/**
	 * Helper class to build xml file using StringBuilder.
	 *
	 */
	static class XmlBuilder
	{
		/**
		 * Holds the whole document in memory until build is called.
		 */
		private final StringBuilder builder;

		public XmlBuilder()
		{
			builder = new StringBuilder();
		}

		void startDatabase(final String databasename)
		{
			builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			// Names go into single-quoted attributes without escaping; only text content goes
			// through escapeText.
			builder.append("<database name='" + databasename + "'>");
		}

		String build()
		{
			builder.append("</database>");
			return builder.toString();
		}

		void startTable(final String tablename)
		{
			builder.append("<table name='" + tablename + "'>");
		}

		void endTable()
		{
			builder.append("</table>");
		}

		void startRow()
		{
			builder.append("<row>");
		}

		void endRow()
		{
			builder.append("</row>");
		}

		void addColumn(final String name, final String value)
		{
			builder.append("<col name='" + name + "'>" + escapeText(value) + "</col>");
		}

		/** Escapes markup characters so a value cannot break the XML structure; null stays "null". */
		private static String escapeText(final String value)
		{
			if(value == null)
			{
				return "null";
			}
			// & is replaced first so the & in the added entities is not escaped again.
			return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
