package com.taldarix.evolution

/**
 * Listener interface for individuals and populations changes.
 */
interface Listener {
    /**
     * Observes the population.
     *
     * @param population
     * the Population to observe.
     */
    fun onPopulation(population: Population)

    /**
     * Observes the individual.
     *
     * @param individual
     * the Individual to observe.
     */
    fun onIndividual(individual: Individual)

    /**
     * Tells the listener that the population is done.
     *
     * @param population
     * Population
     */
    fun onPopulationDone(population: Population)

    /**
     * Tells the listener that the individual is done.
     *
     * @param individual
     * Individual
     */
    fun onIndividualDone(individual: Individual)
}
