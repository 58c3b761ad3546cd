package com.taldarix.evolution

/** Recombine two individuals.
 *
 * Recombination methods are derived from the Recombiner interface.
 */
interface Recombiner {
    /**
     * Callers that need a single child use only child1.
     */
    fun recombine(parent1: Individual, parent2: Individual): Offspring
}
