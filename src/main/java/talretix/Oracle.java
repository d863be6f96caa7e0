package talretix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/** 
 * It simulates the behavior of an oracle. It returns the correct transition for the current configuration.
 * We have three cases:
 * <ul>
 * 	  <li>The word s0 on top of the stack is the head of the word s1 below it. 
 * 	  In this case we perform a left arc and s1 is removed from the stack.</li>
 * 	  <li>The word s1 is the head of the word s0 on top of the stack and all the right children of s0 have already been attached. 
 * 	  In this case we perform a right arc and s0 is popped off.</li>
 * 	  <li>If none of the previous cases are enabled the transition selected is shift.</li>
 * </ul>
 *
 */
public class Oracle {
	
	/** 
	 * Getting the correct transition for the current configuration
	 * We have three cases:
	 * <ul>
	 * 	  <li>The word s0 on top of the stack is the head of the word s1 below it: left arc.</li>
	 * 	  <li>The word s1 is the head of s0 and all the right children of s0 have already been attached: right arc.</li>
	 * 	  <li>If none of the previous cases are enabled the transition selected is shift.</li>
	 * </ul>
	 * @param stack The current stack
	 * @param buffer The current buffer
	 * @param leftMostChilds Leftmost children for every word in the sentence
	 * @param rightMostChilds Rightmost children for every word in the sentence
	 * @param arcs already formed arcs
	 * @return returning the selected transition
	 */
	
	
	public Transition getTransition(ArrayList<String[]> stack,
			ArrayList<String[]> buffer, HashMap<String, String> leftMostChilds, HashMap<String, ArrayList<String>> rightMostChilds, 
			HashMap<String, String> arcs) {
	
		// With fewer than two items there is no pair to link, so the only move is shift.
		if(stack.size() < 2)
			return new Transition(0, null);
		
		// Column 0 holds the token id and column 6 its gold head, compared as strings. The root
		// row's head is "-1", so it is never linked as s1's dependent.
		String s0Id = stack.get(stack.size()-1)[0], s0Head = stack.get(stack.size()-1)[6];
		String s1Id = stack.get(stack.size()-2)[0], s1Head = stack.get(stack.size()-2)[6];

		// if s0 is the head of s1: left-arc (type 2)
		if(s0Id.equals(s1Head)) {
			// The label comes from column 7 of s1, the dependent that is removed.
			if(Parser.labelled)
				return new Transition(2, stack.get(stack.size()-2)[7]);
			else
				return new Transition(2, null);
		}
		// if s1 is the head of s0 and s0 has all its right children attached: right-arc (type 3)
		else if (s1Id.equals(s0Head) && allChildsToTheRightAttached(s0Id, rightMostChilds, arcs)) {
			// Here s0 is the dependent, so its own column 7 gives the label.
			if(Parser.labelled)
				return new Transition(3, stack.get(stack.size()-1)[7]);
			else
				return new Transition(3, null);
		}
		// if nothing else occurs we perform a shift (type 0)
		else{ 
			return new Transition(0, null);	
		}
	}

	/** 
	 * Check if all the right sided children of the word headId have already been attached or not
	 * @param headId the head id
	 * @param rightMostChilds the set of children of the head id
	 * @param arcs the sets of arcs already attached
	 * @return true if all the children are attached
	 */	
	
	private boolean allChildsToTheRightAttached(String headId, HashMap<String, ArrayList<String>> rightMostChilds, HashMap<String, String> arcs) {
		// if there is no child then we have no problem to perform a right-arc
		ArrayList<String> childs = rightMostChilds.get(headId);
		// No entry means no word in the sentence names s0 as its head.
		if(childs == null)
			return true;
		// if one of its children has not been attached we cannot perform a right arc
		Iterator<String> it = childs.iterator();
		while(it.hasNext()) {
			String s = it.next();
			// arcs is keyed by dependent id, so a missing key means that child has no head yet.
			// Every listed child counts, left ones included.
			if(arcs.get(s) == null)
				return false;
		}
		return true;
	}
}
