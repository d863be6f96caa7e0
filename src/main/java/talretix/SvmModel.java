/*
 * Turns parser configurations (a stack and a buffer of token rows plus a transition history) into
 * libsvm sets of binary features. Each feature string and each transition=label pair gets a
 * positive integer id on first sight. These ids live in maps shared by addLine, which writes text
 * lines to the train or test file, and getNodes, which builds svm_node arrays. Ids given out while
 * writing training lines exist only on that instance, so later lookups depend on reusing it.
 * Predicted class numbers map back to transition strings through the transition maps.
 */
package talretix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import libsvm.svm_node;

public class SvmModel {

	/**
	 * Last feature id given out; ids start at 1 because the counter is incremented before use.
	 */
	int next = 0;
	/**
	 * Last class id given out for a transition=label key, counted the same way.
	 */
	int nextTransition = 0;
	// feature -> "index:1"
	private HashMap<String, String> featureTranslation = new HashMap<String, String>();
	
	/**
	 * Same ids as featureTranslation, kept as integers for svm_node.index.
	 */
	private HashMap<String, Integer> featureTranslationInt = new HashMap<String, Integer>();
	private HashMap<String, String> transTranslation = new HashMap<String, String>();
	/**
	 * Reverse of transTranslation, from class id string to transition=label key.
	 */
	private HashMap<String, String> transTranslationOtherway = new HashMap<String, String>();
	BufferedWriter bwTrain;
	BufferedWriter bwTest;

	public SvmModel() {
		// Opening both writers truncates any existing svm_train.svm and svm_test.svm; on failure
		// the trace is printed and that writer stays null.
		try {
			bwTrain = new BufferedWriter(new FileWriter("svm_train.svm"));
			bwTest = new BufferedWriter(new FileWriter("svm_test.svm"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getSVMTransition(String svmTransition) {
		// Linear scan for the key whose class id string equals svmTransition; null if none
		// matches.
		Set<String> transitions = transTranslation.keySet();
		String transition;
		String svmAux;
		for (Iterator<String> dpIt = transitions.iterator(); dpIt.hasNext();) {
			transition = dpIt.next();
			svmAux = transTranslation.get(transition);
			if (svmAux.equals(svmTransition)) {
				return transition;
			}
		}
		return null;
	}

	/* Close SVM files */
	public void closeBuffers(boolean train) {
		try {
			// Only the writer chosen by train is closed; the other stays open.
			if (train) {
				bwTrain.close();
			} else {
				bwTest.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Add new feature to the model */
	private void addNewFeature(String feature) {
		String svmFeat = featureTranslation.get(feature);
		// A feature seen before keeps its first id, so repeats never use up a new one.
		if (svmFeat == null) {
			next++;
			featureTranslation.put(feature, next + ":1");
			featureTranslationInt.put(feature, next);
		}
	}

	private void addNewTransition(String transition) {
		String svmFeat = transTranslation.get(transition);
		// Both directions are filled together so the reverse map stays in step, e.g. the first key
		// "2=nsubj" maps to "1" and "1" maps back to it.
		if (svmFeat == null) {
			nextTransition++;
			transTranslation.put(transition, nextTransition + "");
			transTranslationOtherway.put(nextTransition + "", transition);
		}
	}

	public String getSVMTransitionSingleFile(String file){
		try {
			BufferedReader br = new BufferedReader(new FileReader(file));
			String svmTransition="";
			// Reads until the reader reports no more ready input and keeps only the last line,
			// which is taken as the predicted class.
			while(br.ready()){
				svmTransition=br.readLine();
			}
			br.close();
			// The class may be written as a real number, so it is parsed as a double and
			// truncated, e.g. "3.0" becomes 3 before the reverse lookup.
			Double transition = Double.parseDouble(svmTransition);
			Integer transInt = transition.intValue();
			return transTranslationOtherway.get(transInt+"");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/* Generates a line in the svm file in the format: value feature:value */
	public void addLine(boolean train, int transition, String label,
			ArrayList<String[]> stack, ArrayList<String[]> buffer,
			HashMap<String, String> labels,
			ArrayList<String> listOfTransitions) {

		// The line starts with the class id; in training the transition and label are joined as
		// transition=label and get an id on first sight.
		String line = "";
		if (train) {
			String tranLabel = transition + "=" + label;
			addNewTransition(tranLabel);
			line += transTranslation.get(tranLabel);
		} else {
			try {
				// Reopening truncates the file before each test line, so svm_test.svm holds only
				// the current configuration, whose class is the fixed value 1.
				if (bwTest != null)bwTest.close();
				bwTest = new BufferedWriter(new FileWriter("svm_test.svm"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			line += "1";
		}
		// Used for a missing stack or buffer position: every column reads "-1", so features become
		// e.g. posS0=-1.
		String[] empty = new String[10];
		for (int i = 0; i < 10; i++) {
			empty[i] = "-1";
		}
		// Stack top is the last element of the list.
		String[] s0 = (!stack.isEmpty()) ? stack.get(stack.size() - 1) : empty;
		String[] s1 = stack.size() > 1 ? stack.get(stack.size() - 2) : empty;
		String[] s2 = stack.size() > 2 ? stack.get(stack.size() - 3) : empty;
		String[] s3 = stack.size() > 3 ? stack.get(stack.size() - 4) : empty;
		String[] s4 = stack.size() > 4 ? stack.get(stack.size() - 5) : empty;

		// The buffer front is also its last element.
		String[] b0 = (!buffer.isEmpty()) ? buffer.get(buffer.size() - 1) : empty;
		String[] b1 = buffer.size() > 1 ? (buffer.get(buffer.size() - 2)) : empty;
		String[] b2 = buffer.size() > 2 ? (buffer.get(buffer.size() - 3)) : empty;
		String[] b3 = buffer.size() > 3 ? (buffer.get(buffer.size() - 4)) : empty;
		String[] b4 = buffer.size() > 4 ? (buffer.get(buffer.size() - 5)) : empty;

		// last 8 transitions of the history; missing ones are skipped
		for (int i = listOfTransitions.size() - 1; i > listOfTransitions.size()
				- 9; i--) {
			// The loop visits indices size-1 down to size-8. With fewer than 8 entries the
			// negative indices throw and the catch skips them, e.g. size 3 adds entries 2, 1 and 0
			// only.
			try {
				String historyTrans = listOfTransitions.get(i);
				addNewFeature(historyTrans);
				line+=" "+featureTranslation.get(historyTrans);
			} catch (Exception e) {
			}
			
		}

		// Column 4 of a token row feeds the pos features, column 1 the form features and column 5
		// the feat features; each feature is registered before its id is appended.
		addNewFeature("posS0=" + s0[4]);
		line = line + " "
				+ featureTranslation.get("posS0=" + s0[4]);

		addNewFeature("posS1=" + s1[4]);
		line = line + " "
				+ featureTranslation.get("posS1=" + s1[4]);

		addNewFeature("posB0=" + b0[4]);
		line = line + " "
				+ featureTranslation.get("posB0=" + b0[4]);

		addNewFeature("posB1=" + b1[4]);
		line = line + " "
				+ featureTranslation.get("posB1=" + b1[4]);

		addNewFeature("posB2=" + b2[4]);
		line = line + " "
				+ featureTranslation.get("posB2=" + b2[4]);

		addNewFeature("posB3=" + b3[4]);
		line = line + " "
				+ featureTranslation.get("posB3=" + b3[4]);

		// Column 0 is looked up in labels; an absent key yields null, which joins as the feature
		// deprelS0=null.
		addNewFeature("deprelS0=" + labels.get(s0[0]));
		line = line + " "
				+ featureTranslation.get("deprelS0="
						+ labels.get(s0[0]));

		addNewFeature("formS0=" + s0[1]);
		line = line + " " + featureTranslation.get("formS0=" + s0[1]);
		addNewFeature("formB0=" + b0[1]);
		line = line + " " + featureTranslation.get("formB0=" + b0[1]);

		addNewFeature("featB0=" + b0[5]);
		line = line + " " + featureTranslation.get("featB0=" + b0[5]);

		addNewFeature("featB1=" + b1[5]);
		line = line + " " + featureTranslation.get("featB1=" + b1[5]);

		addNewFeature("featS0=" + s0[5]);
		line = line + " " + featureTranslation.get("featS0=" + s0[5]);

		addNewFeature("featS1=" + s1[5]);
		line = line + " " + featureTranslation.get("featS1=" + s1[5]);

		// libsvm reads a line's ids in rising order, each once, but ids are given in first-seen
		// order and the history can repeat a transition.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		// feats[0] is the class and the rest are id:1 pairs; e.g. "4 7:1 3:1 7:1" becomes "4 3:1
		// 7:1".
		String[] feats = line.split(" ");
		for (int i = 1; i < feats.length; i++)
			ids.add(Integer.parseInt(feats[i].split(":")[0]));
		line = feats[0];
		for (Integer id : ids)
			line += " " + id + ":1";

		try {
			if (train) {
				// Lines are buffered until closeBuffers or, for the test file, the next reopen.
				bwTrain.write(line + "\n");
			} else {
				bwTest.write(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	/* Builds the svm nodes (feature index, value 1) for the current configuration */
	public svm_node[] getNodes(boolean train, int transition, String label,
			ArrayList<String[]> stack, ArrayList<String[]> buffer,
			HashMap<String, String> labels,
			ArrayList<String> listOfTransitions) {

		// Builds the same features as addLine, in the same order, as nodes of value 1; features
		// first seen here still get fresh ids.
		ArrayList<svm_node> listNodes = new ArrayList<svm_node>();
		svm_node n;
		
		String[] empty = new String[10];
		for (int i = 0; i < 10; i++) {
			empty[i] = "-1";
		}
		String[] s0 = (!stack.isEmpty()) ? stack.get(stack.size() - 1) : empty;
		String[] s1 = stack.size() > 1 ? stack.get(stack.size() - 2) : empty;
		String[] s2 = stack.size() > 2 ? stack.get(stack.size() - 3) : empty;
		String[] s3 = stack.size() > 3 ? stack.get(stack.size() - 4) : empty;
		String[] s4 = stack.size() > 4 ? stack.get(stack.size() - 5) : empty;

		String[] b0 = (!buffer.isEmpty()) ? buffer.get(buffer.size() - 1) : empty;
		String[] b1 = buffer.size() > 1 ? (buffer.get(buffer.size() - 2)) : empty;
		String[] b2 = buffer.size() > 2 ? (buffer.get(buffer.size() - 3)) : empty;
		String[] b3 = buffer.size() > 3 ? (buffer.get(buffer.size() - 4)) : empty;
		String[] b4 = buffer.size() > 4 ? (buffer.get(buffer.size() - 5)) : empty;

		// last 8 transitions of the history; missing ones are skipped
		for (int i = listOfTransitions.size() - 1; i > listOfTransitions.size()
				- 9; i--) {
			try {
				String historyTrans = listOfTransitions.get(i);
				addNewFeature(historyTrans);
				n = new svm_node();
				// The index comes from the integer map that addNewFeature filled just above.
				n.index = featureTranslationInt.get(historyTrans);
				n.value = 1;
				listNodes.add(n);
			} catch (Exception e) {
			}
		}

		addNewFeature("posS0=" + s0[4]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("posS0=" + s0[4]);
		listNodes.add(n);

		addNewFeature("posS1=" + s1[4]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("posS1=" + s1[4]);
		listNodes.add(n);

		addNewFeature("posB0=" + b0[4]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("posB0=" + b0[4]);
		listNodes.add(n);

		addNewFeature("posB1=" + b1[4]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("posB1=" + b1[4]);
		listNodes.add(n);

		addNewFeature("posB2=" + b2[4]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("posB2=" + b2[4]);
		listNodes.add(n);

		addNewFeature("posB3=" + b3[4]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("posB3=" + b3[4]);
		listNodes.add(n);

		addNewFeature("deprelS0=" + labels.get(s0[0]));
		
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("deprelS0="
				+ labels.get(s0[0]));
		listNodes.add(n);

		addNewFeature("formS0=" + s0[1]);
		n = new svm_node();n.value=1;
		n.index = featureTranslationInt.get("formS0=" + s0[1]);
		listNodes.add(n);

		addNewFeature("formB0=" + b0[1]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("formB0=" + b0[1]);
		listNodes.add(n);

		addNewFeature("featB0=" + b0[5]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("featB0=" + b0[5]);
		listNodes.add(n);

		addNewFeature("featB1=" + b1[5]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("featB1=" + b1[5]);
		listNodes.add(n);

		addNewFeature("featS0=" + s0[5]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("featS0=" + s0[5]);
		listNodes.add(n);

		addNewFeature("featS1=" + s1[5]);
		n = new svm_node();n.value=1;
		n.index =  featureTranslationInt.get("featS1=" + s1[5]);
		listNodes.add(n);

		// Rising indices, each once, as in addLine's lines.
		listNodes.sort((a, b) -> a.index - b.index);
		// Walking back from the end removes a later duplicate without shifting unvisited entries,
		// e.g. indices 3,7,7 become 3,7.
		for (int i = listNodes.size() - 1; i > 0; i--)
			if (listNodes.get(i).index == listNodes.get(i - 1).index) listNodes.remove(i);
		svm_node[] toRet = new svm_node[listNodes.size()];
		for(int i=0;i<listNodes.size();i++){toRet[i]=listNodes.get(i);}
		return toRet;
	}

	public String getSvmTransitionSingleInt(Integer i) {
		// Same reverse scan as getSVMTransition, comparing against the id's decimal text, e.g. 2
		// matches "2".
		Set<String> transitionSet = transTranslation.keySet();
		for(Iterator<String> dpIt = transitionSet.iterator(); dpIt.hasNext();){
			String transOutput = dpIt.next();
			String svmAux = transTranslation.get(transOutput);
			if(svmAux.equals(i.toString())){
				return transOutput;
			}
		}
		return null;
	}
}
