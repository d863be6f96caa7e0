/*
 * Turns parser configurations into sparse binary libsvm features and maps predicted class numbers
 * back to transitions. addLine writes one feature line per call to a training or test file, and
 * getNodes builds the same features as svm_node arrays. Both draw on one shared dictionary that
 * gives each new feature string the next id from 1, so ids depend on the order in which
 * configurations are seen. Transitions, written as type=label, receive class numbers only in
 * training mode, and the lookup methods turn a class number back into that string.
 */
package pritavan;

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
	 * Last feature id handed out; it starts at 0, so the first id is 1.
	 */
	int next = 0;
	/**
	 * Last class number handed out to a transition; classes also start at 1.
	 */
	int nextTransition = 0;
	/**
	 * Maps a feature string to its libsvm token, e.g. the third new feature maps to "3:1".
	 */
	private HashMap <String, String> featureTranslation = new HashMap<String, String>();
	/**
	 * Maps a feature string to its bare id, which getNodes reads.
	 */
	private HashMap <String, Integer> featureTranslationInt = new HashMap<String, Integer>();
	private HashMap <String, String> transTranslation= new HashMap<String, String>();
	/**
	 * Inverse of transTranslation, used by getSVMTransitionSingleFile.
	 */
	private HashMap <String, String> transTranslationOtherway= new HashMap<String, String>();
	BufferedWriter bwTrain;
	BufferedWriter bwTest;
	
	public SvmModel(){
		try {
			// Opening truncates any earlier file content; a writer whose open fails stays null.
			bwTrain = new BufferedWriter(new FileWriter("svm_train.svm"));
			bwTest = new BufferedWriter(new FileWriter("svm_test.svm"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Scans every registered transition for the one whose class number equals the given text,
	 * returning null when none matches.
	 */
	public String getSVMTransition( String svmTransition){
		Set<String> transitions = transTranslation.keySet();
		Iterator<String> dpIt = transitions.iterator();
		while(dpIt.hasNext()){
			String transition = dpIt.next();
			String svmAux = transTranslation.get(transition);
			if(svmAux.equals(svmTransition))
				return transition;
		}
		
		return null; 
	}
	
	
	/**
	 * Closes only the writer picked by the flag; the other stays open.
	 */
	public void closeBuffers(boolean train){
		try {
			if(train){
				bwTrain.close();
			}else{
				bwTest.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Registers a feature only the first time it is seen, so one string always keeps one id.
	 */
	private void addNewFeature(String feature){
		String svmFeat = featureTranslation.get(feature);
		if(svmFeat == null){
			next = next + 1;
			featureTranslation.put(feature, next+":1");
			featureTranslationInt.put(feature, next);
		}
	}
	
	
	private void addNewTransition(String transition) {
		String  svmFeat = transTranslation.get(transition);
		if(svmFeat == null){
			nextTransition = nextTransition + 1;
			transTranslation.put(transition, nextTransition+"");
			transTranslationOtherway.put(nextTransition+"",transition);
		}
		
	}
	
	/**
	 * Reads the last line of a prediction file, e.g. "3.0", truncates it to class 3 and returns
	 * the transition stored for that class. It returns null for an unknown class or after an
	 * IOException; an empty file leaves the text empty, which Double.parseDouble rejects with an
	 * exception.
	 */
	public String getSVMTransitionSingleFile(String file){
		try {
			BufferedReader br = new BufferedReader (new FileReader(file));
			String svmTransition = "";
			while(br.ready()){
				svmTransition = br.readLine();
			}
			br.close();
			Double transition = Double.parseDouble(svmTransition);
			Integer transInt = transition.intValue();
			return transTranslationOtherway.get(transInt+"");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	// adds a new line to the trainingset or test set is feature file
	public void addLine(boolean train, int transition, String label, ArrayList<String[]> stack, ArrayList<String[]> buffer, HashMap<String,String> labels, ArrayList<String> listOfTransitions){
		// The line starts with the class: in training the transition's number, registered if new
		// (type 2 with a null label gives "2=null"); in testing the placeholder "1".
		String line = "";
		if(train){
			String tranLabel = transition+"="+label;
			addNewTransition(tranLabel);
			line += transTranslation.get(tranLabel);	
		}
		 else{
			 try {
				// In test mode the file is reopened on every call, so it holds only the current
				// configuration's line.
				if (bwTest != null)bwTest.close();
				bwTest = new BufferedWriter (new FileWriter("svm_test.svm"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			line +="1";
		 }
		// Fills a missing stack or buffer position; every column reads "-1", so an empty buffer
		// yields the feature "posB0=-1".
		String [] empty = {"-1","-1","-1","-1","-1","-1","-1","-1","-1","-1"};
		String [] s0 = (!stack.isEmpty() ? stack.get(stack.size()-1) : empty);
		String [] s1 = (stack.size() > 1 ? stack.get(stack.size()-2) : empty);
		String [] s2 = (stack.size() > 2 ? stack.get(stack.size()-3) : empty);
		String [] s3 = (stack.size() > 3 ? stack.get(stack.size()-4) : empty);
		String [] s4 = (stack.size() > 4 ? stack.get(stack.size()-5) : empty);
		
		// The stack top and the buffer front are their last elements.
		String [] b0 = (!buffer.isEmpty() ? buffer.get(buffer.size()-1) : empty);
		String [] b1 = (buffer.size() > 1 ? buffer.get(buffer.size()-2) : empty);
		String [] b2 = (buffer.size() > 2 ? buffer.get(buffer.size()-3) : empty);
		String [] b3 = (buffer.size() > 3 ? buffer.get(buffer.size()-4) : empty);
		String [] b4 = (buffer.size() > 4 ? buffer.get(buffer.size()-5) : empty);
	
		// Walks back over the last eight history entries; with fewer, a negative index throws and
		// the catch drops only that step, e.g. size 3 adds entries 2, 1 and 0.
		for(int i = listOfTransitions.size()-1; i > listOfTransitions.size() - 9; i--){
			try {
				String hTra = listOfTransitions.get(i);
				addNewFeature(hTra);
				line += " "+featureTranslation.get(hTra);
			} catch (Exception e) {
			}
		}
		// Column 4 of a token row feeds the pos features, column 1 the form features and column 5
		// the feat features.
		addNewFeature("posS0="+s0[4]);
		line += " "+featureTranslation.get("posS0="+s0[4]);
		
		addNewFeature("posS1="+s1[4]);
		line += " "+featureTranslation.get("posS1="+s1[4]);

		addNewFeature("posB0="+b0[4]);
		line += " "+featureTranslation.get("posB0="+b0[4]);

		addNewFeature("posB1="+b1[4]);
		line += " "+featureTranslation.get("posB1="+b1[4]);

		addNewFeature("posB2="+b2[4]);
		line += " "+featureTranslation.get("posB2="+b2[4]);
		
		addNewFeature("posB3="+b3[4]);
		line += " "+featureTranslation.get("posB3="+b3[4]);
		
		// labels is keyed by token id; for a token without an entry the lookup gives null and the
		// feature reads "deprelS0=null".
		addNewFeature("deprelS0="+labels.get(s0[0]));
		line += " "+featureTranslation.get("deprelS0="+labels.get(s0[0]));
		
		addNewFeature("formS0="+s0[1]);
		line += " "+featureTranslation.get("formS0="+s0[1]);
		
		addNewFeature("formB0="+b0[1]);
		line += " "+featureTranslation.get("formB0="+b0[1]);
		
		addNewFeature("featB0="+b0[5]);
		line += " "+featureTranslation.get("featB0="+b0[5]);

		addNewFeature("featB1="+b1[5]);
		line += " "+featureTranslation.get("featB1="+b1[5]);
		
		addNewFeature("featS0="+s0[5]);
		line += " "+featureTranslation.get("featS0="+s0[5]);
		
		addNewFeature("featS1="+s1[5]);
		line += " "+featureTranslation.get("featS1="+s1[5]);			
		

		// libsvm reads a line's ids in rising order, each once, but ids are given in first-seen
		// order and the history can repeat a transition.
		TreeSet<Integer> ids = new TreeSet<Integer>();
		// Token 0 of the split is the class and each later token is "id:1"; for example "2 5:1 3:1
		// 5:1" becomes "2 3:1 5:1".
		String[] feats = line.split(" ");
		for(int i = 1; i < feats.length; i++)
			ids.add(Integer.parseInt(feats[i].split(":")[0]));
		line = feats[0];
		for(Integer id : ids)
			line += " "+id+":1";

		try {
			if(train)
				bwTrain.write(line+"\n");
			else
				bwTest.write(line+"\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
		

	}
	
	// builds the libsvm feature nodes for the current configuration
	public svm_node[] getNodes(boolean train, int transition, String label, ArrayList<String[]> stack, ArrayList<String[]> buffer, HashMap<String,String> labels, ArrayList<String> listOfTransitions){
		// Builds the same features as addLine, in the same order, so both share ids; features
		// unseen so far get new ids here too.
		ArrayList <svm_node> listNodes = new ArrayList<svm_node>();
		String [] empty = {"-1","-1","-1","-1","-1","-1","-1","-1","-1","-1"};
		String [] s0 = (!stack.isEmpty() ? stack.get(stack.size()-1) : empty);
		String [] s1 = (stack.size() > 1 ? stack.get(stack.size()-2) : empty);
		String [] s2 = (stack.size() > 2 ? stack.get(stack.size()-3) : empty);
		String [] s3 = (stack.size() > 3 ? stack.get(stack.size()-4) : empty);
		String [] s4 = (stack.size() > 4 ? stack.get(stack.size()-5) : empty);
		
		String [] b0 = (!buffer.isEmpty() ? buffer.get(buffer.size()-1) : empty);
		String [] b1 = (buffer.size() > 1 ? buffer.get(buffer.size()-2) : empty);
		String [] b2 = (buffer.size() > 2 ? buffer.get(buffer.size()-3) : empty);
		String [] b3 = (buffer.size() > 3 ? buffer.get(buffer.size()-4) : empty);
		String [] b4 = (buffer.size() > 4 ? buffer.get(buffer.size()-5) : empty);
		
		
		
	
		// Same eight-entry window as in addLine; an out-of-range index throws inside the try and
		// only that entry is dropped.
		for(int i = listOfTransitions.size()-1; i > listOfTransitions.size() - 9; i--){
			try {
				String hTra = listOfTransitions.get(i);
				addNewFeature(hTra);
				svm_node n = new svm_node();
				n.index = featureTranslationInt.get(hTra);
				n.value = 1.0;
				listNodes.add(n);
			} catch (Exception e) {
			}
		}
		addNewFeature("posS0="+s0[4]);
		svm_node n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posS0="+s0[4]);
		listNodes.add(n);
		
		addNewFeature("posS1="+s1[4]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posS1="+s1[4]);
		listNodes.add(n);

		addNewFeature("posB0="+b0[4]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posB0="+b0[4]);
		listNodes.add(n);

		addNewFeature("posB1="+b1[4]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posB1="+b1[4]);
		listNodes.add(n);

		addNewFeature("posB2="+b2[4]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posB2="+b2[4]);
		listNodes.add(n);
		
		addNewFeature("posB3="+b3[4]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("posB3="+b3[4]);
		listNodes.add(n);
		
		addNewFeature("deprelS0="+labels.get(s0[0]));
		n = new svm_node();
		n.value =  1.0;
		n.index = featureTranslationInt.get("deprelS0="+labels.get(s0[0]));
		listNodes.add(n);
		
		addNewFeature("formS0="+s0[1]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("formS0="+s0[1]);
		listNodes.add(n);
		
		
		addNewFeature("formB0="+b0[1]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("formB0="+b0[1]);
		listNodes.add(n);
		
		addNewFeature("featB0="+b0[5]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("featB0="+b0[5]);
		listNodes.add(n);

		addNewFeature("featB1="+b1[5]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("featB1="+b1[5]);
		listNodes.add(n);
		
		addNewFeature("featS0="+s0[5]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("featS0="+s0[5]);
		listNodes.add(n);
		
		addNewFeature("featS1="+s1[5]);
		n = new svm_node();
		n.value = 1.0;
		n.index = featureTranslationInt.get("featS1="+s1[5]);
		listNodes.add(n);
		
		// Rising indices, each once, as in addLine's lines.
		listNodes.sort((a, b) -> a.index - b.index);
		// After sorting, walking from the end removes each node whose index equals its left
		// neighbour's, e.g. indices 3, 5, 5 become 3, 5.
		for(int i = listNodes.size()-1; i > 0; i--)
			if(listNodes.get(i).index == listNodes.get(i-1).index) listNodes.remove(i);
		svm_node[] toRet = new svm_node[listNodes.size()];
		for(int i = 0; i < listNodes.size(); i++)
			toRet[i] = listNodes.get(i);
		return toRet;
		
	}

	/**
	 * Same lookup as getSVMTransition, but it takes the class as an Integer; it returns null when
	 * no transition has that class.
	 */
	public String getSvmTransitionSingleInt(Integer i) {
		Set<String> transitionSet = transTranslation.keySet();
		Iterator<String> dpIt = transitionSet.iterator();
		while(dpIt.hasNext()){
			String transOutput = dpIt.next();
			String svmAux = transTranslation.get(transOutput);
			if(svmAux.equals(i.toString()))
				return transOutput;
		}
		return null;
		
	}
	
}
