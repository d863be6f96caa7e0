// Stand-in for the outside perceptron library, which no registry serves: only what brilator calls.
package perceptron;

import java.util.HashMap;
import java.util.Set;

/**
 * The weights that Perceptron.learn leaves, one vector a class seen in training.
 */
public class PerceptronModel {

	private HashMap<Integer, double[]> weights = new HashMap<Integer, double[]>();
	// Each update times the step it was made at, so that average() can tell how long it held.
	private HashMap<Integer, double[]> timed = new HashMap<Integer, double[]>();
	private Integer[] classes;

	PerceptronModel(Set<Integer> classes, int features){
		this.classes = classes.toArray(new Integer[0]);
		for (Integer c : classes){
			weights.put(c, new double[features+1]);
			timed.put(c, new double[features+1]);
		}
	}

	/**
	 * The class with the highest score; ties go to the lowest class number. A feature index never
	 * seen in training adds nothing.
	 */
	public int predict(Instance instance){
		int best = classes[0];
		double bestScore = Double.NEGATIVE_INFINITY;
		for (Integer c : classes){
			double score = score(weights.get(c), instance);
			if (score > bestScore){
				best = c;
				bestScore = score;
			}
		}
		return best;
	}

	private double score(double[] w, Instance instance){
		double score = 0;
		for (int i = 0; i < instance.indices.length; i++){
			if (instance.indices[i] < w.length)score += w[instance.indices[i]] * instance.values[i];
		}
		return score;
	}

	void update(Instance instance, int c, double sign, int step){
		double[] w = weights.get(c);
		double[] u = timed.get(c);
		for (int i = 0; i < instance.indices.length; i++){
			w[instance.indices[i]] += sign * instance.values[i];
			u[instance.indices[i]] += step * sign * instance.values[i];
		}
	}

	void average(int steps){
		for (Integer c : classes){
			double[] w = weights.get(c);
			double[] u = timed.get(c);
			for (int i = 0; i < w.length; i++)w[i] -= u[i] / steps;
		}
	}
}
