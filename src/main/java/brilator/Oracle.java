/*
 * Picks the gold move for a training state by comparing the stack top s0 and the next buffer token
 * b0 with the treebank's head column (row index 0 is the id, 6 the head, 7 the label); Parser
 * applies the returned code.
 */
package brilator;

import java.util.ArrayList;
import java.util.HashMap;

public class Oracle {
	public Transition getTransition(ArrayList<String[]> stack, ArrayList<String[]> buffer, HashMap<String, String> leftMostChilds, HashMap<String, String> arcs){
		if(stack.isEmpty()){
			return new Transition(0, null);
		}
		else{		
			String s0Id = stack.get(stack.size()-1)[0];
			String s0Head = stack.get(stack.size()-1)[6];
			
			// The buffer's last element is its next token, and callers only ask while the buffer
			// is non-empty.
			String b0Id = buffer.get(buffer.size()-1)[0];
			String b0Head = buffer.get(buffer.size()-1)[6];
			
			String leftMostChildb0Id = leftMostChilds.get(b0Id);
			if (leftMostChildb0Id == null)leftMostChildb0Id = "0";
			
			if (b0Id.equals(s0Head)){
				if (Parser.labelled)return new Transition(2, stack.get(stack.size()-1)[7]);
				else return new Transition(2, null);
			}
			else if (s0Id.equals(b0Head)){			
				if (Parser.labelled)return new Transition(3, buffer.get(buffer.size()-1)[7]);
				else return new Transition(3, null);			
			}
			else if (!s0Head.equals("0") && ((!b0Head.equals("0") && Integer.parseInt(b0Head)<Integer.parseInt(s0Id)) || (!leftMostChildb0Id.equals("0") && Integer.parseInt(leftMostChildb0Id)<Integer.parseInt(s0Id)))){
				return new Transition(1, null);
			}
			else if ( (!b0Head.equals("0") && Integer.parseInt(b0Head)<=Integer.parseInt(s0Id)) || (!leftMostChildb0Id.equals("0") && Integer.parseInt(leftMostChildb0Id)<=Integer.parseInt(s0Id))) {
				return new Transition(0, null);
			}
			else return new Transition(0, null);			
		}
	}
	
}
