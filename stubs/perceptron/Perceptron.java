// Stand-in for the outside perceptron library, which no registry serves: only what brilator calls.
package perceptron;

import java.util.TreeSet;

/**
 * Averaged multi-class perceptron: one weight vector a class; a wrong prediction adds the instance
 * to the gold class's weights and takes it from the predicted class's. The model keeps the average
 * of the weights over every step of every pass.
 */
public class Perceptron {

	public static PerceptronModel learn(Instance[] data, int iterations){
		TreeSet<Integer> classes = new TreeSet<Integer>();
		int features = 0;
		for (Instance instance : data){
			classes.add(instance.label);
			for (int index : instance.indices)features = Math.max(features, index);
		}
		PerceptronModel model = new PerceptronModel(classes, features);
		int step = 1;
		for (int it = 0; it < iterations; it++){
			for (Instance instance : data){
				int predicted = model.predict(instance);
				if (predicted != instance.label){
					model.update(instance, instance.label, 1.0, step);
					model.update(instance, predicted, -1.0, step);
				}
				step++;
			}
		}
		model.average(step);
		return model;
	}
}
