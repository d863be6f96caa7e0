/*
 * Checks talretix's Parser oracle on the sample corpus. It checks the moves printOracle prints for
 * the first sentence, and that replaying all printed moves through parsingWithListOfTransitions
 * writes the gold heads and labels to output.txt.
 */
package talretix;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ParserTest {

	static final String CORPUS = brilator.ParserTest.CORPUS;

	/**
	 * What printOracle (-t -1 -l 1) prints for the corpus.
	 */
	static String oracle() throws Exception{
		// A static flag, so it stays set for every later test in the same JVM; it is what puts
		// labels into the printed moves.
		Parser.labelled = true;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new Parser().printOracle(CORPUS);
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	@Test
	public void printsTheOracleTransitionsOfEachSentence() throws Exception{
		List<String> first = new ArrayList<String>();
		// Stops at the first blank line, so only the first sentence's moves are kept.
		for (String line : oracle().split("\n")){
			if (line.isEmpty())break;
			if (!line.startsWith("["))first.add(line);
		}
		assertEquals("[SHIFT, SHIFT, LEFT-ARC(det), SHIFT, LEFT-ARC(nsubj), SHIFT, SHIFT, LEFT-ARC(det), "
				+ "RIGHT-ARC(dobj), SHIFT, LEFT-ARC(ROOT)]", first.toString());
	}

	@Test
	public void parsingWithTheOraclesTransitionsGivesTheGoldTrees() throws Exception{
		// Files.write does not create directories, so target must already exist.
		Files.write(Paths.get("target/transitions.txt"), oracle().getBytes("UTF-8"));
		new Parser().parsingWithListOfTransitions(CORPUS, "target/transitions.txt");
		assertEquals(brilator.ParserTest.heads(CORPUS), brilator.ParserTest.heads("output.txt"));
	}
}
