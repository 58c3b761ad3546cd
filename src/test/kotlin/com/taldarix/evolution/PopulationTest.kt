/*
 * Tests Population's list management, sorting, deep copy, generation advance, evaluation and the
 * initializer. A scored population sorts ascending by first objective. advanceGeneration folds the
 * elites back in and keeps copies of the best numElites. evaluate passes only unmarked individuals
 * to a Listener unless alwaysEvaluate is set. SimpleInitializer reads the starting size from
 * generation and fills the population with randomised copies of the prototype.
 */
package com.taldarix.evolution

import com.taldarix.random.MersenneTwister
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

class PopulationTest {
    private val random = MersenneTwister(11)

    /**
     * Each individual carries its objective both as gene 0 and as its first objective.
     */
    private fun scored(vararg objectives: Double) = Population(prototype(random)).apply {
        for (d in objectives) addIndividual(individual(random, d).apply { setFirstObjective(d) })
    }

    @Test
    fun keepsIndividualsAndElites() {
        val population = scored(3.0, 1.0)
        val a = population.getIndividual(0)
        population.addIndividual(a)
        val b = individual(random, 0.0)
        population.insertIndividual(1, b)
        population.insertIndividual(0, b)
        // The repeated add of a and the second insert of b are both ignored, which leaves a (3.0),
        // b (0.0), then the 1.0 individual.
        assertEquals(listOf(3.0, 0.0, 1.0), population.individuals.map { values(it)[0] })
        population.setIndividual(2, a)
        // Index 5 is out of range and is expected to leave the three individuals untouched.
        population.removeIndividual(5)
        assertEquals(3, population.size)
        population.removeIndividual(1)
        // setIndividual, unlike add and insert, accepted a second reference to a.
        assertEquals(listOf(a, a), population.individuals)
        population.addElite(b)
        population.addElite(b)
        population.addElites(listOf(b))
        assertEquals(2, population.elites.size)
    }

    @Test
    fun sortsByObjectiveAndByFitness() {
        val population = scored(3.0, 1.0, 2.0)
        population.sortIndividuals()
        assertEquals(listOf(1.0, 2.0, 3.0), population.individuals.map { it.firstObjective() })
        population.individuals.forEach { it.addFitness(it.firstObjective()) }
        val byFitness = population.individuals.sortedWith(population.FitnessComparator())
        // FitnessComparator puts the highest accumulated fitness first.
        assertEquals(listOf(3.0, 2.0, 1.0), byFitness.map { it.accumulatedFitness })
    }

    @Test
    fun copyIsDeep() {
        val population = scored(3.0, 1.0).apply { numElites = 1; alwaysEvaluate = true }
        val copy = population.copy()
        assertEquals(1, copy.numElites)
        assertTrue(copy.alwaysEvaluate)
        // The copy holds new individuals with their own genomes, so editing it leaves the
        // original's gene 0 at 3.0.
        assertNotSame(population.getIndividual(0), copy.getIndividual(0))
        (copy.getIndividual(0).genome as Chromosome).setValue(0, Score.Value(0.0))
        assertEquals(3.0, values(population.getIndividual(0))[0])
    }

    @Test
    fun advanceGenerationMergesSortsAndKeepsTheBestAsElites() {
        val population = scored(4.0, 2.0, 3.0).apply { numElites = 2 }
        val elite = individual(random, 1.0).apply { setFirstObjective(1.0) }
        population.addElite(elite)
        population.advanceGeneration()
        // The elite 1.0 joins the list, the list is sorted, and the worst, 4.0, drops out so the
        // size stays at three.
        assertEquals(listOf(1.0, 2.0, 3.0), population.individuals.map { it.firstObjective() })
        assertEquals(listOf(1.0, 2.0), population.elites.map { it.firstObjective() })
        // Stored elites are copies, not the objects passed to addElite.
        assertNotSame(elite, population.elites[0])
    }

    @Test
    fun evaluatesUnmarkedIndividualsAndFlagsConvergence() {
        val population = scored(3.0, 1.0)
        population.getIndividual(0).isMarked = true
        val evaluator = SumOfSquares()
        population.evaluate(evaluator)
        // The marked individual 0 is skipped, only individual 1 reaches the listener, and
        // afterwards every individual is marked.
        assertEquals(listOf(population.getIndividual(1)), evaluator.seen)
        assertEquals(1, population.evaluationCount)
        assertTrue(population.individuals.all { it.isMarked })
        assertFalse(population.converged)

        population.alwaysEvaluate = true
        population.getIndividual(0).evaluated = true
        population.evaluate(evaluator)
        // alwaysEvaluate sends marked individuals too, and the count covers the latest call: 2
        // here, as 10 does for the ten-member population in RunTest.
        assertEquals(2, population.evaluationCount)
        // Setting evaluated on one individual is enough to turn converged on.
        assertTrue(population.converged)
    }

    @Test
    fun initializerFillsGenerationManyRandomisedCopies() {
        val population = Population(prototype(random)).apply { generation = 4 }
        SimpleInitializer().visit(population)
        assertEquals(4, population.size)
        val genomes = population.individuals.map { values(it) }
        // Four distinct genomes show that each copy was randomised rather than cloned unchanged.
        assertEquals(4, genomes.toSet().size)
        assertTrue(genomes.flatten().all { it in -5.0..5.0 })
    }
}
