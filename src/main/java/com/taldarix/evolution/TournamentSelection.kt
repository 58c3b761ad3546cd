package com.taldarix.evolution

import co.touchlab.kermit.Logger
import com.taldarix.random.MersenneTwister
import com.taldarix.random.RandomSource

/**
 * Selection operator that uses tournaments to determine the most fit
 * individuals to be survive to the next generation.
 */
class TournamentSelection(
    private var tournamentSize: Int = 2,
    private val selectionPressure: Double = 1.0,
    private val random: RandomSource = MersenneTwister()
): Selector {
    /**
     * Selects the 'strongest' individual from a randomly selected subgroup of the original population. An
     * individual is stronger when its first objective is lower.
     *
     * @param population
     * Population
     *
     * @return Individual
     */
    override fun select(population: Population): Individual {
        if (tournamentSize > population.size) {
            // The clamp is stored in tournamentSize, so it also applies to later calls with larger
            // populations.
            tournamentSize = population.size
            LOG.i { "\nNote: Tournament Size is Greater than Population Size. \n\t==> Setting Tournament Size to Population Size\n" }
        }

        // set up tournament participants
        val competitors = mutableSetOf<Int>()
        var competitorIndex = 0
        // Competitors are distinct indices. The loop ends because tournamentSize is at most the
        // population size.
        while (competitors.size < tournamentSize) {
            competitorIndex = random.nextInt(population.size)
            competitors.add(competitorIndex)
        }

        // who wins (lower fitness numbers are stronger)
        var championIndex = competitorIndex
        // The champion starts as the last index drawn. A competitor with a lower first objective
        // replaces it only with probability selectionPressure, so 0.0 never replaces it.
        for (competitor in competitors) {
            if (population.getIndividual(competitor).firstObjective() < population.getIndividual(championIndex).firstObjective() ) {
                // accept the stronger competitor with probability selectionPressure
                if (random.nextDouble() < selectionPressure) {
                    championIndex = competitor
                }
            }
        }
        return population.getIndividual(championIndex)
    }

    companion object {
        private val LOG = Logger.withTag("TournamentSelection")
    }
}
