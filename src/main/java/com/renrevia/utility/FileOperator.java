package com.renrevia.utility;

import java.io.File;
import java.io.IOException;

public class FileOperator {
	/**
	 * Only missing directories of path are created. The returned File for fileName is not created
	 * on disk.
	 */
	public static File createFile(String path, String fileName) throws IOException {
		// create directory if not exists
		File fileHandler=new File(path);
        
		if (!fileHandler.exists()) {
			fileHandler.mkdirs();
		}
		
		// build real path.
		return new File(path, fileName);
	}
	
	public static File createDir(String path) {
		// create directory if not exists
		File fileHandler=new File(path);
        
		if (!fileHandler.exists()) {
			fileHandler.mkdirs();
		}
		
		return fileHandler;
	}
}
