/*
 * Extracts a zip file into a destination folder during construction: the constructor stores both
 * paths, makes sure the folder exists, then runs unzip. unzip walks the entries, skips those whose
 * canonical path falls outside the folder, creates folders for directory entries and streams file
 * entries to disk. The static htmlFile is shared by all instances, so it reflects only the latest
 * completed extraction.
 */
package com.renvovia.plugins.zipFileReader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnzipUtil {

	private String _zipFile;
	private String _location;
	/**
	 * An entry name relative to the destination folder, or a fixed message when no match was
	 * found; null until an extraction completes.
	 */
	static String htmlFile;

	public UnzipUtil(String zipFile, String location) throws IOException {
		_zipFile = zipFile;
		_location = location;

		// An empty name makes _dirChecker act on _location itself.
		_dirChecker("");
		
		unzip();
	}

	public static String getHtmlFile() {
		return htmlFile;
	}

	public static void setHtmlFile(String htmlFile) {
		UnzipUtil.htmlFile = htmlFile;
	}

	public void unzip() throws IOException {
		try  {
            File f = new File(_zipFile);
            ZipFile zipFile = new ZipFile(f, ZipFile.OPEN_READ);
            ZipEntry zEntry = null;
            ZipEntry indexEntry = null;

            Enumeration<?> e = zipFile.entries();

            while (e.hasMoreElements()) {
                zEntry = (ZipEntry) e.nextElement();
                Log.v("UnzipFile", "Unzipping " + zEntry.getName());

                // entries whose path leaves the destination folder are skipped
                if (!_isInsideLocation(zEntry.getName())) {
                    Log.w("UnzipFile", "Skipping entry outside destination: " + zEntry.getName());
                    continue;
                }
                
                if (zEntry.isDirectory()) {
                	_dirChecker(zEntry.getName());
                } else {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(zipFile.getInputStream(zEntry));
                    Log.d("UnzipUtil", "location:: " + _location);

                    // A 10 MiB buffer is allocated for each file entry and also sets the output
                    // buffer size.
                    byte[] buffer = new byte[1024 * 1024 * 10];
                    String strFileName = zEntry.getName();
                    if (strFileName.contains("index")) {
                    	indexEntry = zEntry;
                    }
                    File f1 = new File(_location + File.separator + strFileName);
                    // Parents are created here because a zip may list a file before, or without,
                    // its directory entry.
                    new File(f1.getParent()).mkdirs();
                    
                    FileOutputStream fOutput = new FileOutputStream(f1);

                    BufferedOutputStream bufferOutput = new BufferedOutputStream(fOutput, buffer.length);

                    int size = 0;
                    while ((size = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                        bufferOutput.write(buffer, 0, size);
                    }
                    bufferOutput.flush();
                    bufferOutput.close();
                    bufferedInputStream.close();
                    
                }
            }

            // the last extracted file whose name contains "index" is the html file
            if (indexEntry == null) {
            	setHtmlFile("html file does not exists");
            } else {
            	Log.v("file names", indexEntry.getName());
            	Log.v("UnzipFile", "file present");
            	setHtmlFile(indexEntry.getName());
            }
            
            // An IOException skips this and the htmlFile update, stops extraction at the failing
            // entry and is passed on to the caller.
            zipFile.close();
        } catch (IOException ioe) {
            Log.d("UnzipFile", "IOException", ioe);
            ioe.printStackTrace();
            throw ioe;
        }
	}

	private boolean _isInsideLocation(String entryName) throws IOException {
		String base = new File(_location).getCanonicalPath() + File.separator;
		String target = new File(_location + File.separator + entryName).getCanonicalPath();
		// Both sides end in a separator, so the sibling "/sd/book2" does not match the base
		// "/sd/book/". Entry "../x.txt" resolves to "/sd/x.txt" and is rejected, while "."
		// resolves to the base and passes.
		return (target + File.separator).startsWith(base);
	}
	
	private void _dirChecker(String dir) {
		// _location must end in a separator; the directory entry "img/" gives "/sd/book/img/".
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
			// A plain file at that path is deleted first so mkdirs can create the folder.
			if(f.exists()) {
				Log.d("UnzipUtil", "deleting existing folder");
				f.delete();
			}
			f.mkdirs();
		}
	}
            
}
