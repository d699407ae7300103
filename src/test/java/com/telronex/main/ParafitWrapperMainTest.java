/*
 * Runs the wrapper end to end in the temporary root, one setup per test, and checks the files it
 * leaves in the run folder ID_N. assertResult reads ID_N/Hostpara.out, requires the "ParaFitGlobal
 * = " header and counts the lines starting with "Link ". linkProgramsIntoStartFolder lets a test
 * give fewer arguments by putting the stubs in the start folder.
 */
package com.telronex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParafitWrapperMainTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private RunFolder run;

	@Before
	public void writeRunFolder() throws Exception {
		run = new RunFolder(temp.getRoot());
	}

	private static int links(String result) {
		int count = 0;
		for (String line : result.split("\n"))
			if (line.startsWith("Link "))
				count++;
		return count;
	}

	private void assertResult(String runFolder, int expectedLinks) throws Exception {
		String result = run.read(runFolder + "/Hostpara.out");
		assertTrue(result, result.startsWith("ParaFitGlobal = "));
		assertEquals(result, expectedLinks, links(result));
	}

	@Test
	public void fullAnalysisWritesTheMatricesAndTheResult() throws Exception {
		run.start(0, "1");
		// The association lines are written out of order, yet the matrix rows come out in parasite
		// order, Para_101 to Para_104.
		assertEquals(RunFolder.MATRIX, Arrays.asList(run.read("ID_1/associations.txt.mat").split("\n")));
		for (String name : new String[] { "parasites.dist", "hosts.dist" }) {
			// The first line of a distance file holds the taxon count, so the patristic file has
			// one line fewer: five lines in parasites.dist give four.
			assertEquals(run.read(name).split("\n").length - 1, run.read("ID_1/" + name + "_patristic.dist").split("\n").length);
			assertTrue(new File(run.dir, "ID_1/" + name + "_patristic.dist.pcoords").isFile());
			assertTrue(run.read("ID_1/" + name + "_patristic.dist.pcoords.log").contains("Number of positive eigenvalues: "));
		}
		assertEquals(run.read("ID_1/outfile.1"), run.read("ID_1/Hostpara.out"));
		// Four Link lines are expected, one per association pair in the input.
		assertResult("ID_1", 4);
	}

	// the programs are checked under the start folder and started from the run folder
	private void linkProgramsIntoStartFolder() throws Exception {
		run.link("AxPcoords", "AxPcoords");
		run.link("AxParafit", "AxParafit");
		run.setup.put("executable_dir", "../");
	}

	@Test
	public void runIDAloneRunsInItsFolder() throws Exception {
		linkProgramsIntoStartFolder();
		// Only the run ID is given, so the data and program folders come from the start folder and
		// setup.
		run.startWith(0, "42");
		assertResult("ID_42", 4);
	}

	@Test
	public void noArgumentTakesTheNextFreeRunID() throws Exception {
		linkProgramsIntoStartFolder();
		// With ID_1 already present, the next free run ID is 2.
		new File(run.dir, "ID_1").mkdir();
		run.startWith(0);
		assertTrue(run.output, run.output.contains("Setting 2 as runID"));
		assertResult("ID_2", 4);
	}

	@Test
	public void programsAreFoundInTheRunFolder() throws Exception {
		// With no command names and an empty executable_dir, the output must show that
		// AxParafit_linux64 was taken from the run folder ID_1.
		run.setup.remove("distpcoa_cmd");
		run.setup.remove("parafit_cmd");
		run.setup.put("executable_dir", "");
		run.link("ID_1/AxPcoords_linux64", "AxPcoords");
		run.link("ID_1/AxParafit_linux64", "AxParafit");
		run.startWith(0, "1", run.dir.getAbsolutePath() + File.separator, "");
		assertTrue(run.output, run.output.contains("ID_1" + File.separator + "AxParafit_linux64] as AxParafit executable"));
		assertResult("ID_1", 4);
	}

	@Test
	public void globalAnalysisOnlyTestsNoLink() throws Exception {
		// The global-only run passes " -p 99 -g", where 99 is nperm, and its result has no Link
		// line.
		run.setup.put("performGlobalAnalysisOnly", "true");
		run.start(0, "1");
		assertTrue(run.output, run.output.contains(" -p 99 -g"));
		assertResult("ID_1", 0);
	}

	@Test
	public void perlDriverResultIsAppended() throws Exception {
		run.setup.put("parafit_cmd", "AxParafit.pl");
		run.start(0, "1");
		assertTrue(run.output, run.output.contains("-1 4 -2 3 -3 "));
		String driverResult = run.read("ID_1/ax-1.result.txt");
		assertFalse(driverResult.isEmpty());
		// Hostpara.out must be outfile.1 followed by the driver's non-empty ax-1.result.txt.
		assertEquals(run.read("ID_1/outfile.1") + driverResult, run.read("ID_1/Hostpara.out"));
	}

	@Test
	public void classicProgramsLeaveTheirResult() throws Exception {
		// Without useAxPrograms, the classic distpcoa and parafit names are linked into the run
		// folder.
		run.setup.remove("useAxPrograms");
		run.setup.put("distpcoa_cmd", "distpcoa");
		run.setup.put("parafit_cmd", "parafit");
		run.link("ID_1/distpcoa", "distpcoa");
		run.link("ID_1/parafit", "parafit");
		run.start(0, "1");
		assertResult("ID_1", 4);
	}

	@Test
	public void numericIDsAreMatchedAgainstLabels() throws Exception {
		// Bare numeric IDs in the association file must yield the same matrix as the full labels.
		run.write("associations.txt", RunFolder.ASSOCIATIONS.replaceAll("(Para|Host)_", ""));
		run.start(0, "1");
		assertEquals(RunFolder.MATRIX, Arrays.asList(run.read("ID_1/associations.txt.mat").split("\n")));
	}
}
