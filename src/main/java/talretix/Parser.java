package talretix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/** 
 * Transition-based parser.
 * 	<p>
 *  The sentences are read from a file and saved in to a datastructure.
 *  With a list of transitions, the parser applies them to each test sentence and writes the
 *  resulting heads and labels to output.txt.
 *  Otherwise, the parser can print the oracle transitions for a training set.
 *  </p>
 * 
 */
public class Parser {
	
	/**
	 * Oracle reads labelled. main overwrites both from -t and -l, except in -li mode, which exits
	 * first and keeps these defaults.
	 */
	public static boolean training = true, labelled = true; 
	
	/** 
	 * the SVM model
	 */
	private SvmModel svmM = new SvmModel();
	
	/**
	 * Opened once per Parser and closed when parsingWithListOfTransitions ends.
	 */
	private BufferedWriter bw;

	/** 
	 * Creating the writer for output.txt
	 */	
	
	public Parser() {
		try {
			// FileWriter creates or truncates output.txt in the working directory. If this fails,
			// bw stays null and the first write throws into the method's catch.
			bw = new BufferedWriter(new FileWriter("output.txt"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/** 
	 * Parsing a test set using a list of transitions
	 * @param testSet the sentences for parsing
	 * @param fileWithTransitions file with the transitions for each sentence
	 */	
	
	public void parsingWithListOfTransitions(String testSet, String fileWithTransitions) {
		System.out.println("Loading test-set and list of transitions:");
		try {
			// reading the list of transitions in an array of arrays of transitions
			ArrayList<ArrayList<String>> listTransitions = new ArrayList<ArrayList<String>>();
			BufferedReader brl = new BufferedReader(new FileReader(fileWithTransitions));
			int sentId = -1;
            ArrayList<String> set = new ArrayList<String>();
			while(brl.ready()) { 
				String line = brl.readLine();    			  			
            	// A blank line, or reaching the last line, closes the current group. The i-th
            	// group is later paired with the i-th sentence by position.
            	if (line.isEmpty() || !brl.ready()) {
            		listTransitions.add(set);
            		set = new ArrayList<String>();
            		sentId ++;
    			} 
            	else if (!line.startsWith("["))
            	{
    				// Lines starting with "[" are stack and buffer dumps from printStackBuffer and
    				// are skipped.
    				set.add(line);               	
            	}
            }  
            brl.close();
			
            // reading the test file and storing each sentence in an array of arrays of tokens
			BufferedReader br = new BufferedReader(new FileReader(testSet));
			
			// each sentence in an array with tokens in each position
			ArrayList<ArrayList<String[]>> corpus = new ArrayList<ArrayList<String[]>>();
			ArrayList<String[]> cSentence = new ArrayList<String[]>();
			
			while(br.ready()) {    			
    			String line = br.readLine();
    			// Sentences are separated by blank lines; a sentence is stored only when a blank
    			// line follows it.
    			if(line.isEmpty()){
    				corpus.add(cSentence);
    				cSentence = new ArrayList<String[]>();
    				continue;
    			}
    			// Columns are tab-separated, and at least ten are needed because indices 0 to 9
    			// are read later.
    			String[] split = line.split("\t");
    			cSentence.add(split);
			}

			//the sentences have been read in a data structure
        	br.close();		
        	
			// fixed for every sentence:
			String[] root = new String[10];
			// Artificial root: id "0", so words whose head is 0 attach to it, and head "-1" rather
			// than a word id. The same array is reused for every sentence.
			root[0] = "0";
			for(int i = 1; i < 10; i++)
				root[i] = "ROOT";
			root[6] = "-1";
        	
        	System.out.println("Parsing...");

        	for(int i = 0; i < corpus.size(); i++) {
        		// initializing a buffer
        		ArrayList<String[]> buffer = new ArrayList<String[]>();        		
        		ArrayList<String[]> sentence = corpus.get(i);
        		// initializing an iterator for the transition list of each sentence
        		Iterator<String> setOfTransIt = listTransitions.get(i).iterator();    			

        		// updating the elements in the buffer using the actual sentence
        		buffer.add(root);
        		// Words go in reversed, so the next word sits at the end. For ids 1,2,3 the buffer
        		// is [root,3,2,1], so shift takes 1 first and the root last.
        		for(int k = sentence.size()-1; k >= 0; k--)
        			buffer.add(sentence.get(k));
        		
				ArrayList<String[]> stack = new ArrayList<String[]>(); 
				HashMap<String, String> arcs = new HashMap<String, String>();
				HashMap<String, String> labels = new HashMap<String, String>();				

				ArrayList<String> listOfTransitions = new ArrayList<String>();
				
				// while there are still words in the buffer or the stack does not hold a single word
				while( ( !buffer.isEmpty() || stack.size() != 1) && setOfTransIt.hasNext()) {	
					// obtaining the transition for the current sentence status
					Transition transition = new Transition();
					String transitionString = setOfTransIt.next();
					if(transitionString.startsWith("SHIFT")) {
						transition.type = 0;	
					}
					else if(transitionString.startsWith("LEFT-ARC")) {
						transition.type = 2;
						// "LEFT-ARC(" is 9 characters; the substring drops it and the closing ")",
						// so "LEFT-ARC(nsubj)" gives "nsubj".
						transition.label = transitionString.substring(9, transitionString.length()-1);
					} else if(transitionString.startsWith("RIGHT-ARC")) {
						transition.type = 3;
						// Same with the 10-character prefix "RIGHT-ARC(".
						transition.label = transitionString.substring(10, transitionString.length()-1);
					}
					listOfTransitions.add(transition.type+"");
					// executing transition
					// shift -> updating the elements in the stack and buffer
					if(transition.type == 0) {
            			System.out.println("SHIFT");
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);
	            		printStackBuffer(stack, buffer);
					}
					else if (transition.type == 2) {
            			System.out.println("LEFT-ARC("+transition.label+")");
						// arcs maps dependent id to head id. s1 gets s0 as head and is removed, so
						// s0 stays on top.
						arcs.put(stack.get(stack.size()-2)[0], stack.get(stack.size()-1)[0]);
						labels.put(stack.get(stack.size()-2)[0], transition.label);
						stack.remove(stack.size()-2);
	            		printStackBuffer(stack, buffer);	            		
					}					
					else if (transition.type == 3) {
            			System.out.println("RIGHT-ARC("+transition.label+")");
						// Here s0 is the dependent of s1 and is popped.
						arcs.put(stack.get(stack.size()-1)[0], stack.get(stack.size()-2)[0]);
						labels.put(stack.get(stack.size()-1)[0], transition.label);
						stack.remove(stack.size()-1);						
	            		printStackBuffer(stack, buffer);
					}
				}				
				
				// write the sentence in the file
				for(int x = 0; x < sentence.size(); x++) {
					String token[] = sentence.get(x);
					String head = arcs.get(token[0]);
					String label = labels.get(token[0]);
					if(head == null) head = "0";
					// Unlabelled runs print "LEFT-ARC(null)", which parses to the text "null"; it
					// is written as "_" like a missing label.
					if(label == null || label.equals("null")) label = "_";
					// each token in a line with its columns separated by tabs
        			bw.write(token[0]+"\t"+token[1]+"\t"+token[2]+"\t"+token[3]+"\t"+token[4]+"\t"+token[5]+"\t"+head+"\t"+label+"\t"+token[8]+"\t"+token[9]+"\n");
				}
				bw.write("\n");
            	System.out.print(i+" ");
            	if(i%20 == 0 && i!= 0)
            		System.out.println();
			}
        	System.out.println();
		} catch (Exception e) {
	        e.printStackTrace();
		} finally {
			// Closing flushes the sentences written before a failure too.
			try {
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 
	 * The parser is called with command-line options:
	 * <ul>
	 * <li>-t (training): 1 means training mode, -1 prints the oracle transitions for the corpus given with -c.</li>
	 * <li>-l (labelled): 1 means that the parser computes also the transition labels.</li>
	 * <li>-c (tssynt): the corpus file.</li>
	 * <li>-i (tdsynt): the test set.</li>
	 * <li>-li (listoftras): a file with a list of transitions used to parse the corpus given with -c.</li>
	 * </ul>
	 * @param args command-line arguments
	 */
	
	public static void main(String[] args) {

		// Constructing the Parser opens output.txt, so every mode truncates it, even oracle
		// printing.
		Parser p = new Parser();
		
		Option opt, optL, ssOpt, dsOpt, listOpt;
	
		CommandLineParser parser;
		
		OptionBuilder.withArgName( "training" );
		OptionBuilder.hasArg( true );
		OptionBuilder.isRequired( false );
		OptionBuilder.withDescription( "training" );
		OptionBuilder.withLongOpt( "training" );
		opt = OptionBuilder.create( "t" );

		OptionBuilder.withArgName( "labelled" );
		OptionBuilder.hasArg( true );		
		OptionBuilder.isRequired( false );
		OptionBuilder.withDescription( "labelled" );
		OptionBuilder.withLongOpt( "labelled" );
		optL = OptionBuilder.create( "l" );

		OptionBuilder.withArgName( "trainingcorpus" );
		OptionBuilder.hasArg( true );		
		OptionBuilder.isRequired( false );
		OptionBuilder.withDescription( "ssynt treebank" );
		OptionBuilder.withLongOpt( "tssynt" );
		ssOpt = OptionBuilder.create( "c" );
		
		
		OptionBuilder.withArgName( "testset" );
		OptionBuilder.hasArg( true );		
		OptionBuilder.isRequired( false );
		OptionBuilder.withDescription( "dsynt treebank" );
		OptionBuilder.withLongOpt( "tdsynt" );
		dsOpt = OptionBuilder.create( "i" );

		OptionBuilder.withArgName( "listOfTransitions" );
		OptionBuilder.hasArg( true );		
		OptionBuilder.isRequired( false );
		OptionBuilder.withDescription( "listoftrans" );
		OptionBuilder.withLongOpt( "listoftras" );
		listOpt = OptionBuilder.create( "li" );

		
		Options options = new Options();
		options.addOption( opt );
		options.addOption( optL );
		options.addOption( ssOpt );
		options.addOption( dsOpt );
		options.addOption( listOpt );
		
		parser = new BasicParser();
		
		try {
			CommandLine line = parser.parse( options, args);
			// -li mode runs first and exits, taking the test sentences from -c, not -i.
			if(line.getOptionValue("li") != null) {	
				p.parsingWithListOfTransitions(line.getOptionValue("c"), line.getOptionValue("li"));
				System.exit(0);
			}
			training = false;
			// A missing -t or -l leaves its flag off.
			if("1".equals(line.getOptionValue("t"))) training = true;	
			labelled = false;
			if("1".equals(line.getOptionValue("l"))) labelled = true;
			// Only -1 starts work here; with any other value main just sets the flags and returns.
			if("-1".equals(line.getOptionValue("t"))) {
				p.printOracle(line.getOptionValue("c"));
				System.exit(0);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}	
		
	}
	
	/** 
	 * Print the list of transition in case of training
	 * @param trainingSet: the set of sentences
	 */	
	
	public void printOracle(String trainingSet) { 		
		
		ArrayList<String> listOfTransitions = new ArrayList<String>();
		try {
			BufferedReader br = new BufferedReader(new FileReader(trainingSet));
			
			// each sentence in an array with tokens in each position
			ArrayList<ArrayList<String[]>> corpus = new ArrayList<ArrayList<String[]>>();
			ArrayList<String[]> cSentence = new ArrayList<String[]>();
			
			while(br.ready()) {    			
    			String line = br.readLine();
    			if(line.isEmpty()){
    				corpus.add(cSentence);
    				cSentence = new ArrayList<String[]>();
    				continue;
    			}
    			String[] split = line.split("\t");
    			cSentence.add(split);
			}
        	br.close();
        	
        	Oracle oracle = new Oracle();
			
			// fixed for every sentence:
			String[] root = new String[10];
			root[0] = "0";
			for(int i = 1; i < 10; i++)
				root[i] = "ROOT";
			root[6] = "-1";
        	
        	for(int i = 0; i < corpus.size(); i++) {
				ArrayList<String[]> buffer = new ArrayList<String[]>();        		
        		ArrayList<String[]> sentence = corpus.get(i);
        		
        		// updating the elements in the buffer using the actual sentence
        		buffer.add(root);              		

        		// we have to know for each word the leftmost and rightmost child if they exists
        		HashMap<String, String> leftMostChilds = new HashMap<String, String>();
        		for(int k = 0; k < sentence.size(); k++) {
        			String child = sentence.get(k)[0];
        			String head = sentence.get(k)[6];
        			if(leftMostChilds.get(head) == null) leftMostChilds.put(head, child);
        			// we do not update when a leftmost child already exists
        		}
        		
        		HashMap<String, ArrayList<String>> rightMostChilds = new HashMap<String, ArrayList<String>>();
        		for(int k = sentence.size()-1; k >= 0; k--) {
        			String child = sentence.get(k)[0];
        			String head = sentence.get(k)[6];
        			// The values are discarded. A non-integer id or head throws
        			// NumberFormatException, which ends the whole run through the catch below.
        			Integer.parseInt(child);
        			Integer.parseInt(head);
        			// Scanning backwards, each head collects all its dependents, rightmost first.
        			// Heads 2,0,2 for ids 1,2,3 give {"2":["3","1"], "0":["2"]}.
        			if(rightMostChilds.get(head) == null) {
        				ArrayList<String> childs = new ArrayList<String>();
        				childs.add(child);
        				rightMostChilds.put(head, childs);
        			}
        			else if(rightMostChilds.get(head) != null) {
        				ArrayList<String> childs = rightMostChilds.get(head);
        				childs.add(child);
        				rightMostChilds.put(head, childs);
        			}
        		}
        		
        		// the buffer is created        		
        		for(int k = sentence.size()-1; k >= 0; k--)
        			buffer.add(sentence.get(k));
        		
				ArrayList<String[]> stack = new ArrayList<String[]>(); 
				HashMap<String, String> arcs = new HashMap<String, String>();
				HashMap<String, String> labels = new HashMap<String, String>();
				printStackBuffer(stack, buffer);
				
				listOfTransitions = new ArrayList<String>();
				// while there are still words in the buffer or the stack does not hold a single word
				while( !buffer.isEmpty() || stack.size() != 1) {	
					// obtaining the transition for each position
					Transition transition = oracle.getTransition(stack, buffer, leftMostChilds, rightMostChilds, arcs);
					listOfTransitions.add(transition.type+"");
					// executing transition
					// shift -> updating the elements in the stack and buffer
					if(transition.type == 0) {
            			// These printed forms are the prefixes parsingWithListOfTransitions reads
            			// back.
            			System.out.println("SHIFT");
						stack.add(buffer.get(buffer.size()-1));
						buffer.remove(buffer.size()-1);
	            		printStackBuffer(stack, buffer);
					}
					else if (transition.type == 2) {
            			System.out.println("LEFT-ARC("+transition.label+")");
						arcs.put(stack.get(stack.size()-2)[0], stack.get(stack.size()-1)[0]);
						labels.put(stack.get(stack.size()-2)[0], transition.label);
						stack.remove(stack.size()-2);
	            		printStackBuffer(stack, buffer);
					}					
					else if (transition.type == 3) {
            			System.out.println("RIGHT-ARC("+transition.label+")");
						arcs.put(stack.get(stack.size()-1)[0], stack.get(stack.size()-2)[0]);
						labels.put(stack.get(stack.size()-1)[0], transition.label);
						stack.remove(stack.size()-1);						
	            		printStackBuffer(stack, buffer);
					}
				}
				// This blank line ends each sentence's transitions, so the i-th group read back
				// with -li belongs to the i-th sentence.
				System.out.println();
			}
		} catch (Exception e) {
	        e.printStackTrace();
		}
	}

	/** 
	 * Print stack and buffer lists
	 * @param stack: stack
	 * @param buffer: buffer
	 */	
	
	private void printStackBuffer(ArrayList<String[]> stack, ArrayList<String[]> buffer) {
		// The stack prints top first and the buffer next word first, each item as columns 1 and 4
		// joined by "-". The leading "[" lets the -li reader skip these lines.
		System.out.print("[");
		for(int i = stack.size()-1; i >= 0; i--) {
			System.out.print(stack.get(i)[1]+"-"+stack.get(i)[4]);
			if(i != 0) System.out.print(", ");
		}
		System.out.print("]");		
		System.out.print("[");
		for(int i = buffer.size()-1; i >= 0; i--) {
			System.out.print(buffer.get(i)[1]+"-"+buffer.get(i)[4]);
			if(i != 0) System.out.print(", ");
		}
		System.out.println("]");
	}
}
