/*
 * Clears the population and refills it with copies of its prototype, evaluating each copy before
 * adding it, and addIndividual makes this population each copy's owner.
 */
package com.taldarix.evolution

import co.touchlab.kermit.Logger

/** A simple initializer fills a population with copies of its prototype. */
class SimpleInitializer : PopulationOperator() {
    companion object {
        private val logger = Logger.withTag("SimpleInitializer")
    }

    override fun visit(population: Population) {
        population.clearIndividuals()
        for (i in 0 until population.generation) {
            logger.d { "Simple Initializer calling clone" }
            val individual = population.prototype.copy()
            individual.evaluate()
            population.addIndividual(individual)
        }
    }
}
