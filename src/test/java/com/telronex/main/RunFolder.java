package com.telronex.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * A start folder with setup.properties and three small inputs, and the wrapper
 * started in it in a child JVM (the program ends its JVM with System.exit).
 */
class RunFolder {

	static final String STUBS = new File("stubs").getAbsolutePath() + File.separator;

	// matrix order: Para_101..Para_104 and Host_201..Host_203; Host_203 has two parasites
	static final String ASSOCIATIONS = "Para_103\tHost_203\nPara_101\tHost_202\nPara_104\tHost_203\nPara_102\tHost_201\n";
	static final String PARASITES = "4\nPara_101\t0\t0.2\t0.6\t0.7\nPara_102\t0.2\t0\t0.6\t0.7\n"
			+ "Para_103\t0.6\t0.6\t0\t0.3\nPara_104\t0.7\t0.7\t0.3\t0\n";
	static final String HOSTS = "3\nHost_201\t0\t0.3\t0.8\nHost_202\t0.3\t0\t0.8\nHost_203\t0.8\t0.8\t0\n";
	static final List<String> MATRIX = Arrays.asList("0 1 0", "1 0 0", "0 0 1", "0 0 1");

	final File dir;
	final Map<String, String> setup = new LinkedHashMap<String, String>();
	String output;

	RunFolder(File dir) throws IOException {
		this.dir = dir;
		write("associations.txt", ASSOCIATIONS);
		write("parasites.dist", PARASITES);
		write("hosts.dist", HOSTS);
		setup.put("association_file", "associations.txt");
		setup.put("patristic_dist_parasites", "parasites.dist");
		setup.put("patristic_dist_hosts", "hosts.dist");
		setup.put("nperm", "99");
		setup.put("useAxPrograms", "true");
		setup.put("executable_dir", STUBS);
		setup.put("distpcoa_cmd", "AxPcoords");
		setup.put("parafit_cmd", "AxParafit");
	}

	void write(String name, String content) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	void link(String name, String stub) throws IOException {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.createSymbolicLink(file.toPath(), new File(STUBS, stub).toPath());
	}

	/** Starts the wrapper as "RUNID DATADIR/ PROGDIR/" with this folder and stubs/. */
	void start(int expectedExitValue, String runID) throws Exception {
		startWith(expectedExitValue, runID, dir.getAbsolutePath() + File.separator, STUBS);
	}

	/**
	 * Writes setup.properties (none when the settings are cleared), starts the wrapper with
	 * these arguments and checks its exit value, showing its output when it differs.
	 */
	void startWith(int expectedExitValue, String... args) throws Exception {
		StringBuilder properties = new StringBuilder();
		for (Map.Entry<String, String> entry : setup.entrySet())
			properties.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		if (!setup.isEmpty())
			write("setup.properties", properties.toString());

		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", new File("target/classes").getAbsolutePath(),
				ParafitWrapperMain.class.getName()));
		command.addAll(Arrays.asList(args));
		File log = new File(dir, "wrapper.log");
		Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		if (!process.waitFor(120, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("the wrapper did not end:\n" + read("wrapper.log"));
		}
		output = read("wrapper.log");
		assertEquals(output, expectedExitValue, process.exitValue());
	}
}
