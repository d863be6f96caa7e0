/*
 * Checks pritavan's Parser end to end on the sample corpus. It also checks that feature ids come
 * out strictly rising, both in the svm_train.svm lines written during training and in the nodes
 * that getNodes returns.
 */
package pritavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import libsvm.svm_node;

import org.junit.Test;

public class ParserTest {

	@Test
	public void parsesItsTrainingCorpusBack() throws Exception{
		String corpus = brilator.ParserTest.CORPUS;
		Parser.main(new String[]{"-t", "1", "-l", "1", "-c", corpus, "-i", corpus});
		assertEquals(brilator.ParserTest.heads(corpus), brilator.ParserTest.heads("output.txt"));

		// libsvm reads each line's feature ids in rising order, each once.
		for (String line : Files.readAllLines(Paths.get("svm_train.svm"))){
			String[] split = line.split(" ");
			// Starting at k = 2 compares each pair of neighbouring features after the class; the
			// strict < also fails a repeated id, as in "3 5:1 5:1".
			for (int k = 2; k < split.length; k++)
				assertTrue(line, Integer.parseInt(split[k-1].split(":")[0]) < Integer.parseInt(split[k].split(":")[0]));
		}
	}

	/**
	 * The history's transition ids come first and are given last here, and "0" repeats.
	 */
	@Test
	public void nodesRiseWithEachIndexOnce(){
		ArrayList<String[]> stack = new ArrayList<String[]>(Arrays.<String[]>asList(brilator.StackTopFeaturesTest.row("1", "man", "NN")));
		ArrayList<String[]> buffer = new ArrayList<String[]>(Arrays.<String[]>asList(brilator.StackTopFeaturesTest.row("2", "sees", "VBZ")));
		HashMap<String, String> labels = new HashMap<String, String>();
		SvmModel svmM = new SvmModel();
		// This call, with no history, numbers the stack and buffer features first, so the history
		// features in the next call are numbered after them.
		svmM.getNodes(false, -1, "?", stack, buffer, labels, new ArrayList<String>());
		svm_node[] nodes = svmM.getNodes(false, -1, "?", stack, buffer, labels, new ArrayList<String>(Arrays.asList("0", "0")));
		for (int k = 1; k < nodes.length; k++)assertTrue(nodes[k-1].index < nodes[k].index);
	}
}
