package pritavan;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParserTest {

	@Test
	public void parsesItsTrainingCorpusBack() throws Exception{
		String corpus = brilator.ParserTest.CORPUS;
		Parser.main(new String[]{"-t", "1", "-l", "1", "-c", corpus, "-i", corpus});
		assertEquals(brilator.ParserTest.heads(corpus), brilator.ParserTest.heads("output.txt"));
	}
}
