/*
 * Turns parser states into numbered feature lines for the perceptron files and maps predicted
 * class numbers back to transitions. addLine names each feature as text, gives each new name the
 * next number, and writes the class number followed by the feature tokens. Training lines go to
 * perceptron_train.perceptron, while each test state overwrites perceptron_test.perceptron. Both
 * numbering maps live in this object and are never cleared, so a class learned in training decodes
 * through the same instance.
 */
package brilator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class PercModel {
	
	/**
	 * Last numbers handed out; both start at 0, so the first feature and the first class are
	 * numbered 1.
	 */
	int next = 0;
	int nextTransition = 0;
	/**
	 * Maps feature text to its "n:1.0" token, and "type=label" to its class number as text.
	 */
	private HashMap<String, String> featureTranslation = new HashMap<String, String>();
	private HashMap<String, String> transTranslation = new HashMap<String, String>();
	BufferedWriter bwTrain;
	BufferedWriter bwTest;
	
	public PercModel(){
		try {             
			bwTrain = new BufferedWriter(new FileWriter("perceptron_train.perceptron"));
			 bwTest = new BufferedWriter(new FileWriter("perceptron_test.perceptron"));
			
		} catch( IOException e ) {
			e.printStackTrace();
		}		
	}
	
	
	/**
	 * Reverse lookup by a linear scan of the class map; returns null when no class has that
	 * number.
	 */
	public String getperceptronTransition(String perceptronTransition){
		Set<String> transitions = transTranslation.keySet();
		Iterator<String> dpIt = transitions.iterator();
		while(dpIt.hasNext()){
			String transition = dpIt.next();
			String perceptronAux = transTranslation.get(transition);			
			if (perceptronAux.equals(perceptronTransition))return transition;
		}
		return null;
	}
	
	
	/**
	 * Closes only the chosen writer; the training writer must be closed before its file is read
	 * back.
	 */
	public void closeBuffers(boolean train){
		try {
			if (train){
				bwTrain.close();
			}
			else {
				bwTest.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void addNewFeature(String feature){
		String perceptronFeat = featureTranslation.get(feature);
		if (perceptronFeat == null){
			next++;
			// The third distinct feature, for example, is stored as "3:1.0".
			featureTranslation.put(feature, next+":1.0");
		}
	}
	private void addNewTransition(String transition){
		String perceptronFeat = transTranslation.get(transition);
		if (perceptronFeat == null){
			nextTransition++;
			transTranslation.put(transition, nextTransition+"");
		}
	}
	
	
	
	/**
	 * Only the file's last line is used, parsed as a double and truncated, so "2.0" looks up class
	 * "2"; an empty file leaves an empty string, which parseDouble rejects.
	 */
	public String getperceptronTransitionSingleFile(String file){	
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(file));		
			String perceptronTransition = ""; 
			while(br.ready()){
				perceptronTransition = br.readLine();
			}
			br.close();	
			Double transition = Double.parseDouble(perceptronTransition);
			Integer transInt = transition.intValue();
			
			Set<String> transitionSet = transTranslation.keySet();
			Iterator<String> dpIt = transitionSet.iterator();
			while(dpIt.hasNext()){
				String transOutput = dpIt.next();
				String perceptronAux = transTranslation.get(transOutput);			
				if (perceptronAux.equals(transInt.toString()))return transOutput;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same reverse lookup as getperceptronTransition, starting from an integer class.
	 */
	public String getperceptronTransitionSingleInt(Integer i){		
		Set<String> transitionSet = transTranslation.keySet();
		Iterator<String> dpIt = transitionSet.iterator();
		while(dpIt.hasNext()){
			String transOutput = dpIt.next();
			String perceptronAux = transTranslation.get(transOutput);			
			if (perceptronAux.equals(i.toString()))return transOutput;
		}
		return null;
	}
	
	
	public void addLine(boolean train, int transition, String label, ArrayList<String[]> stack, ArrayList<String[]> buffer, HashMap<String, String> labels, ArrayList<String> listOfTransitions){
		
		 String line = "";
		 
		if (train){			
			// The class key joins the move and its label with =, as in "3=obj"; a null label
			// becomes "3=null".
			String tranLabel = transition + "=" + label;			
			addNewTransition(tranLabel);
			line += transTranslation.get(tranLabel);
		}
		else{
			try {			
				// Reopening empties the test file, so it holds only the current state.
				if (bwTest != null)bwTest.close();
				bwTest = new BufferedWriter(new FileWriter("perceptron_test.perceptron"));				
			} catch( IOException e ) {
				e.printStackTrace();
			}
			line += "1";
		}
		String[] empty = new String[10];
		for (int i = 0; i < 10; i++) empty[i] = "-1";		
		
		// Stack and buffer slots both count from the end, so s0 is the stack top and b0 the next
		// token. Missing slots use a row of "-1".
		String[] s0 = stack.isEmpty() ? empty: stack.get(stack.size()-1);
		String[] s1 = stack.size()>1 ? stack.get(stack.size()-2): empty;
		String[] s2 = stack.size()>2 ? stack.get(stack.size()-3): empty;
		String[] s3 = stack.size()>3 ? stack.get(stack.size()-4): empty;
		String[] s4 = stack.size()>4 ? stack.get(stack.size()-5): empty;	
	
		
		String[] b0 = buffer.isEmpty() ? empty: buffer.get(buffer.size()-1);
		String[] b1 = buffer.size()>1 ? buffer.get(buffer.size()-2): empty;
		String[] b2 = buffer.size()>2 ? buffer.get(buffer.size()-3): empty;
		String[] b3 = buffer.size()>3 ? buffer.get(buffer.size()-4): empty;
		String[] b4 = buffer.size()>4 ? buffer.get(buffer.size()-5): empty;
		
				
		// Adds up to the last eight moves; indices below 0 throw and are skipped by the empty
		// catch. Each move's text is its own feature, so a repeated move repeats the same token
		// whatever its position.
		for (int i = listOfTransitions.size()-1; i > listOfTransitions.size()-9; i--){
			try{
				String historyTrans = listOfTransitions.get(i);
				addNewFeature(historyTrans);
				line += (" " + featureTranslation.get(historyTrans));
			}catch (Exception e){
				
			}
		}
		//add a feature		
		addNewFeature("posS0=" + s0[4]);
		line += (" " + featureTranslation.get("posS0=" + s0[4]));
		addNewFeature("posS1=" + s1[4]);
		line += (" " + featureTranslation.get("posS1=" + s1[4]));
		addNewFeature("posB0=" + b0[4]);
		line += (" " + featureTranslation.get("posB0=" + b0[4]));
		addNewFeature("posB1=" + b1[4]);
		line += (" " + featureTranslation.get("posB1=" + b1[4]));
		addNewFeature("posB2=" + b2[4]);
		line += (" " + featureTranslation.get("posB2=" + b2[4]));
		addNewFeature("posB3=" + b3[4]);
		line += (" " + featureTranslation.get("posB3=" + b3[4]));	
		// Gives the relation already assigned to s0, or "deprelS0=null" while s0 has none.
		addNewFeature("deprelS0=" + labels.get(s0[0]));
		line += (" " + featureTranslation.get("deprelS0=" + labels.get(s0[0])));
		
		addNewFeature("formS0=" + s0[1]);
		line += (" " + featureTranslation.get("formS0=" + s0[1]));
		addNewFeature("formB0=" + b0[1]);
		line += (" " + featureTranslation.get("formB0=" + b0[1]));
				
		addNewFeature("featB0=" + b0[5]);
		line += (" " + featureTranslation.get("featB0=" + b0[5]));	
		addNewFeature("featB1=" + b1[5]);
		line += (" " + featureTranslation.get("featB1=" + b1[5]));
		addNewFeature("featS0=" + s0[5]);
		line += (" " + featureTranslation.get("featS0=" + s0[5]));
		addNewFeature("featS1=" + s1[5]);
		line += (" " + featureTranslation.get("featS1=" + s1[5]));	
		
		try {
			// Each call writes one line: the class first, then the history and state tokens.
			if (train)bwTrain.write(line + "\n");
			else bwTest.write(line + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
}
