/*
 * Extracts a zip archive into a target folder, reading it from a local path or downloading it from
 * an http or https URL. The constructor fixes the target and a sibling staging folder and creates
 * both. unzip() writes every entry into the staging folder, closes the stream, deletes the old
 * target tree and renames the staging folder onto it. If extraction throws, the target is left as
 * it was. An optional ProgressListener gets the current file name and a status string as the work
 * moves on.
 */
package com.fenritor.pca.datamodel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipDecompressor {
	
    private String zipFile;
    private String targetLocation;
    private String tmpLocation;
    
    /**
     * Optional callbacks, run on the thread that calls unzip(). currentFile gets the archive
     * location first and then each entry name. currentStatus gets "Downloading" (URLs only) and
     * then "Unzipping".
     */
    public interface ProgressListener {
    	/**   
    	 * @param file name of the file currently being downloaded/processed
    	 */
    	void currentFile(String file);
    	/**
    	 * @param status a status string, like "Unzipping" or "Downloading"
    	 */
    	void currentStatus(String status);
    }
    
    private ProgressListener progressListener = null;
    
    /**
     * @param zipFile zip file to decompress
     * @param targetLocation path to extract archive to
     */
    public ZipDecompressor(String zipFile, String targetLocation) {
            this.zipFile = zipFile;
            this.targetLocation = targetLocation;
            // For target "data/maps" the staging folder is "data/maps-tmp"; unzip() renames it
            // onto the target at the end.
            this.tmpLocation = this.targetLocation + "-tmp";
            createDirs(this.tmpLocation);
            createDirs(this.targetLocation);
    }
    
    public void setProgressListener(ProgressListener pl) {
    	this.progressListener = pl;
    }
    
    /**
     * create dirs for path
     * @param path
     */
    private void createDirs(String path) {
        // Creates the folder and any missing parents; an existing folder is left as is.
        File directory = new File(path);
        if(!directory.isDirectory()) {
                directory.mkdirs();
        }
    }

    /**
     * Unzip the archive
     * @throws IOException
     */
    public void unzip() throws IOException {
    	notifyFile(zipFile);
    	InputStream is = null;
    	if (zipFile.startsWith("http://") || zipFile.startsWith("https://")) {
    		notifyStatus("Downloading");
    		URL url = new URL(this.zipFile);
    		is = url.openStream();
    	} else {
    		is = new FileInputStream(this.zipFile);
    	}
        ZipInputStream zis = new ZipInputStream(is);
        try {

        // buffer for zip decompression
        byte data[] = new byte[10240];

        // read zip entry and create the respective folder and file in target location
		notifyStatus("Unzipping");
        // The canonical root ends with a separator, so an entry such as "../maps-tmp2/x" is still
        // skipped by the check below. Its canonical path begins with the same letters as the root.
        // Any other "../" entry that leaves the folder is skipped the same way.
        String tmpRoot = new File(tmpLocation).getCanonicalPath() + File.separator;
        while(true) {
                ZipEntry entry = zis.getNextEntry();
                if(entry == null){
                        break;
                }
            	notifyFile(entry.getName());

                String loc = tmpLocation + "/" + entry.getName();

                // skip entries that would be written outside the extraction folder
                if(!new File(loc).getCanonicalPath().startsWith(tmpRoot)) {
                        continue;
                }

                if(entry.isDirectory()) {
                        createDirs(loc);
                }
                else {
                        // Parent folders are made here too, because an archive need not list a
                        // directory entry before the files inside it.
                        createDirs(new File(loc).getParent());
                        FileOutputStream fos = new FileOutputStream(loc);
                        try {

                        int count;
                        // ZipInputStream.read returns -1 at the end of the current entry, not the
                        // archive, so this copies exactly one entry; the 10 KB buffer is reused
                        // for every file.
                        while((count = zis.read(data, 0, data.length)) != -1) {
                                fos.write(data, 0, count);
                        }

                        zis.closeEntry();
                        } finally {
                        fos.close();
                        }
                }
        }

        } finally {
        zis.close();
        }

        // The old tree is deleted first so the staging folder can take its name; after the rename
        // the staging folder no longer exists.
        File oldb = new File(targetLocation);
        File newb = new File(tmpLocation);
        deleteDirectory(oldb);
        if(!newb.renameTo(oldb)) {
                throw new IOException("Could not move " + tmpLocation + " to " + targetLocation);
        }
    }

    /**
     * Deletes depth first, children before their folder, because File.delete removes only empty
     * folders; the result reports only whether the top path itself went.
     */
    private boolean deleteDirectory(File path) {
    	if( path.isDirectory() ) {
    		for(File child : path.listFiles()) {
    			deleteDirectory(child);
    		}
    	}
    	return path.delete();
	}
    
    private void notifyStatus(String status) {
    	if (progressListener != null) {
    		progressListener.currentStatus(status);
    	}
    }
    
    private void notifyFile(String file) {
    	if (progressListener != null) {
    		progressListener.currentFile(file);
    	}
    }
}
