package com.taldarix.evolution

import co.touchlab.kermit.Logger

/** An implementation of the basic generational breeding loop.
 */
class SimpleGenerationalBreeder : Reproduction {
    companion object {
        private val logger = Logger.withTag("SimpleGenerationalBreeder")
    }

    constructor()

    constructor(selector: Selector,
                crossover: Recombiner,
                mutator: Mutator) : super(selector, crossover, mutator)

    /**
     * offspring must already hold at least population.size individuals, because slots are
     * replaced by index.
     */
    override fun recombine(population: Population, offspring: Population) {
        // Missing parts are only logged, and the !! calls below then throw.
        if (selector == null || crossover == null || mutator == null) {
            logger.e { "Selector, Recombinator, or Mutator not set" }
        }

        var i= 0
        // Fills slots in pairs. Stopping before size - 1 keeps i + 1 in range. With size 5, slots
        // 0–3 are filled here and slot 4 below.
        while (i < population.size - 1) {
            val parent1 = selector!!.select(population)
            val parent2 = selector!!.select(population)

            val children = crossover!!.recombine(parent1, parent2)
            val child1 = children.child1
            val child2 = children.child2

            mutator!!.mutate(child1)
            mutator!!.mutate(child2)

            offspring.setIndividual(i, child1)
            offspring.setIndividual(i+1, child2)
            i += 2
        }

        // an odd population size leaves one slot for a single child
        if (population.size % 2 != 0) {
            val parent1 = selector!!.select(population)
            val parent2 = selector!!.select(population)
            // child2 is discarded.
            val child = crossover!!.recombine(parent1, parent2).child1

            mutator!!.mutate(child)

            offspring.setIndividual(population.size - 1, child)
        }
    }
}
