/*
 * Exercises the breeding operators on small populations built from the fixtures.
 * TournamentSelection and TournamentSelector are checked for whom they pick, and UniformCrossover
 * for swapping genes and clearing the marked flag. GaussianMutator is checked for using violation
 * as its chance to mutate, and SimpleGenerationalBreeder for filling every offspring slot with a
 * new child. The marked flag matters because Population.evaluate skips marked individuals, so any
 * operator that changes a genome must clear it.
 */
package com.taldarix.evolution

import com.taldarix.random.MersenneTwister
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class OperatorsTest {
    private val random = MersenneTwister(21)

    /**
     * Each individual has genome (d, d) and first objective d, and is marked, so it counts as
     * already evaluated.
     */
    private fun population(vararg objectives: Double) = Population(prototype(random)).apply {
        for (d in objectives) addIndividual(individual(random, d, d).apply { setFirstObjective(d); isMarked = true })
    }

    @Test
    fun tournamentSelectionPrefersTheLowerObjectiveWithItsPressure() {
        val population = population(3.0, 1.0, 2.0, 4.0)
        val full = TournamentSelection(10, 1.0, random)
        // With pressure 1.0 and ten entrants drawn from four members, every tournament is expected
        // to return the lowest objective, 1.0.
        assertTrue(List(50) { full.select(population).firstObjective() }.all { it == 1.0 })
        val none = TournamentSelection(4, 0.0, random)
        // Pressure 0.0 must let a weaker entrant win at least once in 50 draws.
        assertTrue(List(50) { none.select(population).firstObjective() }.any { it != 1.0 })
    }

    @Test
    fun tournamentSelectorPrefersLowerRankThenHigherFitness() {
        val population = population(1.0, 2.0)
        // Rank decides first, so rank 0 wins over rank 1 despite its higher objective.
        population.getIndividual(1).rank = 0
        population.getIndividual(0).rank = 1
        val selector = TournamentSelector(random)
        assertTrue(List(20) { selector.select(population) }.all { it === population.getIndividual(1) })
        population.getIndividual(0).rank = 0
        population.getIndividual(0).addFitness(5.0)
        // Once the ranks tie, the individual with more accumulated fitness wins.
        assertTrue(List(20) { selector.select(population) }.all { it === population.getIndividual(0) })
        val single = population(1.0)
        assertSame(single.getIndividual(0), selector.select(single))
    }

    @Test
    fun uniformCrossoverGivesComplementaryUnmarkedChildren() {
        val crossover = UniformCrossover(random)
        val p1 = individual(random, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0).apply { setFirstObjective(0.0); isMarked = true }
        val p2 = individual(random, -1.0, -2.0, -3.0, -4.0, -5.0, -6.0).apply { setFirstObjective(0.0); isMarked = true }
        val (c1, c2) = crossover.recombine(p1, p2)
        for (g in 0 until 6) {
            // At every gene the two children hold the parents' two values between them, one each.
            assertEquals(setOf(values(p1)[g], values(p2)[g]), setOf(values(c1)[g], values(c2)[g]))
        }
        assertNotEquals(values(p1), values(c1))
        assertFalse(c1.isMarked || c2.isMarked)
        // A second parent with weight ~0 is never recombined.
        p2.setFirstObjective(1e12)
        val (k1, k2) = crossover.recombine(p1, p2)
        assertEquals(values(p1), values(k1))
        assertEquals(values(p2), values(k2))
        // Unrecombined children keep the parents' genomes and their marked flag, so they are not
        // evaluated again.
        assertTrue(k1.isMarked && k2.isMarked)
    }

    @Test
    fun gaussianMutatorMutatesWithTheViolationProbability() {
        val mutator = GaussianMutator(random)
        val individual = individual(random, 1.0, 2.0, 3.0).apply { isMarked = true; violation = 0.0 }
        // With violation 0.0 no gene changes and the mark stays.
        mutator.mutate(individual)
        assertEquals(listOf(1.0, 2.0, 3.0), values(individual))
        assertTrue(individual.isMarked)
        individual.violation = 1.0
        mutator.mutate(individual)
        // With violation 1.0 every gene is expected to move, and the changed individual loses its
        // mark.
        assertTrue(values(individual).zip(listOf(1.0, 2.0, 3.0)).all { (a, b) -> a != b })
        assertFalse(individual.isMarked)
    }

    @Test
    fun breederFillsEverySlotIncludingTheOddOne() {
        // Five is odd, so pairing leaves one slot over, yet the test still expects all five slots
        // to be replaced.
        val parents = population(1.0, 2.0, 3.0, 4.0, 5.0)
        val offspring = parents.copy()
        val before = offspring.individuals.toList()
        SimpleGenerationalBreeder(TournamentSelection(2, 1.0, random), UniformCrossover(random), GaussianMutator(random))
            .recombine(parents, offspring)
        assertEquals(5, offspring.size)
        for (child in offspring.individuals) {
            // Every slot must hold a fresh object, neither an earlier offspring nor a parent.
            assertTrue(before.none { it === child } && parents.individuals.none { it === child })
        }
    }
}
