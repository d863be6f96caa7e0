// Stand-in for the outside perceptron library, which no registry serves: only what brilator calls.
package perceptron;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads an instance file, one Instance a non-empty line.
 */
public class DataReader {

	private String file;
	private BufferedReader reader;

	/**
	 * Opens the instance file named in args[0], which getInstances then reads.
	 */
	public void init(String[] args) throws IOException{
		file = args[0];
		reader = new BufferedReader(new FileReader(file));
	}

	public Instance[] getInstances(String file) throws IOException{
		BufferedReader br = file.equals(this.file) ? reader : new BufferedReader(new FileReader(file));
		ArrayList<Instance> instances = new ArrayList<Instance>();
		String line;
		while ((line = br.readLine()) != null){
			if (!line.trim().isEmpty())instances.add(new Instance(line));
		}
		br.close();
		return instances.toArray(new Instance[0]);
	}
}
