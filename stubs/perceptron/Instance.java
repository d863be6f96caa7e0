// Stand-in for the outside perceptron library, which no registry serves: only what brilator calls.
package perceptron;

/**
 * One line of an instance file: the class number, then "index:value" pairs.
 */
public class Instance {

	public int label;
	public int[] indices;
	public double[] values;

	public Instance(String line){
		String[] split = line.trim().split("\\s+");
		label = Integer.parseInt(split[0]);
		indices = new int[split.length-1];
		values = new double[split.length-1];
		for (int i = 1; i < split.length; i++){
			String[] pair = split[i].split(":");
			indices[i-1] = Integer.parseInt(pair[0]);
			values[i-1] = Double.parseDouble(pair[1]);
		}
	}
}
