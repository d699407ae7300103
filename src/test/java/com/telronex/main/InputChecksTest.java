/*
 * Starts the wrapper on inputs spoiled in one way each and checks the exit value it ends with and,
 * in one case, its message. Each case uses a fresh temporary folder, because RunFolder writes its
 * inputs and setup.properties into its folder and the earlier case's files would otherwise remain.
 */
package com.telronex.main;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InputChecksTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void faultyInputsEndWithTheirExitValues() throws Exception {
		RunFolder run = new RunFolder(temp.newFolder());
		run.write("associations.txt", "Para_101 Host_202 Host_203\n" + RunFolder.ASSOCIATIONS);
		run.start(2, "1");

		run = new RunFolder(temp.newFolder());
		// Para_102's row loses its last distance, leaving three values for four parasites.
		run.write("parasites.dist", RunFolder.PARASITES.replace("0.2\t0\t0.6\t0.7", "0.2\t0\t0.6"));
		run.start(3, "1");

		// taxon IDs are matched as the association file holds bare IDs
		run = new RunFolder(temp.newFolder());
		run.write("associations.txt", RunFolder.ASSOCIATIONS.replaceAll("(Para|Host)_", ""));
		run.write("parasites.dist", RunFolder.PARASITES.replace("Para_102", "Para"));
		run.start(4, "1");

		run = new RunFolder(temp.newFolder());
		run.write("associations.txt", RunFolder.ASSOCIATIONS.replaceAll("(Para|Host)_", "").replace("202", "Host"));
		run.start(1, "1");
		assertTrue(run.output, run.output.contains("not possible to extract the taxon IDs from the parasite/host labels"));

		run = new RunFolder(temp.newFolder());
		// With the settings cleared, startWith writes no setup.properties at all.
		run.setup.clear();
		run.start(1, "1");

		// An executable AxParafit script that exits with 3 is expected to end the wrapper with
		// 103.
		assertExitWithProgram(103, "AxParafit", "exit 3", true);
	}

	@Test
	public void failedPrincipalCoordinatesEndTheRun() throws Exception {
		// A non-executable empty AxPcoords and an executable one that fails both end with 8.
		assertExitWithProgram(8, "AxPcoords", "", false);
		assertExitWithProgram(8, "AxPcoords", "echo failed > \"$2.pcoords.log\"; exit 1", true);
	}

	/** Runs with the stand-ins but for one program, written as a shell script. */
	private void assertExitWithProgram(int expected, String name, String script, boolean executable) throws Exception {
		// The other program is linked to its stub in programs/, and the named one is replaced by a
		// shell script whose executable bit the caller chooses; programs/ is both executable_dir
		// and the third argument.
		RunFolder run = new RunFolder(temp.newFolder());
		for (String stub : new String[] { "AxPcoords", "AxParafit" })
			if (!stub.equals(name))
				run.link("programs/" + stub, stub);
		run.write("programs/" + name, "#!/bin/sh\n" + script + "\n");
		new File(run.dir, "programs/" + name).setExecutable(executable);
		String programs = new File(run.dir, "programs").getAbsolutePath() + File.separator;
		run.setup.put("executable_dir", programs);
		run.startWith(expected, "1", run.dir.getAbsolutePath() + File.separator, programs);
	}
}
