/*
 * Fixed external-storage paths and a version string. The paths are computed once when the class
 * loads, each nested inside the previous one, ending at the folder where ImageLoader caches
 * downloads.
 */
package com.lormebex.promoter.util;

import android.os.Environment;

public class Constant {

	// application directory
	public static final String DATA_DIR = "/Hoolai/teamun";

	public static final String BASE_DATA_DIR = Environment
			.getExternalStorageDirectory().toString() + DATA_DIR;

	// base image save directory
	public static final String PATH_IMAGE_DIR = BASE_DATA_DIR + "/images";

	// assign version
	public static final String VERSION_CODE = "1.0.0";

	public static final String PATH_DOWNLOAD_DIR = PATH_IMAGE_DIR + "/Download";

}
