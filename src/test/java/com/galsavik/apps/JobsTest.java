/*
 * Runs the validator's main class as a separate java process in a fresh temporary directory for
 * each job and checks its exit status, console output and the message files it leaves behind.
 * runWith builds the command from this JVM's own java binary and class path, so the child sees the
 * same classes, including the built-in rules and the data files beside them. Filings supplies the
 * good filing, and bad() derives a two-error variant from it. Each test writes its input files
 * into dir first and reads the results from there afterwards.
 */
package com.galsavik.apps;

import static com.galsavik.validator.Filings.set;
import static org.junit.jupiter.api.Assertions.*;

import com.galsavik.validator.Filings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of JOBS.md, each running main in its own JVM, as a user does. */
class JobsTest {
	/**
	 * JUnit creates a new empty directory for each test, so file names written by one test never
	 * collide with another's.
	 */
	@TempDir
	Path dir;

	record Run(int exit, String out) {
	}

	/**
	 * Feeds stdin to the child and closes it, then reads all output before waitFor, so a child
	 * that fills its output pipe cannot block while the test waits; stderr is merged into the same
	 * text, and a null path keeps the inherited PATH.
	 */
	Run runWith(String stdin, String path, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), FECValidator.class.getName()));
		cmd.addAll(List.of(args));
		// The working directory is dir, so relative file names given as arguments, and the default
		// message files, resolve inside the temporary directory.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true);
		if (path != null) pb.environment().put("PATH", path);
		Process p = pb.start();
		p.getOutputStream().write(stdin.getBytes());
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes());
		return new Run(p.waitFor(), out);
	}

	Run run(String... args) throws Exception {
		return runWith("", null, args);
	}

	Path write(String name, String... lines) throws Exception {
		Files.createDirectories(dir.resolve(name).getParent());
		return Files.write(dir.resolve(name), List.of(lines));
	}

	String read(String name) throws Exception {
		return Files.readString(dir.resolve(name));
	}

	/** The good filing with a bad state code in both SA records: two errors. */
	String[] bad() throws Exception {
		// Field 16 of each SA record holds the contributor state code, and neither XX nor YY is in
		// the state list, which gives exactly two errors.
		String[] g = Filings.good();
		return new String[] { g[0], g[1], set(g[2], 16, "XX"), set(g[3], 16, "YY") };
	}

	@Test
	void validateOneFiling() throws Exception {
		write("good.fec", Filings.good());
		assertEquals(0, run("good.fec").exit());
		String msg = read("good.MSG");
		for (String s : new String[] { " FEC File Validator            Version 8.0.1.5", " Committee ID:    C00123455",
				" Committee Name:  Friends of Pat", " Filing Type:     F3XN", " From/Through:    20120401-20120630",
				" Software/Ver#:   TestSoft / Ver# 1.0", ">>>---->  FEC data file PASSED validation!  <----<<<",
				"=== Summary Page Totals Section", " Line 19, Col A: Total Receipts " })
			assertTrue(msg.contains(s), s);
		// A passing filing prints no problem section at all.
		assertFalse(msg.contains("Errors & Warnings"));
		// good.fec yields good.MSG, whereas good.txt yields good.txt.MSG.
		write("good.txt", Filings.good());
		run("good.txt");
		assertTrue(Files.exists(dir.resolve("good.txt.MSG")));
		write("bad.fec", bad());
		// With the two bad state codes the exit status is 2, and the report counts 00002 errors.
		assertEquals(2, run("bad.fec").exit());
		msg = read("bad.MSG");
		assertTrue(msg.contains("FAILED validation!") && msg.contains("Number of Errors Found:      00002"), msg);
		assertTrue(msg.contains("ERROR   SA11AI {Doe, Jane}  Tran ID: SA01"), msg);
		String[] g = Filings.good();
		// Emptying the ZIP code of the first SA record raises a single warning; a run with
		// warnings and no errors exits 255.
		write("warn.fec", g[0], g[1], set(g[2], 17, ""), g[3]);
		assertEquals(255, run("warn.fec").exit());
		assertTrue(read("warn.MSG").contains("Alert: 00001 warnings"));
	}

	@Test
	void nameTheMessageFile() throws Exception {
		write("good.fec", Filings.good());
		run("good.fec", "OUT.msg");
		assertTrue(read("OUT.msg").contains("PASSED validation!"));
		// When an explicit message file name is given, no default .MSG is made beside the input.
		assertFalse(Files.exists(dir.resolve("good.MSG")));
	}

	@Test
	void csvMessageFile() throws Exception {
		write("bad.fec", bad());
		run("-m", "bad.fec", "OUT.msg");
		// -m writes one CSV line per problem to a .MS2 file named after the message file, giving
		// the form, transaction ID, name, field number, field name, level and text; no .MS3 file
		// is made.
		assertEquals("\"SA11AI\",\"SA01\",\"Doe, Jane\",16,\"Contributor State Code\",8,\"XX not a valid Contributor State Code value\"\n"
				+ "\"SA11AI\",\"SA02\",\"Doe, Jane\",16,\"Contributor State Code\",8,\"YY not a valid Contributor State Code value\"\n",
				read("OUT.MS2"));
		assertFalse(Files.exists(dir.resolve("OUT.MS3")));
	}

	@Test
	void transactionsWithProblems() throws Exception {
		String[] b = bad();
		write("bad.fec", b[0], b[1], set(b[2], 17, ""), b[3]);
		run("-t", "bad.fec", "OUT.msg");
		// SA01 has both an error and a warning here, yet -t lists each transaction once in the
		// .MS3 file.
		assertEquals("SA11AI,SA01\nSA11AI,SA02\n", read("OUT.MS3"));
	}

	@Test
	void unixExitStatus() throws Exception {
		String[] g = Filings.good();
		write("bad.fec", bad());
		write("good.fec", g);
		write("warn.fec", g[0], g[1], set(g[2], 17, ""), g[3]);
		// With -u, errors give exit status 1 rather than the error count.
		assertEquals(1, run("-u", "bad.fec").exit());
		assertEquals(0, run("-u", "good.fec").exit());
		assertEquals(255, run("-u", "warn.fec").exit());
	}

	@Test
	void versionAndBuild() throws Exception {
		assertEquals("8.0.1.5", run("-v").out().trim());
		assertTrue(run("-vb").out().trim().matches("8\\.0\\.1\\.5 Build:[0-9]+"));
	}

	@Test
	void help() throws Exception {
		String out = run("-h").out();
		assertTrue(out.startsWith(" FEC File Validator            Version 8.0.1.5"));
		assertTrue(out.contains(" USAGE / SYNTAX"));
	}

	@Test
	void previousFormatVersion() throws Exception {
		String[] g = Filings.good();
		write("old.fec", g[0].replace("8.0", "6.4"), g[1], g[2], g[3]);
		assertEquals(1, run("old.fec").exit());
		assertTrue(read("old.MSG").contains("Filing Format must be Version 8.0"));
		// The same version 6.4 header passes with -p.
		assertEquals(0, run("-p", "old.fec").exit());
	}

	/** The rules read from a data file next to the classes give the same report as the built-in ones. */
	void sameReportWithRulesFrom(String option, String file) throws Exception {
		write("bad.fec", bad());
		run("bad.fec", "java.msg");
		Run r = run(option, "bad.fec", "file.msg");
		// The console names the rules file that was read, and the report is compared byte for byte
		// with the one built from the built-in rules.
		assertTrue(r.out().contains(file));
		assertEquals(2, r.exit());
		assertEquals(read("java.msg"), read("file.msg"));
	}

	@Test
	void rulesFromCsv() throws Exception {
		sameReportWithRulesFrom("-s", "data/rulebase.csv");
	}

	@Test
	void rulesFromExcel() throws Exception {
		sameReportWithRulesFrom("-x", "data/rulebase.xls");
	}

	@Test
	void externalChecker() throws Exception {
		write("good.fec", Filings.good());
		assertTrue(run("-c", "good.fec").out().contains("-c option is not supported"));
		Path bin = Files.createDirectories(dir.resolve("bin"));
		// On Unix the backslashes are ordinary file name characters, so the whole string is one
		// link name in bin; bin goes first in the child's PATH, so a command by that name reaches
		// the stub.
		Files.createSymbolicLink(bin.resolve("Z:\\j2ee-app-root\\FECValidator\\test\\FECheck6\\FECheck6.exe"),
				Path.of("stubs/external-check").toAbsolutePath());
		String out = runWith("", bin + ":" + System.getenv("PATH"), "-c", "good.fec").out();
		assertTrue(out.contains("Here is the standard output of the command:"), out);
		assertTrue(out.contains("2 SA11AI"), out);
		assertTrue(read("good.MSG").contains("PASSED validation!"));
	}

	@Test
	void batchByPattern() throws Exception {
		write("in/good.fec", Filings.good());
		write("in/bad.fec", bad());
		write("in/skip.txt", Filings.good());
		Files.createDirectories(dir.resolve("ok"));
		Files.createDirectories(dir.resolve("bad"));
		// The stdin line answers the batch run; only names matching *.fec under in/ are validated,
		// and each message goes to ok/ or bad/ by result.
		runWith("1", null, "-lw", "*.fec", dir + "/in/", dir + "/ok/", dir + "/bad/");
		assertEquals(List.of(dir.resolve("ok/good.fec.MSG")), List.of(Files.list(dir.resolve("ok")).toArray()));
		assertEquals(List.of(dir.resolve("bad/bad.fec.MSG")), List.of(Files.list(dir.resolve("bad")).toArray()));
		assertTrue(read("bad/bad.fec.MSG").contains("Number of Errors Found:      00002"));
	}

	@Test
	void batchByList() throws Exception {
		write("in/good.fec", Filings.good());
		write("in/bad.fec", bad());
		write("list.txt", "bad.fec", "good.fec");
		Files.createDirectories(dir.resolve("ok"));
		runWith("1", null, "-lf", "list.txt", dir + "/in/", dir + "/ok/", "-");
		// each file starts clean: the one after the failing file passes
		String msg = read("ok/good.fec.MSG");
		assertTrue(msg.contains("PASSED validation!") && !msg.contains("WARNING"), msg);
		// With "-" as the failure directory, no message file is kept for the failing bad.fec.
		assertFalse(Files.exists(dir.resolve("ok/bad.fec.MSG")));
		runWith("2", null, "-lf", "list.txt", dir + "/in/", dir + "/ok2/", "-");
		// With the answer 2 on stdin, nothing is written and the output directory is never
		// created.
		assertFalse(Files.exists(dir.resolve("ok2")));
	}
}
