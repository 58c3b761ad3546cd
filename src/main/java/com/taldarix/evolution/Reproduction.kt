package com.taldarix.evolution

/**
 * Determines the way individuals are recombined into new populations.
 */
abstract class Reproduction {
    /**
     * An Operator that determines which Individuals go into a subsequent
     * Population.
     */
    var selector: Selector? = null
        private set

    /**
     * An Operator that blends the genomes of parent Individuals into a one or
     * more child Individuals with inherited genetic material.
     */
    var crossover: Recombiner? = null
        private set

    /**
     * An Operator that alters the genome of Individuals "in the next
     * generation", i.e. after recombination.
     */
    var mutator: Mutator? = null
        private set

    /**
     * Leaves selector, crossover and mutator null. Their setters are private, so they stay null
     * and subclasses built this way must not rely on them.
     */
    constructor() {
    }

    /**
     * @param selector
     * Selector
     * @param crossover
     * Recombiner
     * @param mutator
     * Mutator
     */
    constructor(selector: Selector, crossover: Recombiner, mutator: Mutator) {
        // These operators cannot be replaced after construction.
        this.selector = selector
        this.crossover = crossover
        this.mutator = mutator
    }

    /**
     * Executes the recombination of two populations using the assigned
     * operators.
     *
     * @param previousPopulation
     * the initial population before evolutionary operations.
     * @param newPopulation
     * the new population after recombination and mutation.
     */
    abstract fun recombine(
        previousPopulation: Population,
        newPopulation: Population
    )
}
