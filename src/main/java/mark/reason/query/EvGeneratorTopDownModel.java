/*
 * Top-down sampler whose pick from each conditional table row is made by
 * DoubleArrays.sampleAccordingToModel. The private constructor leaves INSTANCE as its only object.
 */
package mark.reason.query;

import java.util.Random;

import mark.core.math.DoubleArrays;
import mark.core.shell.CliObject;
import mark.core.util.Singleton;

public class EvGeneratorTopDownModel extends EvGeneratorTopDown implements Singleton, CliObject {
	private EvGeneratorTopDownModel() {
	};

	public static final EvGeneratorTopDownModel INSTANCE = new EvGeneratorTopDownModel();

	@Override
	protected int sample(Random rand, double[] dist) throws Exception {
		return DoubleArrays.sampleAccordingToModel(rand, dist);
	}
}
