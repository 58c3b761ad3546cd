package com.taldarix.evolution

import co.touchlab.kermit.Logger
import com.taldarix.random.MersenneTwister
import com.taldarix.random.RandomSource

/**
 * Mutates a Double-valued individual according to a random, gaussian
 * distribution.
 */
class GaussianMutator(
    private val random: RandomSource = MersenneTwister()
): Mutator {
    /**
     * Mutates each gene of the individual's chromosome with a probability
     * given by the individual's violation. A violation that is not positive
     * results in no mutation.
     */
    override fun mutate(individual: Individual) {
        if (individual.violation > 0.0) {
            // Throws ClassCastException unless the genome is a Chromosome.
            val chromosome = individual.genome as Chromosome
            LOG.d { "Ga Ind Genotype Size: ${chromosome.size}" }
            for (i in 0 until chromosome.size) {
                // If nextDouble stays below 1.0, a violation of 1.0 or more mutates every gene.
                if (random.nextDouble() <= individual.violation) {
                    // An individual with any mutated gene is no longer marked.
                    individual.isMarked = false
                    // mutate gene
                    chromosome.setValue(i, chromosome.genes[i].mutate(chromosome.getValue(i)))
                }
            }
        }
    }

    companion object {
        private val LOG = Logger.withTag("GaussianMutator")
    }
}
