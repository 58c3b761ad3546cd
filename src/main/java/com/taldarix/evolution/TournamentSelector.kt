package com.taldarix.evolution

import com.taldarix.random.MersenneTwister
import com.taldarix.random.RandomSource

/**
 * Tournament selection. The general idea is to pick two individuals at random
 * and select the one that has lower rank, or has the same rank but higher
 * accumulated fitness.
 */
class TournamentSelector(
    private val random: RandomSource = MersenneTwister()
) : Selector {

    override fun select(pop: Population): Individual {
        val idx1 = random.nextInt(pop.individuals.size)
        val i1 = pop.getIndividual(idx1)

        // With one individual, the loop below could never find a different one and would not end.
        if (pop.individuals.size <= 1) return i1

        // draw until a different individual than the first one is picked
        var i2: Individual
        // Compares by identity, so the same reference listed twice still counts as the same
        // individual.
        do {
            i2 = pop.getIndividual(random.nextInt(pop.individuals.size))
        } while (i2 === i1)

        if (i1.rank < i2.rank) return i1
        if (i2.rank < i1.rank) return i2

        // Equal accumulated fitness goes to the second individual.
        return if (i1.accumulatedFitness > i2.accumulatedFitness) i1 else i2
    }
}
