/*
 * File-system helpers for OBB handling: a marker tag file that records a finished install, lookup
 * of the app's main expansion file and recursive deletion. findObbFile tries three searches in
 * turn: the primary external storage, each entry under /storage, and the volumes StorageManager
 * reports through reflection, returning the first existing match or null.
 */
package com.syririx.obb;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;

public class ObbHelper {
	
	public static boolean existsFile(String fullPath) {
		return new File(fullPath).exists();
	}
	
	public static String fullPathObbTag(String path, int version) {
		// Example: path /data/x and version 3 give /data/x/3_uzoneobb.tag.
		return path + File.separator + version + "_uzoneobb.tag";
	}
	
	public static void saveObbTag(String path) {
		File file = new File(path);
		if ( !file.exists() ) {
			try {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		PrintWriter pw = null;
		try {
			// Opened in append mode, so each call adds one more timestamped line; callers check
			// only that the file exists, not its content.
			pw = new PrintWriter(new FileWriter(file, true));
			pw.println( "tag:[" + new Date().toString() + "]" );
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pw!=null) pw.close();
		}
	}
	
	public static File findObbFile(Context ctx, int version) {
		String packageName = ctx.getPackageName();
		// A relative path such as Android/obb/com.a.b/main.3.com.a.b.obb, resolved against each
		// storage root tried below.
		String fileName = "Android" + File.separator + "obb" + File.separator + packageName + File.separator + "main."
				+ version + "." + packageName + ".obb";
		
		File obbFile = defaultFindOBB(fileName);
		if (obbFile != null) return obbFile;
		
		obbFile = traverseFindOBB(fileName);
		if (obbFile != null) return obbFile;
		
		obbFile = reflectFindOBB(ctx, fileName);
		if (obbFile != null) return obbFile;
		
		return null;
	}
	
	private static File defaultFindOBB(String fileName) {
		File root = Environment.getExternalStorageDirectory();
		if (root.exists()) {
			File obb = new File(root, fileName);
			if (obb.exists()) return obb;
		}
		return null;
	}
	
	private static File traverseFindOBB(String fileName) {
		File totalRoot = new File(File.separator + "storage" + File.separator);
		File[] roots = totalRoot.listFiles();
		if (!totalRoot.exists() || roots == null) return null;
		
		String SDCARD = Environment.getExternalStorageDirectory().getPath();
		for (File root : roots) {
			
			// SDCARD is an absolute path, so this nests it under the volume, e.g. /storage/X plus
			// /storage/emulated/0; when that does not exist the OBB path is tried directly under
			// the volume.
			File sdcardRoot = new File(root, SDCARD);
			if (sdcardRoot.exists()) {
				File obb = new File(sdcardRoot, fileName);
				if (obb.exists()) { return obb; }
			} else {
				File obb = new File( root, fileName);
				if (obb.exists()) { return obb; }
			}
			
		}
		return null;
	}
	
	private static File reflectFindOBB(Context ctx, String fileName) {
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		Method getVolumeList;
		Class<?> storageVolume;
		Method getPath;
		try {
			// getVolumeList and StorageVolume.getPath are called by reflection; a missing class or
			// method, or a failing invoke, is logged and falls through to null.
			storageVolume = Class.forName("android.os.storage.StorageVolume");
			getVolumeList = sm.getClass().getMethod("getVolumeList");
			getPath = storageVolume.getMethod("getPath");
		
			Object volumes = getVolumeList.invoke(sm);
			int count = Array.getLength(volumes);
			for (int i = 0; i < count; i++) {
				String path = (String)getPath.invoke(Array.get(volumes, i));
				File obb = new File(path, fileName);
				if (obb.exists()) { return obb; }
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static void deleteFile(File root) {
		if (root.exists()) {
			if (root.isDirectory()) {
				File[] files = root.listFiles();
				// Children are deleted before their directory, since File.delete only removes
				// empty directories.
				for (int i=files.length-1; i>-1; --i) {deleteFile(files[i]);}
				root.delete();
			} else {
				root.delete();
			}
		}
	}
	
}
