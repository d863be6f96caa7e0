package pritavan;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gold-transition oracle: compares token ids (column 0), heads (column 6) and labels (column 7).
 */
public class Oracle {

	// transition codes: 0 = shift, 1 = reduce, 2 = left-arc, 3 = right-arc
	public Transition getTransition(ArrayList<String[]> stack,
			ArrayList<String[]> buffer, HashMap<String, String> leftMostChilds,
			HashMap<String, String> arcs) {

		if (stack.isEmpty())
			return new Transition(0, null);

		// Stack top and buffer front are the last list elements, so an empty buffer throws here.
		String id = stack.get(stack.size() - 1)[0];
		String head = stack.get(stack.size() - 1)[6];
		String id2 = buffer.get(buffer.size() - 1)[0];
		String head2 = buffer.get(buffer.size() - 1)[6];
		String lmc2 = leftMostChilds.get(id2);
		// A missing leftmost child counts as head 0, which skips the comparisons below.
		if (lmc2 == null)
			lmc2 = "0";

		if (id2.equals(head))
			if (Parser.labelled)
				return new Transition(2, stack
						.get(stack.size() - 1)[7]);
			else
				return new Transition(2, null);
		else if (id.equals(head2))
			if (Parser.labelled)
				return new Transition(3, buffer.get(buffer.size() - 1)[7]);
			else
				return new Transition(3, null);
		else if (!head.equals("0")
				&& ((!head2.equals("0") && Integer.parseInt(head2) < Integer
						.parseInt(id))
				|| (!lmc2.equals("0") && Integer.parseInt(lmc2) < Integer
						.parseInt(id))))
			return new Transition(1, null);
		else if ((!head2.equals("0") && Integer.parseInt(head2) <= Integer
				.parseInt(id))
				|| (!lmc2.equals("0") && Integer.parseInt(lmc2) <= Integer
						.parseInt(id)))
			return new Transition(0, null);
		else
			return new Transition(0, null);

	}

}
