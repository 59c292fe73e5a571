/*
 * Top-down sampler whose pick from each conditional table row is made by
 * DoubleArrays.sampleUniformly. The private constructor leaves INSTANCE as its only object.
 */
package mark.reason.query;

import java.util.Random;

import mark.core.math.DoubleArrays;
import mark.core.shell.CliObject;
import mark.core.util.Singleton;

public class EvGeneratorTopDownUniform extends EvGeneratorTopDown implements Singleton, CliObject {
	private EvGeneratorTopDownUniform() {
	};

	public static final EvGeneratorTopDownUniform INSTANCE = new EvGeneratorTopDownUniform();

	@Override
	protected int sample(Random rand, double[] dist) throws Exception {
		return DoubleArrays.sampleUniformly(rand, dist);
	}
}
