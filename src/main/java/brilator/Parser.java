/*
 * Runs the parser end to end: training reads a tab-separated treebank and replays each sentence
 * through Oracle's gold moves while PercModel writes one feature line per state, then learns a
 * perceptron from that file. parsing walks the test sentences the same way but asks the learned
 * model for each move, and writes the resulting heads and labels to output.txt. Both methods apply
 * the four transition codes to the stack and buffer in the same way. parsing relies on the feature
 * and class numbering that training stored in the shared PercModel.
 */
package brilator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import perceptron.DataReader;
import perceptron.Instance;
import perceptron.Perceptron;
import perceptron.PerceptronModel;

public class Parser {
	

	/**
	 * Static flags read by Oracle and by training; main overwrites both from the -t and -l
	 * options.
	 */
	public static boolean training = true;
	public static boolean labelled = true;
	private PercModel perceptronM;
	private BufferedWriter bw;
	/**
	 * Stays null unless training ran with the training flag on.
	 */
	public PerceptronModel model;
	
	public Parser(){
		perceptronM = new PercModel();
		try {     
			 // Created at construction, so output.txt is emptied even if parsing never runs.
			 bw = new BufferedWriter(new FileWriter("output.txt"));
		} catch( IOException e ) {
			e.printStackTrace();
		}	
	}

	
	public void training(String trainingSet){

		System.out.println("Loading treebank.");
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(trainingSet));
			ArrayList<ArrayList<String[]>> corpus = new ArrayList<ArrayList<String []>>();
			ArrayList<String[]> cSentence = new ArrayList<String[]>();			
			while(br.ready()){
				String line = br.readLine();					
				// A blank line ends a sentence, so a final sentence with no blank line after it is
				// never added to the corpus.
				if (line.isEmpty()){
					corpus.add(cSentence);
					cSentence = new ArrayList<String[]>();
				}
				else{				
					String[] split = line.split("\t");					
					cSentence.add(split);
				}				
			}
			br.close();
			Oracle oracle = new Oracle();			
			// Artificial root row with id 0, head -1 and every other column ROOT; it sits at the
			// bottom of the buffer, so it is the last token to leave it.
			String[] root = new String[10];
			root[0] = "0";
			for (int i = 1; i < 10; i++){
				root[i] = "ROOT";
			}
			root[6] = "-1";
			for (int i = 0; i < corpus.size(); i++){
				ArrayList<String[]> buffer = new ArrayList<String[]>();
				ArrayList<String[]> sentence = corpus.get(i);
				buffer.add(root);
				// Maps each head id to the first dependent listed for it; tokens 2 and 5 both
				// headed by 3 store 3 with child 2.
				HashMap<String, String> leftMostChilds = new HashMap<String, String>();
				for (int k = 0; k < sentence.size(); k++){
					String child = sentence.get(k)[0];
					String head = sentence.get(k)[6]; 
					if (leftMostChilds.get(head) == null)leftMostChilds.put(head,child);
				}
				
				
				// Pushing in reverse order leaves the first token at the end of the list, where
				// the transitions read b0.
				for (int k = sentence.size()-1; k >= 0; k--){
					buffer.add(sentence.get(k));
				}
				ArrayList<String[]> stack = new ArrayList<String[]>();			
				// Both are keyed by the dependent's id: arcs gives its head id, labels its
				// relation.
				HashMap<String, String> arcs = new HashMap<String, String>();
				HashMap<String, String> labels = new HashMap<String, String>();
				
				ArrayList<String> listOfTransitions = new ArrayList<String>();
				
				while(!buffer.isEmpty()){
					Transition transition = oracle.getTransition(stack, buffer, leftMostChilds, arcs);						

					// The state's features are written before this move joins the history, so
					// history features cover only earlier moves.
					perceptronM.addLine(true, transition.type, transition.label, stack, buffer, labels, listOfTransitions);
					listOfTransitions.add(transition.type + "");
					
					// Shift moves b0 to the stack; reduce pops the stack; left-arc makes b0 the
					// head of s0 and pops s0; right-arc makes s0 the head of b0 and pushes b0.
					if (transition.type == 0){
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);
					}
					else if (transition.type == 1){					
						stack.remove(stack.size()-1);
					}
					else if (transition.type == 2){				
						arcs.put(stack.get(stack.size()-1)[0], buffer.get(buffer.size()-1)[0]);
						labels.put(stack.get(stack.size()-1)[0], transition.label);
						stack.remove(stack.size()-1);
					}
					else if (transition.type == 3){								
						arcs.put(buffer.get(buffer.size()-1)[0], stack.get(stack.size()-1)[0]);
						labels.put(buffer.get(buffer.size()-1)[0], transition.label);					
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);	
					}				
				}			
			}						

			// The training file must be closed before DataReader reads it back.
			perceptronM.closeBuffers(true);
			String[] args = new String[1];
			args[0] = "perceptron_train.perceptron";
			if (training){
				System.out.println("Training a perceptron model (may take a while)");
				DataReader reader = new DataReader();
				reader.init(args);
				Instance[] train_data = reader.getInstances(args[0]);
				int iterations = 5;
				model = Perceptron.learn(train_data, iterations);			
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}			
	}
	
	
	public void parsing(String testSet){

		System.out.println("Loading test-set.");
		
		BufferedReader br;
		try {
			br = new BufferedReader(new FileReader(testSet));
			ArrayList<ArrayList<String[]>> corpus = new ArrayList<ArrayList<String []>>();
			ArrayList<String[]> cSentence = new ArrayList<String[]>();			
			while(br.ready()){
				String line = br.readLine();					
				if (line.isEmpty()){
					corpus.add(cSentence);
					cSentence = new ArrayList<String[]>();
				}
				else{				
					String[] split = line.split("\t");					
					cSentence.add(split);
				}				
			}
			int prediction = 0;		
			br.close();
			String[] root = new String[10];
			root[0] = "0";
			for (int i = 1; i < 10; i++){
				root[i] = "ROOT";
			}
			root[6] = "-1";
			System.out.println("Parsing...");
			for (int i = 0; i < corpus.size(); i++){
				ArrayList<String[]> buffer = new ArrayList<String[]>();
				ArrayList<String[]> sentence = corpus.get(i);
				buffer.add(root);						
				for (int k = sentence.size()-1; k >= 0; k--){
					buffer.add(sentence.get(k));
				}
									
				ArrayList<String[]> stack = new ArrayList<String[]>();						
				HashMap<String, String> arcs = new HashMap<String, String>();
				HashMap<String, String> labels = new HashMap<String, String>();
				
				ArrayList<String> listOfTransitions = new ArrayList<String>();
				// The sentence is done once the root row, the buffer's bottom, has been moved to
				// the stack by a shift or right-arc.
				while(!buffer.isEmpty()){

					Transition transition = new Transition();

					// With an empty stack only a shift is possible, so the model is not asked.
					if (stack.isEmpty()){
						transition.type = 0;
					}
					else{
						
						// Each state is written alone to the test file, because addLine reopens
						// it, and the file is closed so DataReader's first instance is this state.
						perceptronM.addLine(false, -1, "?", stack, buffer, labels, listOfTransitions);
						perceptronM.closeBuffers(false);		
						
						String[] args = new String[1];
						args[0] = "perceptron_test.perceptron";
						try {
							
								DataReader reader = new DataReader();
								reader.init(args);
								Instance[] test_data = reader.getInstances(args[0]);
								prediction = model.predict(test_data[0]);								
								
							} catch (IOException e) {
								e.printStackTrace();
							}								
							// The class number maps back to its "type=label" key; unlabelled
							// training stored the label as the text null.
							String s = perceptronM.getperceptronTransitionSingleInt(prediction);
							String[] transSplit = s.split("=");
							transition.type = Integer.parseInt(transSplit[0]);
							transition.label = transSplit[1];
						}										
					
					// Parsing keeps the same move history as training so that its history features
					// line up.
					listOfTransitions.add(transition.type + "");
					
					if (transition.type == 0){
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);
					}
					else if (transition.type == 1){					
						stack.remove(stack.size()-1);
					}
					else if (transition.type == 2){				
						arcs.put(stack.get(stack.size()-1)[0], buffer.get(buffer.size()-1)[0]);
						labels.put(stack.get(stack.size()-1)[0], transition.label);
						stack.remove(stack.size()-1);
					}
					else if (transition.type == 3){								
						arcs.put(buffer.get(buffer.size()-1)[0], stack.get(stack.size()-1)[0]);
						labels.put(buffer.get(buffer.size()-1)[0], transition.label);					
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);	
					}				
				}																						
				// Tokens never given a head fall back to head 0, and missing or null labels print
				// as _; every other column is copied from the input.
				for (int x = 0; x < sentence.size(); x++){
					String[] token = sentence.get(x);
					String head = arcs.get(token[0]);
					String label = labels.get(token[0]);
					if (head == null)head = "0";
					if (label == null || label.equals("null"))label = "_";
					bw.write(token[0]+"\t"+token[1]+"\t"+token[2]+"\t"+token[3]+"\t"+token[4]+"\t"+token[5]+"\t"+head+"\t"+label+"\t"+token[8]+"\t"+token[9]+"\n");
				}
				bw.write("\n");
				System.out.print(i + " ");
				// Progress output: sentence indices, with a line break after every twentieth.
				if (i%20 == 0 && i != 0)System.out.println();
			}
			System.out.println();
					
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Closing flushes the sentences written before a failure too.
			try {
				bw.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}			
	}
	
	
	/**
	 * training() always runs first. It fills PercModel's feature and class maps, which parsing
	 * looks up.
	 */
	public static void main(String args[]){
		// Constructing the parser opens output.txt and both perceptron files before any option is
		// read.
		Parser p = new Parser(); 
		
		OptionBuilder.withArgName("training");
		OptionBuilder.hasArg(true);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("training");
		OptionBuilder.withLongOpt("training");
		// The options are -t for the training flag, -l for the labelled flag, -c for the training
		// treebank path and -i for the test set path.
		Option opt = OptionBuilder.create("t");
		
		OptionBuilder.withArgName("labelled");
		OptionBuilder.hasArg(true);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("labelled");
		OptionBuilder.withLongOpt("labelled");
		Option optL = OptionBuilder.create("l");		

		OptionBuilder.withArgName("trainingcorpus");
		OptionBuilder.hasArg(true);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("ssynt treebank");
		OptionBuilder.withLongOpt("tssynt");
		Option ssOpt = OptionBuilder.create("c");
		
		OptionBuilder.withArgName("testset");
		OptionBuilder.hasArg(true);
		OptionBuilder.isRequired(false);
		OptionBuilder.withDescription("dsynt treebank");
		OptionBuilder.withLongOpt("tdsynt");
		Option dsOpt = OptionBuilder.create("i");

		Options options = new Options();	
		options.addOption(opt);
		options.addOption(optL);
		options.addOption(ssOpt);
		options.addOption(dsOpt);

		CommandLineParser parser = new BasicParser();
		CommandLine line;
		try {
			line = parser.parse( options, args );
			
			// Only the value 1 turns each flag on; a missing option leaves it off.
			training = false;
			if ("1".equals(line.getOptionValue("t")))training = true;
			
			labelled = false;
			if ("1".equals(line.getOptionValue("l")))labelled = true;
			
			p.training(line.getOptionValue("c"));
			// Parsing predicts with the learned model, so without one there is nothing to parse with.
			if (p.model != null)p.parsing(line.getOptionValue("i"));
			else System.err.println("No model was learned (-t 1 learns one), so the test set is not parsed.");

		} catch (ParseException e) {
			e.printStackTrace();
		}	
	}

}
