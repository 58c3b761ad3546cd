/*
 * Shared test helpers build individuals over a three-gene chromosome bounded to [-5, 5], read
 * their gene values back as doubles, and score them through SumOfSquares, a Listener whose first
 * objective is the sum of squared gene values. SumOfSquares records each individual it sees under
 * a lock, because the ParallelRunner tests call it from several threads. It also checks that every
 * onIndividualDone follows onIndividual for the same individual.
 */
package com.taldarix.evolution

import com.taldarix.random.RandomSource

/** A prototype with a genome of [genes] values in [-5, 5]. */
fun prototype(random: RandomSource, genes: Int = 3) = Individual().apply {
    genome = Chromosome(List(genes) { BoundedDoubleGene(-5.0, 5.0, 0.5, random) })
    violation = 0.3
}

/** An individual whose chromosome holds the given values. */
fun individual(random: RandomSource, vararg values: Double) = prototype(random, values.size).apply {
    // Reset fills one value per gene before the given values overwrite them index by index.
    genome.reset()
    values.forEachIndexed { i, v -> (genome as Chromosome).setValue(i, Score.Value(v)) }
}

fun values(i: Individual) = (i.genome as Chromosome).let { c -> List(c.size) { c.getNumber(it) } }

/** Minimizes the sum of squares; records every individual it evaluates. */
open class SumOfSquares : Listener {
    val seen = mutableListOf<Individual>()
    override fun onPopulation(population: Population) {}
    override fun onIndividual(individual: Individual) {
        synchronized(seen) { seen += individual }
        individual.setFirstObjective(values(individual).sumOf { it * it })
    }
    override fun onPopulationDone(population: Population) {}
    override fun onIndividualDone(individual: Individual) {
        check(synchronized(seen) { individual in seen }) { "done before it was observed" }
    }
}
