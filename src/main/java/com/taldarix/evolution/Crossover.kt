package com.taldarix.evolution

import com.taldarix.random.RandomSource

/**
 * Base operator for binary+ crossover.
 */
abstract class Crossover(protected val random: RandomSource) : Recombiner {
    protected open val crossoverPoint = 0

    /**
     * Children start as copies of the parents, so when crossover is skipped the offspring are
     * unchanged and keep their marked state.
     */
    final override fun recombine(i1: Individual, i2: Individual): Offspring {
        val child1 = i1.copy()
        val child2 = i2.copy()

        // Crossover happens with probability equal to the second parent's selectionWeight: a draw
        // at or below it triggers recombination.
        if (random.nextDouble() <= i2.selectionWeight) {
            if (i1.genome.size > crossoverPoint) {
                recombine(
                    i1.genome as Chromosome, i2.genome as Chromosome,
                    child1.genome as Chromosome, child2.genome as Chromosome
                )
                // Unmarking makes the evaluator score the recombined children again instead of
                // skipping them.
                child1.isMarked = false
                child2.isMarked = false
            }
        }

        return Offspring(child1, child2)
    }

    /**
     * Perform recombination between the given parents' genomes into the given
     * children's genomes.
     * 
     * @param p1
     *            parent 1's genome.
     * @param p2
     *            parent 2's genome.
     * @param c1
     *            child 1's genome.
     * @param c2
     *            child 2's genome.
     */
    protected abstract fun recombine(p1: Chromosome, p2: Chromosome, c1: Chromosome, c2: Chromosome)
}
