package com.taldarix.evolution

import com.taldarix.random.RandomSource
import kotlin.math.max
import kotlin.math.min

/**
 * A Gene that represents a closed interval on the real number line containing
 * all real numbers between some lower and upper values. Initial values are
 * uniformly distributed samples of a real interval. Mutations are generated
 * from a zero-mean normal distribution with a specified standard deviation and
 * bounded to be inclusive of the interval.
 */
class BoundedDoubleGene(
    private val lowerBound: Double,
    private val upperBound: Double,
    private val sigma: Double,
    private val random: RandomSource
): Gene<Double> {
    /**
     * Draws a value from a uniform distribution in the lower and upper bounds.
     */
    fun drawUniform(): Score.Value {
        // Gives a value in [lowerBound, upperBound) when nextDouble returns a value in [0.0, 1.0).
        return Score.Value(lowerBound + (random.nextDouble() * (upperBound - lowerBound)))
    }

    /**
     * Adds a Gaussian distributed value, scaled by sigma, to the candidate.
     * The result is clamped to the lower and upper bounds of the gene.
     */
    override fun mutate(candidate: Score): Score {
        // The candidate must be a Score.Value, otherwise a ClassCastException is thrown.
        val incremented = (candidate as Score.Value).value + random.nextGaussian() * sigma
        val bounded = min(incremented, upperBound)
        // Example: with bounds 0 and 1, candidate 0.9, Gaussian 0.5 and sigma 0.4, the value 1.1
        // is clamped to 1.0.
        val clamped = max(bounded, lowerBound)
        return Score.Value(clamped)
    }

    override fun create(): Score {
        return drawUniform()
    }
}
