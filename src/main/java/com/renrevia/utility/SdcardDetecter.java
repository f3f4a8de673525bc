package com.renrevia.utility;

import android.os.Environment;

public class SdcardDetecter {
	
	/**
	 * check whether sdcard is valid
	 * @return boolean is valid
	 */
	public static boolean isValid() {
		// Only MEDIA_MOUNTED counts, so a read-only card reports false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		
		return false;
	}

}
