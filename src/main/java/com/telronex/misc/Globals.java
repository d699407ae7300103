package com.telronex.misc;

import java.io.File;

/**
 * Facts about the machine and the folder the program was started in.
 */
public class Globals {

	public static final String sep = File.separator;

	// "linux", "mac", or "win" for any other system
	public static final String operatingSystemShort;

	// the folder the program was started in, ending with the separator
	public static final String userDirectory;

	static {
		String osName = System.getProperty("os.name").toLowerCase();
		if (osName.startsWith("linux")) {
			operatingSystemShort = "linux";
		} else if (osName.startsWith("mac")) {
			operatingSystemShort = "mac";
		} else {
			operatingSystemShort = "win";
		} // if - else

		String startDir = System.getProperty("user.dir");
		userDirectory = startDir.endsWith(sep) ? startDir : startDir + sep;
	} // static

} // class
