/*
 * Pairs a transition label with an integer type, defaulting to null and 0.
 */
package talretix;

public class Transition{
	public String label;
	
	int type=0;
	
	public Transition(){
		this.label=null;
		this.type=0;
	}
	public Transition(int type, String label){
		this.type=type;
		this.label=label;
	}
}
