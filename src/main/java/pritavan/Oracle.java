/*
 * Picks the reference transition for a parser configuration from the gold heads in column 6 of
 * each token row, whose id is in column 0. The stack top and the buffer front are the last list
 * elements, and the buffer must not be empty once the stack is not. A head link between them gives
 * an arc labelled, when Parser.labelled is set, from the dependent's column 7. Reduce is chosen
 * when the top has a head and the front's head or leftmost child lies before it; every other case
 * shifts.
 */
package pritavan;

import java.util.ArrayList;
import java.util.HashMap;

public class Oracle {

	// transition codes: 0 = shift, 1 = reduce, 2 = left-arc, 3 = right-arc
	public Transition getTransition(ArrayList<String[]> stack,
			ArrayList<String[]> buffer, HashMap<String, String> leftMostChilds,
			HashMap<String, String> arcs) {

		if (stack.isEmpty())
			return new Transition(0, null);

		String s0Id = stack.get(stack.size() - 1)[0];
		String s0Head = stack.get(stack.size() - 1)[6];
		String b0Id = buffer.get(buffer.size() - 1)[0];
		String b0Head = buffer.get(buffer.size() - 1)[6];
		// A missing leftmost child is read as "0", which the reduce test skips.
		String leftMostChildb0Id = leftMostChilds.get(b0Id);
		if (leftMostChildb0Id == null)
			leftMostChildb0Id = "0";

		if (b0Id.equals(s0Head))
			if (Parser.labelled)
				return new Transition(2, stack
						.get(stack.size() - 1)[7]);
			else
				return new Transition(2, null);
		else if (s0Id.equals(b0Head))
			if (Parser.labelled)
				return new Transition(3, buffer.get(buffer.size() - 1)[7]);
			else
				return new Transition(3, null);
		else if (!s0Head.equals("0")
				&& ((!b0Head.equals("0") && Integer.parseInt(b0Head) < Integer
						.parseInt(s0Id))
				|| (!leftMostChildb0Id.equals("0") && Integer.parseInt(leftMostChildb0Id) < Integer
						.parseInt(s0Id))))
			return new Transition(1, null);
		else if ((!b0Head.equals("0") && Integer.parseInt(b0Head) <= Integer
				.parseInt(s0Id))
				|| (!leftMostChildb0Id.equals("0") && Integer.parseInt(leftMostChildb0Id) <= Integer
						.parseInt(s0Id)))
			return new Transition(0, null);
		else
			return new Transition(0, null);

	}

}
