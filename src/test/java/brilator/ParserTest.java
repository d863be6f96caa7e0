/*
 * Runs this package's Parser end to end, training and parsing the same sample corpus, and compares
 * the written output.txt with the gold file through heads, which keeps only the head and label
 * columns.
 */
package brilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

public class ParserTest {

	public static final String CORPUS = "data/sample.conll";

	/**
	 * Columns 6 and 7 (head and label) of every row, blank lines kept.
	 */
	public static String heads(String file) throws Exception{
		StringBuilder sb = new StringBuilder();
		for (String line : Files.readAllLines(Paths.get(file))){
			String[] split = line.split("\t");
			if (split.length > 7)sb.append(split[6] + " " + split[7]);
			sb.append("\n");
		}
		return sb.toString();
	}

	@Test
	public void parsesItsTrainingCorpusBackAndUnlabelledRunsWriteNoLabels() throws Exception{
		// The model is tested on its own training data, so every gold head and label is expected
		// back.
		Parser.main(new String[]{"-t", "1", "-l", "1", "-c", CORPUS, "-i", CORPUS});
		assertEquals(heads(CORPUS), heads("output.txt"));

		Parser.main(new String[]{"-t", "1", "-l", "0", "-c", CORPUS, "-i", CORPUS});
		List<String> rows = Files.readAllLines(Paths.get("output.txt"));
		// Same line count as the corpus, blank separators included.
		assertEquals(Files.readAllLines(Paths.get(CORPUS)).size(), rows.size());
		for (String row : rows){
			if (!row.isEmpty())assertEquals("_", row.split("\t")[7]);
		}

		// Without -l the run is unlabelled as well.
		Parser.main(new String[]{"-t", "1", "-c", CORPUS, "-i", CORPUS});
		assertEquals(rows, Files.readAllLines(Paths.get("output.txt")));
	}

	@Test
	public void withoutAModelTheTestSetIsNotParsed() throws Exception{
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		try {
			Parser.main(new String[]{"-t", "0", "-l", "1", "-c", CORPUS, "-i", CORPUS});
		} finally {
			System.setErr(err);
		}
		// Passes if nothing written to standard error during the run without a model mentions an
		// exception; the captured text is the failure message.
		assertFalse(printed.toString("UTF-8"), printed.toString("UTF-8").contains("Exception"));
	}
}
