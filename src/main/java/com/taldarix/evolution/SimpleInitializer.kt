package com.taldarix.evolution

/** A simple initializer fills a population with copies of its prototype. */
class SimpleInitializer : PopulationOperator() {
    companion object {
        private val logger = c.a.a.h.a.a("SimpleInitializer")
    }

    override fun initialize(population: Population) {
        population.clearIndividuals()
        // The number of copies made is population.generation, not a size. At generation 0 the
        // population is left empty.
        for (i in 0 until population.generation) {
            if (logger.a().a() <= c.a.a.n.Debug) {
                logger.a(c.a.a.n.Debug, logger.c(), null, "Simple Initializer calling clone")
            }
            val individual = population.prototype.copy()
            // Each copy is evaluated before it is added.
            individual.evaluate()
            population.addIndividual(individual)
        }
    }
}
