/*
 * Holds one parser move: its type code and the relation label it attaches, if any.
 */
package brilator;

public class Transition {

	public String label;
	// 0 = shift, 1 = reduce, 2 = left-arc, 3 = right-arc
	int type = 0;
	
	public Transition(){
		label = null;
		type = 0;
	}
	
	public Transition(int type, String label){
		this.type = type;
		this.label = label;
	}
	
}
