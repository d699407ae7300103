package com.telronex.misc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a started process. Its readers drain the process's output streams in
 * threads of their own, so that a talkative program does not block.
 */
public class Executer {

	private final Process process;
	private final List<Thread> readers = new ArrayList<Thread>();

	public Executer(Process process) {
		this.process = process;
	}

	/*
	 * Waits for the process and for its readers to finish and returns the exit value.
	 */
	public int waitFor() throws InterruptedException {
		int exitValue = process.waitFor();
		for (Thread reader : readers) {
			reader.join();
		} // for
		return exitValue;
	} // waitFor()

	/*
	 * Reads a stream to its end, line by line, and prints each line after the
	 * prefix; with no target it only drains the stream.
	 */
	private static class StreamReader extends Thread {
		private final InputStream stream;
		private final PrintStream target;
		private final String prefix;

		StreamReader(Executer executer, InputStream stream, PrintStream target, String prefix) {
			this.stream = stream;
			this.target = target;
			this.prefix = prefix;
			executer.readers.add(this);
			start();
		}

		public void run() {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(stream));
				String line;
				while ((line = br.readLine()) != null) {
					if (target != null)
						target.println(prefix + line);
				} // while
				br.close();
			} catch (IOException ioe) {
				System.err.println("Caught: " + ioe + " while reading a program's output");
			}
		} // run()
	} // class StreamReader

	public static class StdoutputReader extends StreamReader {
		public StdoutputReader(Executer executer, String prefix) {
			super(executer, executer.process.getInputStream(), System.out, prefix);
		}

		public StdoutputReader(Executer executer, boolean echo) {
			super(executer, executer.process.getInputStream(), echo ? System.out : null, "");
		}
	} // class StdoutputReader

	public static class StdErrorReader extends StreamReader {
		public StdErrorReader(Executer executer) {
			super(executer, executer.process.getErrorStream(), System.err, "");
		}
	} // class StdErrorReader

} // class
