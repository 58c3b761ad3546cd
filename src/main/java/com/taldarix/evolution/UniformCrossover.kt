package com.taldarix.evolution

import com.taldarix.random.MersenneTwister
import com.taldarix.random.RandomSource

/**
 * Uniform crossover operator. The crossover
 * uniformly swaps genetic material between two individuals. Given that the
 * crossover is done on individual genes, this may be a degenerate crossover
 * with identical genes belonging to both individuals, in which case the
 * crossover just wastes energy.
 */
class UniformCrossover(random: RandomSource = MersenneTwister()): Crossover(random) {
    /**
     * Recombines a 'mama' and a 'papa' (chromosomes) to produce two children with the following scheme: for each
     * gene index, g in [0, geneLength) randomly select 'mama's gene (index g)
     * or 'papa's gene as daughter #1 and assign the other as daughter #2.
     *
     * @param p1 first parent chromosome
     * @param p2 second parent chromosome
     * @param daughter1 daughter 1 target chromosome
     * @param daughter2 daughter 2 target chromosome
     */
    override fun recombine(p1: Chromosome, p2: Chromosome,daughter1: Chromosome, daughter2: Chromosome) {

        // The length comes from p2, so p1 and both daughters must hold at least p2.size genes.
        val geneLength = p2.size

        for (gIndex in 0 until geneLength) {
            // Each index is decided independently with probability 0.5. Either way one daughter
            // gets p1's value and the other gets p2's, so the two daughters are complementary.
            if (random.nextDouble() < 0.5) {
                daughter1.setValue(gIndex, p2.getValue(gIndex))
                daughter2.setValue(gIndex, p1.getValue(gIndex))
            } else {
                daughter1.setValue(gIndex, p1.getValue(gIndex))
                daughter2.setValue(gIndex, p2.getValue(gIndex))
            }
        }
    }
}
