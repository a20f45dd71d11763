/*
 * Backs up the app's database to a folder named after the app on external storage, restores it
 * from there, and reports the outcome as a localized message. createFile must run first, because
 * it sets the database file, backup folder and backup path that Copy reads. sdCardDetection shows
 * a toast when storage isn't mounted. Copy moves the bytes through copyFile.
 */
package com.seltavio.squats;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopy {
	File file,file2,dbFile;
	Context context;
	String path;
	public FileCopy(Context c){
		context=c;
	}
	public boolean sdCardDetection(){
		// Any state other than mounted, including read-only, counts as unavailable.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {  
			Toast.makeText(context, context.getResources().getString(R.string.sd), Toast.LENGTH_SHORT).show();
			return false;
		 }
		return true;
	}
	public void createFile(){
		// Resolves the database file by name; the file need not exist yet.
		dbFile = context.getDatabasePath("Squats_Mos.db");
		String filepath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+ context.getResources().getString(R.string.app_name);
		file = new File(filepath);
		if(!file.exists()){
			file.mkdirs();
		}
		file2 = new File(filepath, "Squats.db");
		path=filepath+"/Squats.db";
	}
	// state is true for a backup and false for a restore
	public String Copy(File f,File f2,boolean state){
		String result;
		try
		{	file.createNewFile();
			if(!state) {
				// The backup is copied beside the database first, so a failed copy leaves the database as it was.
				File restored = new File(f2.getPath() + ".restore");
				copyFile(f,restored);
				// The old database is removed before the rename so the restored copy can take its
				// name.
				dbFile.delete();
				if(!restored.renameTo(f2))
					throw new IOException("Cannot replace " + f2);
			}
			else
				copyFile(f,f2);
        	// Only the backup message carries the backup file's path, so the user can find it.
        	if(state)
        		result=context.getResources().getString(R.string.backupsucceed)+" "+path;
        	else
        		result=context.getResources().getString(R.string.restoresucceed);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			if(state)
        		result=context.getResources().getString(R.string.backupfailed);
        	else
        		result=context.getResources().getString(R.string.restorefailed);
		}
		return result;
	}
	private static void copyFile(File src, File dst) throws IOException
    {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = null;
        try
        {
            // The output stream creates dst or truncates it, so an existing backup is overwritten.
            outChannel = new FileOutputStream(dst).getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } 
        finally
        {
            // Both channels are closed even when the transfer throws, and the exception still
            // reaches Copy.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }
}
