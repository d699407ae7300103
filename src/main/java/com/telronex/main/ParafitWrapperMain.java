/*
 * Runs a host–parasite coevolution test end to end by preparing input files and driving two
 * external programs as child processes. The constructor is the whole pipeline. loadConfig fixes
 * the run ID, the session folder, the properties and the executable paths. The parasite (B) and
 * host (C) distance matrices are then checked, their labels are indexed into paraIDs and hostIDs,
 * and they are rewritten without labels, after which the association file (A) becomes a 0/1 matrix
 * indexed by those maps. The pcoords program runs on each rewritten matrix, n4 and n3 are read
 * back from its logs, and the parafit program gets all counts and file names; its result ends up
 * in Hostpara.out. The field extractTaxonIDsFromLabel is switched before each file is read, so
 * those calls must keep their order.
 */
package com.telronex.main;

import com.telronex.misc.Executer;
import com.telronex.misc.Globals;
import com.telronex.misc.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds all run state in instance fields that the constructor fills step by step. Several fields
 * are written by one helper and read by a later one (B_patristic by the converter, A_matrix by
 * writeAssociationMatrix), so the helpers only give sensible results in the constructor's order.
 */
public class ParafitWrapperMain {

	/**
	 * Set by loadConfig from the first argument or from Util.getSessionID. It names the session
	 * folder ID_<runID>, is passed to parafit after -n, and on the argument-driven path names the
	 * output outfile.<runID>.
	 */
	static int runID;
	/**
	 * After loadConfig this is the session folder and ends in a separator, e.g. /data/ plus ID_5
	 * gives /data/ID_5/. Derived paths are built by plain concatenation onto it, so the trailing
	 * separator is required.
	 */
	static String working_dir = "";
	/**
	 * Prefix used by loadConfig's existence checks on the two executables; the launches prefix
	 * with dirCopycatExecutables instead.
	 */
	static String copycatExecutables_dir;
	static String additionalCompilerOptions = "-ffixed-line-length-0 -ff90-intrinsics-delete";
	static String usage = "\n\n" + "Description: This program is a wrapper for AXPARAFIT.\n"
			+ "             AXParafit tests the hypothesis of coevolution between a clade of hosts\n"
			+ "             and a clade of parasites.\n" + "\n" + "\n"
			+ "usage: java -jar ParafitWrapper.jar\n";
	/**
	 * Checked separately for parasites and hosts by isWithinTaxaLimit: 6000 of each passes, while
	 * 6001 of either ends the run with exit 7.
	 */
	private static int taxaLimit = 6000;
	
	private final static boolean copyExecutables = false;

	// externals
	private String sessionID;
	/**
	 * Either the distpcoa_cmd property as written or a path found by getAvailableAxProgram; the
	 * argument-driven launches prefix it with dirCopycatExecutables.
	 */
	private String distpcoaProg;
	private String parafitProg;
	/**
	 * From the useAxPrograms property, default false. It switches the looked-up program names to
	 * the Ax ones and, in most branches, picks the argument-taking launch over running the program
	 * in working_dir with no arguments.
	 */
	private boolean useAxPrograms;
	/**
	 * Adds a trailing -g to the parafit command, which is why each argument array is sized with
	 * one spare slot when it is set.
	 */
	private boolean performGlobalAnalysisOnly;

	// input files
	private String A; // association matrix
	/**
	 * Full path of the .mat file written by writeAssociationMatrix; only its name is passed to
	 * parafit after -A.
	 */
	private String A_matrix; // association matrix *.mat
	/**
	 * After loadConfig, A, B and C hold the bare file names from the properties, and every reader
	 * opens them as given.
	 */
	private String B;
	/**
	 * Set by convertDistMatrixToADistPCoASuitableFormat to working_dir plus the matrix name plus
	 * _patristic.dist. B_pcoords is derived from it, so the conversion must run first.
	 */
	private String B_patristic;
	/**
	 * Holds a name only, with no directory, e.g. para.txt_patristic.dist.pcoords; the pcoords log
	 * is read from working_dir under this name plus .log.
	 */
	private String B_pcoords;
	private String C;
	private String C_patristic;
	private String C_pcoords;

	/**
	 * Number of distinct parasite keys in paraIDs. It is the row count of the association matrix
	 * and the -n value of the parasite pcoords run.
	 */
	private int n1;
	/**
	 * Number of distinct host keys in hostIDs; it is the column count of the association matrix
	 * and the -n value of the host pcoords run.
	 */
	private int n2;
	/**
	 * Principal coordinate count read from the host pcoords log; parafit receives it as its third
	 * count.
	 */
	private int n3;
	/**
	 * Principal coordinate count read from the parasite pcoords log; parafit receives it as its
	 * fourth count.
	 */
	private int n4;

	/**
	 * Keys are full labels or their trailing digits, depending on extractTaxonIDsFromLabel. Values
	 * hold {running index, label, ID}, and the running index is the matrix row (or column, for
	 * hostIDs).
	 */
	private HashMap<String, String[]> paraIDs;
	private HashMap<String, String[]> hostIDs;
	/**
	 * Read by readTaxaFromPatristicDistMatrix and writeAssociationMatrix; the constructor
	 * reassigns it from a per-file property just before each of those calls.
	 */
	private boolean extractTaxonIDsFromLabel;
	/**
	 * Loaded from setup.properties. loadConfig also writes the three *taxonidextract keys into it,
	 * and the constructor reads those keys later.
	 */
	private Properties properties;
	/**
	 * From the required nperm property; it is passed to parafit after -p.
	 */
	private int numberOfPermutations;

	private int returnValue;
	
	/**
	 * Each wraps one child Process. Only parafitExecuter's waitFor result is checked; the pcoords
	 * runs are judged by their logs.
	 */
	private Executer parasitePcoordsExecuter;
	private Executer hostPcoordsExecuter;
	private Executer parafitExecuter;
	
	/**
	 * Comes from the executable_dir property and is prefixed to launched executables. On the Unix
	 * argument-driven parafit path it is overwritten with the full parafit path, which changes the
	 * later emptiness checks.
	 */
	private String dirCopycatExecutables;

	/**
	 * All work happens in the constructor. Exit 0 is reached only when it returns normally, since
	 * its failure paths call System.exit themselves.
	 */
	public static void main(String[] args) {
		new ParafitWrapperMain(args);
		System.exit(0);
	} // main

	ParafitWrapperMain(String[] args) {
		System.out.println("The Parafit-Wrapper has been started!");
		System.out.println("OS is " + Globals.operatingSystemShort);
		// read config properties
		if (!loadConfig(args)) {
			// returnFromApplication calls System.exit, so none of the following steps run after a
			// failed check.
			returnFromApplication(1);
		}
		// inputFilesExist returns false only for a null name; a missing file makes it wait
		// instead.
		if (!inputFilesExist()) {
			returnFromApplication(9);
		}
		// check that all files are at least intact
		if (!inputDataHasCorrectFormat()) {
			System.out.println("At least one of the input data files does not have the correct format!");
			System.out.println(usage);
			returnFromApplication(2);
		}
		// B is checked for its header count and per-row column counts before any label is parsed;
		// readTaxaFromPatristicDistMatrix relies on the first line being an integer.
		if (hasDistanceMatrixPhylipFormat(B)) {
			// ================================/
			// read number of parasites
			// ================================/
			extractTaxonIDsFromLabel = properties.getProperty("parafiletaxonidextract").equals("true");
			paraIDs = readTaxaFromPatristicDistMatrix(B);
			if (paraIDs == null) {
				System.out.println("ERROR: It is not possible to extract the taxon IDs from the parasite taxon labels!");
				System.out.println("ERROR: Please, check your parasite distance matrix!");
				returnFromApplication(4);
			}
			System.out.print("Now, converting parasite distance matrix from extended Phylip format to a DistPCoA-suitable format ... ");
			// Also sets B_patristic, which is needed below to derive B_pcoords; the returned path
			// is not used here.
			convertDistMatrixToADistPCoASuitableFormat(B, true);
			// n1 counts distinct keys, so duplicate labels leave it below the header count.
			this.n1 = paraIDs.size();
			System.out.println(" done! (found " + n1 + " parasites)");
		} else {
			System.out.println("SOLUTION: Please, verify the content of the parasite distance matrix!");
			returnFromApplication(3);
		} // if - else
			// ================================/

		// ================================/
		// read number of hosts
		// ================================/
		if (hasDistanceMatrixPhylipFormat(C)) {
			// Same sequence as for the parasites, keyed by the host flag; it sets C_patristic and
			// fills hostIDs and n2.
			extractTaxonIDsFromLabel = properties.getProperty("hostfiletaxonidextract").equals("true");
			hostIDs = readTaxaFromPatristicDistMatrix(C);
			if (hostIDs == null) {
				System.out.println("ERROR: It is not possible to extract the taxon IDs from the host taxon labels!");
				System.out.println("ERROR: Please, check your host distance matrix!");
				returnFromApplication(6);
			}
			System.out.print("Now, converting host distance matrix from extended Phylip format to a DistPCoA-suitable format ... ");
			convertDistMatrixToADistPCoASuitableFormat(C, false);
			this.n2 = hostIDs.size();
			System.out.println(" done! (found " + n2 + " hosts)");
		} else {
			System.out.println("SOLUTION: Please, verify the content of the host distance matrix!");
			returnFromApplication(5);
		} // if - else
		if (isWithinTaxaLimit(n1, n2)) {
			// ok
		} else {
			System.out
					.println("Error: The number of the involved parasites and hosts is too high! " + taxaLimit + " is the maximum number parasites/hosts (each)!");
			returnFromApplication(7);
		} // if - else
		// Switched once more for the association file. Lookups match the map keys because
		// loadConfig gave all three extraction properties the same value.
		extractTaxonIDsFromLabel = properties.getProperty("assofiletaxonidextract").equals("true");
		// Must run after n1 and n2 are set, since it sizes the matrix from them.
		writeAssociationMatrix(A);
		// DISTPCOA
		this.B_pcoords = new File(B_patristic).getName() + ".pcoords";
		this.C_pcoords = new File(C_patristic).getName() + ".pcoords";

		// first, delete potentially existing dist-files from previous runs
		deleteFileIfAlreadyExists(B_pcoords); // *.dist
		deleteFileIfAlreadyExists(B_pcoords + ".log"); // distpcoa log
		deleteFileIfAlreadyExists(C_pcoords); // *.dist
		deleteFileIfAlreadyExists(C_pcoords + ".log"); // distpcoa log

		// Bare name of the pcoords program, used by the branches that run it from working_dir with
		// no arguments.
		String programName = new File(distpcoaProg).getName();

		try {
			System.out.print("Creating principal coordinates for the parasite distance matrix ... ");
			
			// On Linux or macOS, useAxPrograms picks between an argument-driven run and running
			// the program in working_dir with no arguments. Any other OS always takes the
			// argument-driven form.
			if (Globals.operatingSystemShort.equals("linux") || Globals.operatingSystemShort.equals("mac")) {
				if(useAxPrograms) {
					System.out.println("Using AxPcoords on the parasite matrix...");
					
					// Example: with n1 = 10, the child runs with -f para.txt_patristic.dist -n 10
					// in working_dir, so the relative -f name resolves there.
					String cmdArr[] = {dirCopycatExecutables + distpcoaProg,"-f",new File(B_patristic).getName(),"-n",n1+""};
	
					// distpcoa -f <input-file> -n <num-of-elements>
					ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
					
					procBuilder.directory(new File(working_dir));
					
					Process proc = procBuilder.start();
					
					parasitePcoordsExecuter = new Executer(proc);
					
					new Executer.StdoutputReader(parasitePcoordsExecuter, "");
					new Executer.StdErrorReader(parasitePcoordsExecuter);
					
					// The exit value is not checked here; success shows only through the log read
					// after the branches.
					parasitePcoordsExecuter.waitFor();
				} else {
					// .perl script
					
					String cmdArr[] = {working_dir+programName};
					
					ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
					
					procBuilder.directory(new File(working_dir));
					
					Process proc = procBuilder.start();
					
					parasitePcoordsExecuter = new Executer(proc);
					
					new Executer.StdoutputReader(parasitePcoordsExecuter, "");
					new Executer.StdErrorReader(parasitePcoordsExecuter);
					
					parasitePcoordsExecuter.waitFor();
				}
			} else {
				System.out.println("Using AxPcoords on the parasite matrix...");
				String cmdArr[] = {dirCopycatExecutables+distpcoaProg,"-f",new File(B_patristic).getName(),"-n",n1+""};
				
				// distpcoa -f <input-file> -n <num-of-elements>
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				
				parasitePcoordsExecuter = new Executer(proc);
				
				new Executer.StdoutputReader(parasitePcoordsExecuter, "");
				new Executer.StdErrorReader(parasitePcoordsExecuter);
				
				parasitePcoordsExecuter.waitFor();
			}
			
			// read how much principal coordinates have been computed and
			// created from distpcoa (.log-file)
			this.n4 = getNumberOfEigenvaluesFromPCoordsDistFileLog(working_dir + B_pcoords + ".log");
			System.out.println(" done! (" + n4 + " principal coordinates computed)");
		}catch (Exception e) {
			System.out.println(e);
			returnFromApplication(8);
		}
		
		try {
			System.out.print("Creating principal coordinates for the host distance matrix ... ");
			
			if (Globals.operatingSystemShort.equals("linux") || Globals.operatingSystemShort.equals("mac")) {
				// On Linux or macOS the host run always uses the argument-driven form and adds -t,
				// whatever useAxPrograms says; -t appears only in this branch.
				System.out.println("Using AxPcoords on the host matrix...");
	
				String cmdArr[] = {dirCopycatExecutables+distpcoaProg,"-f",new File(C_patristic).getName(),"-n",n2+"","-t"};
	
				// distpcoa -f <input-file> -n <num-of-elements> -t
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				
				// Logged after start, so the printed command describes a process that is already
				// running.
				logCmdOptions(cmdArr);
				
				hostPcoordsExecuter = new Executer(proc);
				
				new Executer.StdoutputReader(hostPcoordsExecuter, "");
				new Executer.StdErrorReader(hostPcoordsExecuter);
				
				hostPcoordsExecuter.waitFor();
			} else if (useAxPrograms) {
				System.out.println("Using AxPcoords on the host matrix...");
				
				String cmdArr[] = {dirCopycatExecutables+distpcoaProg,"-f",new File(C_patristic).getName(),"-n",n2+""};
				
				// distpcoa -f <input-file> -n <num-of-elements>
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				
				logCmdOptions(cmdArr);
				
				hostPcoordsExecuter = new Executer(proc);
				
				new Executer.StdoutputReader(hostPcoordsExecuter, "");
				new Executer.StdErrorReader(hostPcoordsExecuter);
				
				hostPcoordsExecuter.waitFor();
			} else {
				// windows: run through the command shell
				String cmdArr[] = {"cmd","/c",working_dir+programName};
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				logCmdOptions(cmdArr);
				
				hostPcoordsExecuter = new Executer(proc);
				
				new Executer.StdoutputReader(hostPcoordsExecuter, "");
				new Executer.StdErrorReader(hostPcoordsExecuter);
				
				hostPcoordsExecuter.waitFor();
			} // if - else

			// read how much principal coordinates have been computed and
			// created from distpcoa (.log-file)
			this.n3 = getNumberOfEigenvaluesFromPCoordsDistFileLog(working_dir + C_pcoords + ".log");
			System.out.println(" done! (" + n3 + " principal coordinates computed)");
		} catch (Exception e) {
			System.out.println(e);
			returnFromApplication(8);
		}
		
		try {
			programName = parafitProg;
			System.out.print("Starting Parafit ... ");
			
			String parafitOutput = "";
			
			boolean isAxPerlScript = false;
			
			if (Globals.operatingSystemShort.equals("linux") || Globals.operatingSystemShort.equals("mac")) {
				String cmdArr[];
				if(useAxPrograms) {
					System.out.println("Using AxParafit...");
					
					// The 19 slots are the executable plus nine flag/value pairs, and -g takes the
					// 20th. Example with runID 5, n1 10, n2 8, n3 7, n4 9 and nperm 100: -n 5 -n1
					// 10 -n2 8 -n3 7 -n4 9 -A x.mat -B b.pcoords -C c.pcoords -p 100.
					cmdArr = new String[performGlobalAnalysisOnly ? 20 : 19];
					
					// from here on the field holds the full path of the parafit executable
					dirCopycatExecutables += parafitProg;
					// After the append above the field is non-empty whenever parafitProg is, so
					// the result-directory choice below picks working_dir on this path.
					cmdArr[0] = dirCopycatExecutables;
					
					System.out.println("A-Matrix: "+A_matrix);
					System.out.println("B_Pcoords: "+B_pcoords);
					System.out.println("C_Pcoords: "+C_pcoords);
					
					// use "-1" instead of "-n1" if the AxParafit perl script is used
					isAxPerlScript = cmdArr[0].endsWith(".pl");
					
					cmdArr[1] = "-n";
					cmdArr[2] = Integer.toString(runID);
					cmdArr[3] = isAxPerlScript ? "-1" : "-n1";
					cmdArr[4] = Integer.toString(n1);
					cmdArr[5] = isAxPerlScript ? "-2" : "-n2";
					cmdArr[6] = Integer.toString(n2);
					cmdArr[7] = isAxPerlScript ? "-3" : "-n3";
					cmdArr[8] = Integer.toString(n3);
					cmdArr[9] = isAxPerlScript ? "-4" : "-n4";
					cmdArr[10] = Integer.toString(n4);
					cmdArr[11] = "-A";
					// Passed as names only; they resolve in the child's directory, working_dir,
					// where the .mat file was written.
					cmdArr[12] = new File(A_matrix).getName();
					cmdArr[13] = "-B";
					cmdArr[14] = new File(B_pcoords).getName();
					cmdArr[15] = "-C";
					cmdArr[16] = new File(C_pcoords).getName();
					cmdArr[17] = "-p";
					cmdArr[18] = Integer.toString(numberOfPermutations);
					
					if(performGlobalAnalysisOnly) {
						// append additional parameter
						cmdArr[19] = "-g";
					}
					
					// outfile.<runID> is later copied onto Hostpara.out, while the no-argument run
					// writes Hostpara.out directly.
					parafitOutput = "outfile."+runID;
				} else {
					cmdArr = new String[] {working_dir+programName};
					
					parafitOutput = "Hostpara.out";
				}
				
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				
				logCmdOptions(cmdArr);
				
				parafitExecuter = new Executer(proc);
			} else {
				String pathPrefix;
				String cmdArr[];
				if(useAxPrograms) {
					System.out.println("Using AxParafit...");
					
					// Two more slots than the Unix form, because cmd and /c come first and shift
					// every argument by two places.
					cmdArr = new String[performGlobalAnalysisOnly ? 22 : 21];

					cmdArr[0] = "cmd";
					cmdArr[1] = "/c";
					pathPrefix = "";
					
					System.out.println("Using AxParafit...");
	
					cmdArr[2] = dirCopycatExecutables+parafitProg; 
					
					if(this.dirCopycatExecutables.trim().length()==0)
						// no special directory for copycat, therefore use the working dir
						pathPrefix = working_dir;
					
					System.out.println("A-Matrix: "+A_matrix);
					System.out.println("B_Pcoords: "+B_pcoords);
					System.out.println("C_Pcoords: "+C_pcoords);
	
					// use "-1" instead of "-n1" if the AxParafit perl script is used
					
					isAxPerlScript = cmdArr[2].endsWith(".pl");
					
					cmdArr[3] = "-n";
					cmdArr[4] = Integer.toString(runID);
					cmdArr[5] = isAxPerlScript ? "-1" : "-n1";
					cmdArr[6] = Integer.toString(n1);
					cmdArr[7] = isAxPerlScript ? "-2" : "-n2";
					cmdArr[8] = Integer.toString(n2);
					cmdArr[9] = isAxPerlScript ? "-3" : "-n3";
					cmdArr[10] = Integer.toString(n3);
					cmdArr[11] = isAxPerlScript ? "-4" : "-n4";
					cmdArr[12] = Integer.toString(n4);
					cmdArr[13] = "-A";
					// pathPrefix is working_dir only when no executable directory is set. In that
					// case the child runs in the user directory (chosen below), so the prefix
					// still points the files at working_dir.
					cmdArr[14] = pathPrefix + new File(A_matrix).getName();
					cmdArr[15] = "-B";
					cmdArr[16] = pathPrefix + new File(B_pcoords).getName();
					cmdArr[17] = "-C";
					cmdArr[18] = pathPrefix + new File(C_pcoords).getName();

					cmdArr[19] = "-p";
					cmdArr[20] = Integer.toString(numberOfPermutations);

					if(performGlobalAnalysisOnly) {
						cmdArr[21] = "-g";
					}
					
					parafitOutput = "outfile."+runID;
				} else {
					cmdArr = new String[3];

					cmdArr[0] = "cmd";
					cmdArr[1] = "/c";
					
					cmdArr[2] = working_dir+programName;
					parafitOutput = "Hostpara.out";
				}
				
				ProcessBuilder procBuilder = new ProcessBuilder(cmdArr);
				
				if(this.dirCopycatExecutables.trim().length()==0)
					// no special directory for copycat, therefore use the user directory
					procBuilder.directory(new File(Globals.userDirectory));
				else
					// use working directory here
					procBuilder.directory(new File(working_dir));
				
				Process proc = procBuilder.start();
				
				logCmdOptions(cmdArr);
				
				parafitExecuter = new Executer(proc);
			} // if - else

			new Executer.StdoutputReader(parafitExecuter, true);
			new Executer.StdErrorReader(parafitExecuter);
		    
			// ParaFit
			int parafitExitValue = parafitExecuter.waitFor();
			if (parafitExitValue != 0) {
				String message = String.format("ERROR: %s exited with rc=%d", parafitProg, parafitExitValue);
				System.err.println(message);
				System.out.println(message);
				returnFromApplication(100 + parafitExitValue);
			}
			
			String resultDir;
			
			if(this.dirCopycatExecutables.trim().length()==0)
				// no special directory for copycat, therefore use the user directory for storing the resuls
				resultDir = Globals.userDirectory;
			else
				// use working dir
				resultDir = working_dir;
			
			// be patient - wait until the file is completely written
			waitUntilFileIsCompletelyWritten(parafitOutput, resultDir);
			
			// Hostpara.out is the single result name reported to the user. An argument-driven run
			// writes outfile.<runID>, which is copied over it and replaces any earlier content.
			if(!parafitOutput.equals("Hostpara.out"))
				copyFile(resultDir + parafitOutput, resultDir +  "Hostpara.out");
			
			// The Perl form's result file is appended after the copy, so Hostpara.out then holds
			// outfile.<runID> followed by the ax-*.result.txt contents.
			if(isAxPerlScript)
			{
				copyAxPerlScriptOutputToHostPara(resultDir, resultDir +  "Hostpara.out");
			}
			
			
			System.out.println("finished!");
			System.out.println("Please, check file ["+resultDir+"Hostpara.out"+"] for results!");
		} catch (Exception e) {
			System.out.println(e);
			returnFromApplication(8);
		}
	} // ParafitWrapperMain()
	
	/**
	 * matches() requires the whole file name to fit, e.g. ax-5.result.txt matches but
	 * ax-5.result.txt.bak does not.
	 */
	static final Pattern patAxOutputFile=Pattern.compile("ax-.*\\.result\\.txt");

	/**
	 * Finds the Perl-form result files in workDir and appends the first one to hostParaOut;
	 * finding none only warns. File.listFiles gives no order guarantee, so with several matches
	 * the chosen file is not predictable.
	 */
	private void copyAxPerlScriptOutputToHostPara(String workDir, String hostParaOut) throws IOException {
		File[] axOutputFiles = new File(workDir).listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return patAxOutputFile.matcher(pathname.getName()).matches();
			}			
		});
		if(axOutputFiles.length == 0)
		{
			System.err.println("Warning: no AxParafit.pl output file found.");
			return;
		}
		else if(axOutputFiles.length > 1)
		{
			System.err.println("Warning: more than one AxParafit.pl output file found, using only the first one.");
		}
		copyFile(axOutputFiles[0].getAbsolutePath(), hostParaOut, true);
	}

	/**
	 * Prints the arguments joined by spaces and without quoting, e.g. Executing: cmd /c prog.exe.
	 * An argument that contains spaces reads as several.
	 */
	private void logCmdOptions(String[] cmdArr) {
		StringBuilder sb = new StringBuilder();
		sb.append("Executing:");
		for(String s: cmdArr)
		{
			sb.append(' ');
			sb.append(s);
		}
		System.out.println(sb.toString());
	}

	 /**
	  * Rewrites a labelled square matrix for the pcoords program into
	  * working_dir/<name>_patristic.dist. It drops the header count line and the first token of
	  * each row (the label), and rejoins the remaining values with tabs. Example: the row taxA 0
	  * 0.2 0.5 becomes 0, 0.2 and 0.5 separated by tabs. The output path is also stored in
	  * B_patristic or C_patristic.
	  */
	 private String convertDistMatrixToADistPCoASuitableFormat(String distFileName, boolean isParasiteMatrix) {
		 String spacer ="\t"; 
		 String outputFileName = "";
		 
		try {
			File inputFile = new File(distFileName);
			FileReader fr = new FileReader(inputFile);
			BufferedReader br = new BufferedReader(fr);

			FileWriter fw=null;
			outputFileName = working_dir+inputFile.getName()+"_patristic.dist";
			// save distPcoa-suitable file name in case it has to be executed
			if(isParasiteMatrix) 
    			this.B_patristic = outputFileName;
    		else
    			this.C_patristic = outputFileName;
			
			File outputFile = new File(outputFileName);
			deleteFileIfAlreadyExists(outputFileName);
			try {
    			// Create file 
    			fw = new FileWriter(outputFile); 
    			
    			String line = br.readLine();
                // The header count is only compared with the number of rows seen; a mismatch
                // warns, but the file is still written in full.
                int numberOfItems = Integer.parseInt(line.trim());
    			
    			line = br.readLine();
				int numberOfReadDistanceLines = 0;
				while(line != null) {
					String lineFromdistanceFile[] = line.split("[\t ]+");
					String line2print = "";
					for(int i=1;i<lineFromdistanceFile.length;i++) {
						line2print += lineFromdistanceFile[i]+spacer;
					} // for
					// trim removes the trailing tab that the loop leaves after the last value.
					line2print = line2print.trim();
					fw.write(line2print+"\n");
					numberOfReadDistanceLines++;	
					line = br.readLine();
				} // while
				if(numberOfItems!=numberOfReadDistanceLines) {
					System.out.println("WARNING: Distance Matrix seems to have not the correct number of entries -> "+numberOfReadDistanceLines+" instead of "+numberOfItems);
				}
				return outputFileName;
    		} catch (IOException e) {
    			System.out.println("Could not write to "+outputFileName);
    		} finally {
    			// Close the stream
    			try {
					if(fw!=null) fw.close();
				} catch (IOException e) {}
				// close File
				br.close();
    		}
		} catch (FileNotFoundException fnfe) {
			System.out.println("File "+distFileName+" not found ==> "+fnfe);
		}catch (IOException ioe) {
			System.out.println(distFileName+": caught the following exception: "+ioe);
		}
		// Reached only after an exception was caught; the returned path may then name an
		// incomplete or absent file.
		return outputFileName;
    }

    /**
     * Copy one file to another.
     *
     * @param sourceName the source file
     * @param destinationName the destination file
     * @param append whether to append to the destination file
     * @throws IOException
     */
   public void copyFile(String sourceName, String destinationName, boolean append) throws IOException {
    	File source = new File(sourceName);
    	File dest = new File(destinationName);
    	// A missing source ends the whole process with exit 1 rather than throwing to the caller.
    	if (!source.exists()){
    		System.out.println("Cannot copy source file ["+source.getName()+"]!");
    		System.exit(1);
    	}

        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(source).getChannel();
            out = new FileOutputStream(dest, append).getChannel();

            long size = in.size();
            // The whole source is mapped read-only and handed to a single write; an empty source
            // maps zero bytes and writes nothing.
            MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

            out.write(buf);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            	// Printed from finally, so the message also appears when the copy threw.
            	System.out.println("Copied ["+sourceName+"] to ["+destinationName+"]");
        } // try - finally
    } // copyFile()

   /**
    * Overwrites the destination, since append is false.
    */
   public void copyFile(String sourceName, String destinationName) throws IOException {
	   copyFile(sourceName, destinationName, false);
   }
   
	private void deleteFileIfAlreadyExists(String fileToCheck) {
		File testInstance = new File(fileToCheck);
		if (testInstance.exists()) {
			// The boolean result of delete is ignored.
			testInstance.delete();
		} // if
	} // deleteFileIfAlreadyExists

	/**
	 * Picks an executable for programType in path. The first directory entry that starts with
	 * <type>_<os> but is not exactly <type>_<os>.exe wins; otherwise the .exe name is returned
	 * even if absent. Example: entries AxParafit_linux_64 and AxParafit_linux.exe give path +
	 * AxParafit_linux_64. File.list has no fixed order, so with several candidates the pick can
	 * vary. Returns null only when path does not exist.
	 */
	protected String getAvailableAxProgram(String programType, String path, String osType) {
		String programName = path+programType+"_"+osType+".exe";
		
		File dir = new File(path);
		
		if(!dir.exists())
		{
			System.err.println("ERROR: The directory ["+path+"] does not exist!");
			return null;
		}
		
		for(String fileinfo: dir.list())
		{
			if
			(
				fileinfo.startsWith(programType+"_"+osType)
				&& !fileinfo.equals(programType+"_"+osType+".exe")
			)
			{
				programName = path+fileinfo;
				break;
			}
		}
		
		System.out.println("Choosing ["+programName+"] as "+programType+" executable...");
		
		return programName;
	}

	private boolean isWithinTaxaLimit(int numberOfParasites, int numberOfHosts) {
		boolean dimIsValid = false;
		// Both limits are inclusive: 6000 passes and 6001 fails.
		if (numberOfParasites <= taxaLimit && numberOfHosts <= taxaLimit) {
			dimIsValid = true;
		} // if
		return dimIsValid;
	} // isWithinTaxaLimit()

	/*
	 * Reads the number of positive eigenvalues from the pcoords log file.
	 */
	private int getNumberOfEigenvaluesFromPCoordsDistFileLog(String fileToCheck) {
		int numOfEigenvalues = -1;
		boolean foundEntry = false;
		// The program has ended, so the log is read once; a log without the phrase ends the run.
		// A missing or unreadable log returns 0 at once.
		while (!foundEntry) {
			try {
				File inputFile = new File(fileToCheck);
				FileReader fr = new FileReader(inputFile);
				BufferedReader br = new BufferedReader(fr);
				
				String line = br.readLine();
				
				while (line != null) {
					// The phrase is matched case-insensitively anywhere in the line.
					if (line.toLowerCase().indexOf("number of positive eigenvalues") != -1) {
							line = line.trim();
							// find number in line : extract
							Pattern p = Pattern.compile("[0-9]+");
							Matcher m = p.matcher(line);
							// Every digit run in the line is scanned and the last one is kept,
							// e.g. "Number of positive eigenvalues = 12" gives 12. If several
							// lines match, the last matching line wins.
							while(m.find())
								numOfEigenvalues = Integer.parseInt(m.group().trim());
							foundEntry = true;
						} // if
					line = br.readLine();
				} // while
				br.close();
				if (!foundEntry)
					throw new IllegalStateException("No number of positive eigenvalues in " + fileToCheck);
			} catch (FileNotFoundException fnfe) {
				System.out.println("File " + fileToCheck + " not found ==> " + fnfe);
				return 0;
			}catch (IOException ioe) {
				System.out.println(fileToCheck + ": caught the following exception: " + ioe);
				return 0;
			}

		} // while
		return numOfEigenvalues;
	} // getNumberOfEigenvaluesFromPCoordsDistFileLog()

	/*
	 * @return false, if either the first line is not a single number or the
	 * following lines in the file contain a different number of values than
	 * specified in the first line
	 */
	private boolean hasDistanceMatrixPhylipFormat(String fileToCheck) {
		boolean containsError = false;
		
		try {
			File inputFile = new File(fileToCheck);
			FileReader fr = new FileReader(inputFile);
			BufferedReader br = new BufferedReader(fr);
			
			String line = br.readLine();
			String[] firstLine = line.split("\t");
			int numberOfItems = -1;
			
			if(firstLine.length!=1) {
				System.out.println("Error: Please, check distance matrix file [" + fileToCheck + "] as the first line seems to hold more than one value!");
				br.close();
				return false;
			}
			// ok, first line holds just one value -> now has this value to be a numerical
			try {
                numberOfItems = Integer.parseInt(firstLine[0].trim());
            } catch (NumberFormatException nfe) {
            	System.out.println("Error: Distance matrix stored in file " + fileToCheck + " contains a non-numeric value in its first line => Not a Phylip format! (" + nfe+")");
                br.close();
                return false;
            }

			int lineNumber = 2;
			line = br.readLine();
			while (line != null) {
				// A row with leading whitespace gives an empty first token and counts one column
				// too many; trailing separators are dropped by split.
				String lineValues[] = line.split("[\t ]+");
				if (lineValues.length - 1 != numberOfItems) { // first column
																// contains only
																// species name:
																// ignore!
					System.out.println("Error: Please, check distance matrix file [" + fileToCheck + "]! (" + (lineValues.length - 1)
							+ " columns in line no. " + lineNumber + " - should be " + numberOfItems + "!)");
					containsError = true;
				} // if
				lineNumber++;
				line = br.readLine();
			} // while
			br.close();
		} catch (FileNotFoundException fnfe) {
			System.out.println("File " + fileToCheck + " containing distance matrix not found ==> " + fnfe);
		}catch (IOException ioe) {
			System.out.println(fileToCheck + ": caught the following exception: " + ioe);
		}
		return !containsError;
	} // hasDistanceMatrixPhylipFormat()
	
	/**
	 * Decides from the first line whose trimmed length is at least 5 and that splits on tabs into
	 * exactly two fields. Both parsing as ints gives false, otherwise the result is true. Example:
	 * 12 and 345 separated by a tab count as numeric, while 1 and 2 (three characters) are skipped
	 * as too short. With no qualifying line the result stays false.
	 */
	private boolean haveTaxaInAssoTableLongFormat() {
		boolean assoFileTaxonsHaveLongFormat = false;
		
		File assoFile=new File(A);
		
		if(!assoFile.exists()) {
			System.out.println("ERROR: File ["+A+"] does not exist! Please, check!");
			returnFromApplication(10);
		}
		
		try {
			BufferedReader bread = new BufferedReader(new FileReader(assoFile));
			String line;
			
			while((line=bread.readLine())!=null) {
				line = line.trim();
				
				if(line.length()<5) continue;

				String[] lineArr = line.split("[\t]+");
				
				if(lineArr.length!=2) continue;
				
				String parasite = lineArr[0].trim();
				String host = lineArr[1].trim();

				try {
					Integer.parseInt(parasite);
					Integer.parseInt(host);
					
					// okay, taxIDs can only be full numbers
					// therefore no long format is given !
					assoFileTaxonsHaveLongFormat=false;
				} catch (NumberFormatException nfe) {
					// a non-numeric label means the long format is used
					assoFileTaxonsHaveLongFormat=true;
				}
				
				// break after the first line
				break;
			} // while

			bread.close();
		}
		catch(IOException ioexp) {
				System.out.println("Caught: "+ioexp+" @haveTaxaInAssoTableLongFormat()");

				returnFromApplication(11);
			}
		
		if(assoFileTaxonsHaveLongFormat) {
			System.out.println("The host/parasites in the assocation table have the format <organism name>_<taxon ID>");
		} else {
			System.out.println("The host/parasites in the assocation table have the format <taxon ID>");
		}
		return assoFileTaxonsHaveLongFormat;
	} // haveTaxaInAssoTableLongFormat()
	
	/**
	 * Skips the header and decides from the first data row's label alone. Homo_sapiens_9606 is
	 * long format and 9606 is not; a file with only a header yields false.
	 */
	private boolean haveTaxaInHostMatrixLongFormat() {
		boolean hostFileTaxonsHaveLongFormat = false;
		
		File hostFile=new File(C);
		
		if(!hostFile.exists()) {
			System.out.println("ERROR: File ["+C+"] does not exist! Please, check!");
			returnFromApplication(11);
		}
		
		try {
			BufferedReader bread = new BufferedReader(new FileReader(hostFile));
			String line;
			int cnt = 0;
			
			while((line=bread.readLine())!=null) {
				if(cnt==0) {
					cnt++;
					// ignore first line with the number of species
					continue;
				}
				line = line.trim();
				
				String[] lineArr = line.split("[\t ]+");
				
				String label = lineArr[0].trim();
				
				try {
					Integer.parseInt(label);
					
					// okay, taxIDs can only be full numbers
					// therefore no long format is given !
					hostFileTaxonsHaveLongFormat=false;
				} catch (NumberFormatException nfe) {
					// a non-numeric label means the long format is used
					hostFileTaxonsHaveLongFormat=true;
				}
				
				// break after the first line
				break;
			} // while

			bread.close();
		}
			catch(IOException ioexp) {
				System.out.println("Caught: "+ioexp+" @haveTaxaInHostMatrixLongFormat()");

				returnFromApplication(11);
			}
		
		if(hostFileTaxonsHaveLongFormat) {
			System.out.println("The host labels in the host matrix have the format <organism name>_<taxon ID>");
		} else {
			System.out.println("The host labels in the host matrix have the format <taxon ID>");
		}
		return hostFileTaxonsHaveLongFormat;
	} // haveTaxaInHostMatrixLongFormat()

	/**
	 * Same rule as the host check, applied to the parasite matrix B, with exit value 12 for a
	 * missing or unreadable file.
	 */
	private boolean haveTaxaInParaMatrixLongFormat() {
		boolean paraFileTaxonsHaveLongFormat = false;
		
		File paraFile=new File(B);
		
		if(!paraFile.exists()) {
			System.out.println("ERROR: File ["+B+"] does not exist! Please, check!");
			returnFromApplication(12);
		}
		
		try {
			BufferedReader bread = new BufferedReader(new FileReader(paraFile));
			String line;
			int cnt = 0;
			
			while((line=bread.readLine())!=null) {
				if(cnt==0) {
					cnt++;
					// ignore first line with the number of species
					continue;
				}
				line = line.trim();
				
				String[] lineArr = line.split("[\t ]+");
				
				String label = lineArr[0].trim();
				
				try {
					Integer.parseInt(label);
					
					// okay, taxIDs can only be full numbers
					// therefore no long format is given !
					paraFileTaxonsHaveLongFormat=false;
				} catch (NumberFormatException nfe) {
					// a non-numeric label means the long format is used
					paraFileTaxonsHaveLongFormat=true;
				}
				
				// break after the first line
				break;
			} // while

			bread.close();
		}
			catch(IOException ioexp) {
				System.out.println("Caught: "+ioexp+" @haveTaxaInParaMatrixLongFormat()");

				returnFromApplication(12);
			}
		
		if(paraFileTaxonsHaveLongFormat) {
			System.out.println("The parasite labels in the parasite matrix have the format <organism name>_<taxon ID>");
		} else {
			System.out.println("The parasite labels in the parasite matrix have the format <taxon ID>");
		}
		return paraFileTaxonsHaveLongFormat;
	} // haveTaxaInParaMatrixLongFormat()

	/**
	 * Checks only the first line of each file: A must give two tab-separated fields, while B and C
	 * must give a single token (their count). Example: an association first line p1 h1 separated
	 * by a space gives one field and fails. A file that cannot be opened is logged and the loop
	 * continues, so it does not cause false.
	 */
	private boolean inputDataHasCorrectFormat() {
		// association file, hostDist and parasiteDist
		String[] filesToCheck = {A, B, C};
		int[] numOfColumnsWhichHaveToBeFound = {2, 1, 1};
		String splitSymbol[] = {"[\t]+","[\t ]+","[\t ]+"};
		for (int i = 0; i < filesToCheck.length; i++) {
			String fileToCheck = filesToCheck[i];
			try {
				File inputFile = new File(fileToCheck);
				FileReader fr = new FileReader(inputFile);
				BufferedReader br = new BufferedReader(fr);
				String line = br.readLine();

				String splittedLine[] = line.split(splitSymbol[i]);
				if (splittedLine.length != numOfColumnsWhichHaveToBeFound[i]) {
					System.out.println("Error: Please, check input file [" + fileToCheck + "] as it seems to have a wrong format!");
					System.out.println("L("+splittedLine.length+") "+line);
					br.close();
					return false;
				} // if
				
				// close File
				br.close();
			} catch (FileNotFoundException fnfe) {
				System.out.println("File " + fileToCheck + " not found ==> " + fnfe);
			}catch (IOException ioe) {
				System.out.println(fileToCheck + ": caught the following exception: " + ioe);
			}
		} // for
		return true;
	} // inputDataHasCorrectFormat()

	private boolean inputFilesExist() {
		String[] filesToCheck = {A, B, C};
		for (int i = 0; i < filesToCheck.length; i++) {
			if (filesToCheck[i] == null) {
				return false;
			} // if
			// wait until the file shows up
			while (!new File(filesToCheck[i]).exists()) {
				snooze(1);
				System.out.println(filesToCheck[i] + " does not exist!");
			} // while
		} // for
		return true;
	} // inputFilesExist()

	/**
	 * Takes one or three arguments; any other count takes a runID from Util.getSessionID and uses
	 * the JVM's user.dir. With one argument, runID is parsed and working_dir is user.dir with a
	 * separator added. With three, the second is the working directory as given and the third is
	 * the prefix for the executable checks. It then loads setup.properties, moves working_dir into
	 * ID_<runID>, resolves both executables and sets the three taxon-ID extraction flags.
	 */
	private boolean loadConfig(String[] args) {
		properties = new Properties();
		int newRunID = Util.getSessionID(Globals.userDirectory);
		if (args.length == 1) {
			try {
				runID = Integer.parseInt(args[0].trim());
				
				working_dir = System.getProperties().getProperty("user.dir");

				copycatExecutables_dir = Globals.userDirectory;
				
				if (!working_dir.endsWith(System.getProperty("file.separator")))
					working_dir += System.getProperty("file.separator");
			} catch (NumberFormatException e) {
				System.err.println("ERROR: Couldn't read runID [" + args[0] + "]");
				System.exit(1);
			}
		} else if(args.length == 3) {
			try {
				runID = Integer.parseInt(args[0].trim());
				// No separator is appended in this form, so the argument must end with one for
				// working_dir + setup.properties to resolve inside it.
				working_dir = args[1].trim();
				copycatExecutables_dir = args[2].trim();
			} catch (NumberFormatException e) {
				System.err.println("ERROR: Couldn't read runID [" + args[0] + "]");
				System.exit(1);
			}
			
			try {
				if(new File(args[1].trim()).exists())
					working_dir = args[1].trim();
				else
				{
					System.err.println("ERROR: Couldn't read wdir [" + args[1] + "]");
					System.exit(1);
				}
			} catch (NumberFormatException e) {
				System.err.println("ERROR: Couldn't read wdir [" + args[1] + "]");
				System.exit(1);
			}
		} else {
			System.out.println("Warning: You did not set a runID! Setting "+newRunID+" as runID!");
			runID = newRunID;

			working_dir = System.getProperties().getProperty("user.dir");

			copycatExecutables_dir = Globals.userDirectory;
			
			if (!working_dir.endsWith(System.getProperty("file.separator")))
				working_dir += Globals.sep;
		} // if - else
		try {
			FileInputStream configStream = new FileInputStream(working_dir + "setup.properties");
			properties.load(configStream);
			configStream.close();
		} catch (IOException ioex) {
			System.out.println("ERROR: The Parafit wrapper was unable to read from file \"setup.properties\". This file is essential!");
			return false;
		} // try
	    
		sessionID = "ID_" + runID;
		
		// Defaults to false when the key is absent; nperm below has no default.
		useAxPrograms = Boolean.parseBoolean(properties.getProperty("useAxPrograms",Boolean.toString(false)));
		
		if(useAxPrograms)
			System.out.println("Using AxPcoords and AxParafit...");

		performGlobalAnalysisOnly = Boolean.parseBoolean(properties.getProperty("performGlobalAnalysisOnly",Boolean.toString(false)));
		
		numberOfPermutations = Integer.parseInt(properties.getProperty("nperm").trim());

		// Example: working_dir /data/ and runID 5 create /data/ID_5/, which becomes working_dir.
		// The result of mkdir is ignored, so an existing folder is reused.
		new File(working_dir + sessionID + Globals.sep).mkdir();
		working_dir += sessionID + Globals.sep;

		dirCopycatExecutables = properties.getProperty("executable_dir");
		
		System.out.println("Created new working-folder ["+working_dir+"]");
		
		System.out.println("wdir: " + working_dir);
		// change working_dir if necessary
		System.setProperty("user.dir", working_dir);
		// Tests for a nested ID_<runID> inside the new folder, e.g. /data/ID_5/ID_5, not for the
		// folder just created.
		if (new File(working_dir + sessionID).exists()) {
			System.out.println("The generated temporary folder [" + working_dir + sessionID	+ "] for this session already exists! Please check and/or restart this program!");
			return false;
		} // if
		// These prefixed paths are replaced by the bare names below before any file is read.
		A = working_dir + properties.getProperty("association_file").trim();
		B = working_dir + properties.getProperty("patristic_dist_parasites").trim();
		C = working_dir + properties.getProperty("patristic_dist_hosts").trim();
		
		String pcoordsProgramType = "distpcoa";
		String parafitProgramType = "parafit";

		if(useAxPrograms) {
			pcoordsProgramType = "AxPcoords";
			parafitProgramType = "AxParafit";
		}
		
		distpcoaProg = properties.getProperty("distpcoa_cmd");
		parafitProg = properties.getProperty("parafit_cmd");

		// look up distpcoa exe
		if(distpcoaProg != null && parafitProg != null)
		{
			System.out.print(String.format(
					"Using executables set in config file:\n" +
					"DistPcoA: %s\n" +
					"Parafit:  %s\n",
					distpcoaProg,
					parafitProg));
		}
		else if(Globals.operatingSystemShort.equals("linux")) {
			
			distpcoaProg =  getAvailableAxProgram(pcoordsProgramType,working_dir,"linux");
			
			parafitProg = getAvailableAxProgram(parafitProgramType,working_dir,"linux");
		} else if(Globals.operatingSystemShort.equals("mac")) {
			
			distpcoaProg = getAvailableAxProgram(pcoordsProgramType,working_dir,"mac");
			
			parafitProg = getAvailableAxProgram(parafitProgramType,working_dir,"mac");
		} else {
			distpcoaProg = getAvailableAxProgram(pcoordsProgramType,working_dir,"win");
			
			parafitProg = getAvailableAxProgram(parafitProgramType,working_dir,"win");
		} // if
		
		// Existence is tested with copycatExecutables_dir prefixed, so a configured command must
		// be relative to that directory.
		if(!new File(copycatExecutables_dir+distpcoaProg).exists())
		{
			System.err.println("Error: The executable ["+copycatExecutables_dir+distpcoaProg+"] does not exist! Please, check!");
			return false;
		}
		
		if(!new File(copycatExecutables_dir+parafitProg).exists())
		{
			System.err.println("Error: The executable ["+copycatExecutables_dir+parafitProg+"] does not exist! Please, check!");
			return false;
		}
		
		// copy auxiliary files into the new working directory
		String[] allFiles={};
		
		for (int i = 0; i < allFiles.length; i++) {
			String file2copy = allFiles[i];
			try {
				copyFile(file2copy,working_dir+new File(file2copy).getName());
			} catch (IOException ioe) {
				System.out.println("File ["+file2copy+"] not found!");
			}
		} // for

		A = properties.getProperty("association_file").trim();
		B = properties.getProperty("patristic_dist_parasites").trim();
		C = properties.getProperty("patristic_dist_hosts").trim();
		
		// default: Organism Names are not in Label
		boolean extractTaxaFromOrganismLabel = ! ( haveTaxaInAssoTableLongFormat() && haveTaxaInHostMatrixLongFormat() && haveTaxaInParaMatrixLongFormat() );
		
		// The same value goes into all three keys, so the maps and the association lookups are
		// keyed the same way.
		properties.setProperty("assofiletaxonidextract",extractTaxaFromOrganismLabel?"true":"false");
		properties.setProperty("hostfiletaxonidextract",extractTaxaFromOrganismLabel?"true":"false");
		properties.setProperty("parafiletaxonidextract",extractTaxaFromOrganismLabel?"true":"false");

		System.out.println("The wrapper's config file has been loaded!");
		return true;
	} // loadConfig()

	/*
	 * Reads the first column of a patristic matrix and extracts the taxon ID.
	 * 
	 * Note: Method does neither fix nor increase nor decrease the number of taxa listed in a given distance matrix!
	 * 
	 * Input: - patristicMatrixFileName: Reference to a patristic Matrix file ("taxon, value1, value2, ...") Output: -
	 * A hashMap which holds a list of taxa as key objects whereas each taxon (key) is linked to an array of string
	 * values where the first entry in this array represents a running index (not a taxon ID!). The following entries
	 * in the string array represent the taxon name as read from the distance matrix and the taxon ID extracted from
	 * this label. Returns null if IDs are to be extracted and a label holds none.
	 */
	private HashMap<String, String[]> readTaxaFromPatristicDistMatrix(String patristicMatrixFileName) {
		HashMap<String, String[]> taxaList = new HashMap<String, String[]>();
		try {
			File patristicMatrixFile = new File(patristicMatrixFileName);

			FileReader fr = new FileReader(patristicMatrixFile);
			
			BufferedReader br = new BufferedReader(fr);

			int taxaCounter = 0;

			String lineFromPatristicMatrix = br.readLine();
			
			// The header must parse as an integer; it is used only for the final count warning.
			int totalSumOfTaxa = Integer.parseInt(lineFromPatristicMatrix.trim());

			lineFromPatristicMatrix = br.readLine();
			
			while (lineFromPatristicMatrix != null) {
				String line[] = lineFromPatristicMatrix.split("[\t ]+");

				String fullTaxonName = line[0].trim(); //e.g.  Sinellarus_sp._HJ-2007_297537
				// get the trailing number as it should represent the taxon ID!
				Pattern p = Pattern.compile("[0-9]+$");
				Matcher m = p.matcher(fullTaxonName);
				String ID = "-1";
				while (m.find()) {
					ID = m.group();
				}
				
				// With extraction on, one label without an ID aborts the whole read, and the
				// caller then exits.
				if (ID.equals("-1") && this.extractTaxonIDsFromLabel) {
					System.out.println("ERROR: No Taxon ID found in Label [" + fullTaxonName + "]");
					br.close();
					return null;
				} // if
				
				// store fields in array
				String[] value = new String[3];
				
				value[0] = taxaCounter + "";
				value[1] = fullTaxonName;
				value[2] = ID;
				
				String key = fullTaxonName;
				
				if (extractTaxonIDsFromLabel) {
					key = ID;
				}
				
				// A duplicate is reported and skipped without advancing the counter, so indices
				// stay 0 to size-1 with no gaps. writeAssociationMatrix relies on this to use them
				// as row and column numbers.
				if(!taxaList.containsKey(key)) {
					taxaList.put(key, value);
					taxaCounter++;
				}
				else
				{
					System.out.println("ERROR: Matrix with patristic distances holds duplicate entry: ["+key+"]");
				}

				lineFromPatristicMatrix = br.readLine();
			} // while
			if(totalSumOfTaxa!=taxaCounter) {
				System.out.println("The patristic Matrix [" + patristicMatrixFileName + "] holds a different number of taxa as specified in the header of the File!");
				
			}
			br.close();
			return taxaList;
		} catch (FileNotFoundException fnfe) {
			System.out.println("File " + patristicMatrixFileName + " not found ==> " + fnfe);
		}catch (IOException ioe) {
			System.out.println(patristicMatrixFileName + ": caught the following exception: " + ioe);
		}
		// Reached only after an I/O exception, which returns whatever rows were read so far.
		return taxaList;
	} // readTaxaFromPatristicDistMatrix()

	/*
	 * Suspends the main-thread.
	 */
	public void snooze(int seconds) {
		try {
			Thread.sleep(seconds * 1000); // in milliseconds
		} catch (InterruptedException intexp) {
			System.out.println("Caught: " + intexp);
		} // try
	} // snooze()

	/**
	 * First polls every 2 s until dirFile + name exists, so dirFile must end with a separator. It
	 * then compares the length with a reading taken just before. Equal lengths end the wait at
	 * once; a change, e.g. 100 then 250 bytes, sleeps 10 s and compares against 250 again.
	 */
	private void waitUntilFileIsCompletelyWritten(String fileToWaitFor, String dirFile) {
		while (!new File(dirFile + fileToWaitFor).exists()) {
			int suspendtime = 2;
			System.out.println("File [" + dirFile + fileToWaitFor + "] is being created! Delaying for " + suspendtime + " second(s) ...");
			snooze(suspendtime);
		} // while
		File testInstance = new File(dirFile + fileToWaitFor);
		long initialSize = testInstance.length();
		boolean waitAbitLonger = true;
		while (waitAbitLonger) {
			long actualSize = testInstance.length();
			if (actualSize == initialSize) {
				waitAbitLonger = false;
			} else {
				System.out.println(initialSize + " != " + actualSize);
				initialSize = actualSize;
				snooze(10); // snooze a little more
			} // if - else
		} // while
	} // waitUntilFileIsCompletelyWritten

	/*
	 * Presence/absence association matrix
	 */
	public void writeAssociationMatrix(String assoFile) {
		File newAssoFile = new File(assoFile);
		String outputfile = working_dir + newAssoFile.getName()+".mat";
		A_matrix = outputfile;
		deleteFileIfAlreadyExists(A_matrix);
		
		// Replaced below when both maps exist; otherwise only a message is printed and no .mat
		// file is written.
		boolean matrixA[][] = new boolean[1][1];
		
		if(this.paraIDs != null && this.hostIDs != null) {
			matrixA = new boolean[n1][n2];
				
			try {
				File paraHostAssoFile = new File(assoFile);
				FileReader fr = new FileReader(paraHostAssoFile);
				BufferedReader br = new BufferedReader(fr);
				String paraHostLine = br.readLine();
				
				while (paraHostLine != null) {
					paraHostLine = paraHostLine.trim();
					String[] line = paraHostLine.split("[\t ]+");
					// Blank lines and lines that do not split into exactly two fields are skipped.
					if (line.length != 2) { // in case of emptiness
						paraHostLine = br.readLine();
						continue;
					} // if
					String paraID = line[0].trim();
					String hostID = line[1].trim();
					
					// extract number
					Pattern p = Pattern.compile("[0-9]+$");
					Matcher m = p.matcher(paraID);
					String extractedParasiteID = "-1";
					while (m.find()) {
						extractedParasiteID = m.group();
					}
					
					// extract number
					Matcher m2 = p.matcher(hostID);
					String extractedHostID = "-1";
					while (m2.find()) {
						extractedHostID = m2.group();
					}
					
					String paraKey = paraID;
					String hostKey = hostID;
					
					if(extractTaxonIDsFromLabel) {
						paraKey = extractedParasiteID;
						hostKey = extractedHostID;
					} // if
					
					// Under extraction, a label without trailing digits ends the process with exit
					// 1 through System.exit, not through returnFromApplication.
					if((paraKey.equals("-1") || hostKey.equals("-1")) && extractTaxonIDsFromLabel) {
						System.out.println("ERROR: It is not possible to extract the taxon IDs from the parasite/host labels contained in the association file!");
						System.out.println("ERROR: Please, check your association file!");
						System.exit(1);
					} // if
					
					// check if both ID-labels are listed in the respective distance ID-hashTables
					if (paraIDs.containsKey(paraKey) && hostIDs.containsKey(hostKey)) {
						// set to one
						String[] valuePara = paraIDs.get(paraKey);
						int i = Integer.parseInt(valuePara[0].trim());
						
						String[] valueHost = hostIDs.get(hostKey);
						int j = Integer.parseInt(valueHost[0].trim());
						
						matrixA[i][j] = true;
					}
					
					paraHostLine = br.readLine();
				} // while
				
				br.close();
			} catch (FileNotFoundException fnfe) {
				System.out.println("File " + assoFile + " not found ==> " + fnfe);
			}catch (IOException ioe) {
				System.out.println(assoFile + ": caught the following exception: " + ioe);
			}

			
			FileWriter fw=null;
    		File outputFile = new File(outputfile);
    		
    		try {
    			// Create file 
    			fw = new FileWriter(outputFile); 

				System.out.print("Creating parasite/host association matrix ... ");
				for (int i = 0; i < matrixA.length; i++) {
					String line = "";
					for (int j = 0; j < matrixA[i].length; j++) {
						// Each cell becomes 1 or 0 followed by a space, and trim drops the last
						// space, e.g. a row with cells 1 0 1 is written as "1 0 1".
						line += (matrixA[i][j]) ? "1" + " " : "0" + " ";
					} // for
					line = line.trim();
					fw.write(line + "\n");
				} // for
				
				System.out.println(" done!");
    		} catch (IOException e) {
    			System.out.println("Could not write to "+outputfile);
    		} finally {
    			// Close the stream
    			try {
					if(fw!=null) fw.close();
				} catch (IOException e) {
					System.out.println("Exception caught while closing filewriter: "+e.getMessage());
				}
    		}
		} else {
		System.out.println("Matrix with patristic distances are empty!");
		} // if
	} // writeAssociationMatrix()
	
	public void setReturnValue(int returnValue)
	{
		this.returnValue = returnValue;
	}
	
	public int getReturnValue() {
		return returnValue;
	}

	/**
	 * Every error path ends the process here. Exit values are 1 for config, 2 for format, 3 to 6
	 * for the parasite and host matrices, 7 for the size limit, 8 for the pcoords and parafit
	 * stages, 9 for missing inputs, 10 to 12 for label checks, and 100+rc for a parafit failure.
	 */
	private void returnFromApplication(int returnValue) {
		setReturnValue(returnValue);
		System.out.println("Parafitwrapper quits with return value "+returnValue);
		System.err.println(); // make sure output is cleared in error stream
		System.exit(returnValue);
	}
	
} // class
