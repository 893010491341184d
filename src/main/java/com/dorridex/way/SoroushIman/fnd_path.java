/*
 * Picks a writable base directory for a relative path on device storage. find_exist_path tries, in
 * order, SECONDARY_STORAGE (or EXTERNAL_STORAGE when that is unset or empty), then
 * EXTERNAL_STORAGE, then Environment's external storage directory. It returns the first
 * root-plus-path that already exists and passes can_write. creat_path creates the directory with
 * mkdirs instead, falling back through the same external roots and finally the data directory.
 * Both return an empty string when no candidate works. Both join root and path by plain
 * concatenation, so fnd_path must begin with a separator.
 */
package com.dorridex.way.SoroushIman;

import android.os.Environment;

import java.io.File;

class fnd_path {
	/**
	 * Probes writability by creating Test_WR.txt inside path (making path first if it is missing),
	 * then deleting it again. Any exception during creation yields false. Otherwise the result is
	 * true only if the probe file exists afterwards, even when it was already there before.
	 */
	public boolean can_write(String path) {
		boolean canw=false;
		try{
            File newFolder = new File(path);
            if (!newFolder.exists()) {
                newFolder.mkdir();
            }
            File file = new File(newFolder, "Test_WR.txt");
            file.createNewFile();
     	}catch(Exception ex) {return canw;}
        File file = new File(path, "Test_WR.txt");
        if (file.exists()) {
        	canw=true;
        	file.delete();
        }
        return canw;
       }
	public String find_exist_path(String fnd_path){
	    String strSDCardPath = System.getenv("SECONDARY_STORAGE");
	    if (strSDCardPath == null || strSDCardPath.length() == 0)
	            strSDCardPath = System.getenv("EXTERNAL_STORAGE");
	    File dir_sys = new File(strSDCardPath + fnd_path);
        if (dir_sys.exists()) {
        	if (can_write(strSDCardPath + fnd_path)){
        		return (strSDCardPath + fnd_path);
        	}
        }
        // Tried even when the first attempt already used EXTERNAL_STORAGE, so the same directory
        // can be probed twice.
        strSDCardPath = System.getenv("EXTERNAL_STORAGE");
        dir_sys = new File(strSDCardPath + fnd_path);
        if (dir_sys.exists()) {
        	if (can_write(strSDCardPath + fnd_path)){
        		return (strSDCardPath + fnd_path);
        	}
        }
        strSDCardPath =  Environment.getExternalStorageDirectory().getPath();
        dir_sys = new File(strSDCardPath + fnd_path);
        if (dir_sys.exists()) {
        	if (can_write(strSDCardPath + fnd_path)){
        		return (strSDCardPath + fnd_path);
        	}
        }
		return "";
	}
	
	
	/**
	 * Every branch is guarded by !exists(), so a directory that already exists is never returned.
	 * The method moves on to the next root instead, and gives an empty string if every root
	 * already holds the path.
	 */
	public String creat_path(String fnd_path){
	    String strSDCardPath = System.getenv("SECONDARY_STORAGE");
	    if (strSDCardPath == null || strSDCardPath.length() == 0){
		    strSDCardPath = Environment.getExternalStorageDirectory().getPath();
		    File dir_sys = new File(strSDCardPath  + fnd_path);
	        if (!dir_sys.exists()) {
	        	dir_sys.mkdirs();
	        	return (strSDCardPath + fnd_path);
		    }
	    } else {
		    File dir_sys = new File(strSDCardPath  + fnd_path);
	        if (!dir_sys.exists()) {
	        	dir_sys.mkdirs();
	        	if (dir_sys.exists()){
	        		return (strSDCardPath + fnd_path);
	        	}
	        	// secondary storage not writable, fall back to external storage
	        	strSDCardPath = Environment.getExternalStorageDirectory().getPath();
	        	File dir_sys1 = new File(strSDCardPath  + fnd_path);
	        	if (!dir_sys1.exists()) {
	        		dir_sys1.mkdirs();
	        		return (strSDCardPath + fnd_path);
	        	}
		    }
	    }
	    strSDCardPath = Environment.getExternalStorageDirectory().getPath();
	    File dir_sys = new File(strSDCardPath  + fnd_path);
        if (!dir_sys.exists()) {
        	dir_sys.mkdirs();
        	if (dir_sys.exists()){
        		return (strSDCardPath + fnd_path);
        	}
	    }
	    // Last resort: the device data directory, reached only after the external roots did not
	    // yield a newly created directory.
	    strSDCardPath = Environment.getDataDirectory().getPath();
		dir_sys = new File(strSDCardPath  + fnd_path);
        if (!dir_sys.exists()) {
        	dir_sys.mkdirs();
        	if (dir_sys.exists()){
        		return (strSDCardPath + fnd_path);
        	}
	    }
		return "";
	}
	
	}
