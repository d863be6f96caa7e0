/*
 * Holds one transition's type code and label, null when unlabelled.
 */
package pritavan;

public class Transition{
	public Transition(){
		label = null;
		type = 0;
	}
	public Transition(int type, String label){
		this.type = type;
		this.label = label;
	}
	public String label;
	int type = 0;
}
