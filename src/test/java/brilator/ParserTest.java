package brilator;

import static org.junit.Assert.assertEquals;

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
		Parser.main(new String[]{"-t", "1", "-l", "1", "-c", CORPUS, "-i", CORPUS});
		assertEquals(heads(CORPUS), heads("output.txt"));

		Parser.main(new String[]{"-t", "1", "-l", "0", "-c", CORPUS, "-i", CORPUS});
		List<String> rows = Files.readAllLines(Paths.get("output.txt"));
		assertEquals(Files.readAllLines(Paths.get(CORPUS)).size(), rows.size());
		for (String row : rows){
			if (!row.isEmpty())assertEquals("_", row.split("\t")[7]);
		}
	}
}
