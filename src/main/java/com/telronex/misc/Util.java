package com.telronex.misc;

import java.io.File;

public class Util {

	/*
	 * Returns the smallest positive run ID N for which the folder dir holds no
	 * entry "ID_N".
	 */
	public static int getSessionID(String dir) {
		int id = 1;
		while (new File(dir, "ID_" + id).exists()) {
			id++;
		} // while
		return id;
	} // getSessionID()

} // class
