/*
 * Checks that both feature writers, brilator's PercModel and pritavan's SvmModel, take the last
 * element of the stack list as s0. It compares the first feature of a one-token stack with that of
 * a two-token stack that has the same top.
 */
package brilator;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import pritavan.SvmModel;

public class StackTopFeaturesTest {

	/**
	 * A ten-column row with the form in columns 1 and 2, the POS in columns 3 and 4, head 0 and
	 * label "_".
	 */
	public static String[] row(String id, String form, String pos){
		return new String[]{id, form, form, pos, pos, "_", "0", "_", "_", "_"};
	}

	/**
	 * With no history the first feature is posS0, and in a new SvmModel it gets the lowest index:
	 * the stack [the, man] (man on top) and the stack [man] must give it the same index, the one
	 * of posS0=NN.
	 */
	@Test
	public void s0IsTheTopOfTheStack() throws Exception{
		String[] the = row("1", "the", "DT"), man = row("2", "man", "NN"), sees = row("3", "sees", "VBZ");
		// Laid out like Parser's buffer, with ROOT at index 0 and sees last as the front, so sees
		// is b0 in both states.
		ArrayList<String[]> buffer = new ArrayList<String[]>(Arrays.asList(row("0", "ROOT", "ROOT"), sees));
		ArrayList<String[]> both = new ArrayList<String[]>(Arrays.asList(the, man));
		ArrayList<String[]> top = new ArrayList<String[]>(Arrays.<String[]>asList(man));
		HashMap<String, String> labels = new HashMap<String, String>();
		ArrayList<String> history = new ArrayList<String>();

		PercModel perceptronM = new PercModel();
		perceptronM.addLine(true, 0, null, both, buffer, labels, history);
		perceptronM.addLine(true, 0, null, top, buffer, labels, history);
		// Closing flushes both lines before the file is read back.
		perceptronM.closeBuffers(true);
		List<String> lines = Files.readAllLines(Paths.get("perceptron_train.perceptron"));
		// Token 1 of each line is its first feature, since token 0 is the class.
		assertEquals(lines.get(1).split(" ")[1], lines.get(0).split(" ")[1]);

		SvmModel svmM = new SvmModel();
		assertEquals(svmM.getNodes(false, -1, "?", top, buffer, labels, history)[0].index,
				svmM.getNodes(false, -1, "?", both, buffer, labels, history)[0].index);
	}
}
