/*
 * Tests objective storage, the selection weight derived from the first objective, deep copying,
 * and two dominance checks. compareDominance is plain Pareto dominance over all objectives with a
 * small tolerance. dominanceTo orders by constraint violation first and falls back to the
 * objectives only when neither side is worse on violation.
 */
package com.taldarix.evolution

import com.taldarix.evolution.Individual.Dominance.DOMINATED
import com.taldarix.evolution.Individual.Dominance.DOMINATING
import com.taldarix.evolution.Individual.Dominance.INCOMPARABLE
import com.taldarix.random.MersenneTwister
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotSame

class IndividualTest {
    /**
     * Builds an individual with one objective slot per argument, each set in order, and the given
     * constraint violation.
     */
    private fun of(vararg objectives: Double, violation: Double = 0.0) = Individual(objectives.size).apply {
        objectives.forEachIndexed { i, d -> setObjective(i, d) }
        constraintViolation = violation
    }

    @Test
    fun objectivesWeightAndCopy() {
        val individual = individual(MersenneTwister(3), 1.0, 2.0)
        // An unscored individual reports Double.MAX_VALUE, the worst possible value when lower is
        // better.
        assertEquals(Double.MAX_VALUE, individual.firstObjective())
        individual.setFirstObjective(3.0)
        // The expected 0.25 matches 1 / (1 + 3.0) for a first objective of 3.0.
        assertEquals(0.25, individual.selectionWeight)
        val copy = individual.copy()
        assertNotSame(individual.genome, copy.genome)
        (copy.genome as Chromosome).setValue(0, Score.Value(9.0))
        copy.setObjective(0, 7.0)
        assertEquals(listOf(1.0, 2.0), values(individual))
        assertEquals(3.0, individual.firstObjective())
        assertEquals(0.25, copy.selectionWeight)
    }

    @Test
    fun paretoDominanceWithTolerance() {
        assertEquals(DOMINATING, of(1.0, 2.0).compareDominance(of(1.0, 3.0)))
        assertEquals(DOMINATED, of(1.0, 3.0).compareDominance(of(1.0, 2.0)))
        assertEquals(INCOMPARABLE, of(1.0, 3.0).compareDominance(of(2.0, 1.0)))
        // A 1e-12 difference falls within compareDominance's tolerance, so the two count as equal
        // and neither dominates.
        assertEquals(INCOMPARABLE, of(1.0, 2.0).compareDominance(of(1.0 + 1e-12, 2.0)))
    }

    @Test
    fun dominanceToWeighsViolationsFirst() {
        // Feasibility outranks objectives: zero violation beats a violation of 0.5 even with
        // objective 9.0 against 1.0.
        assertEquals(DOMINATING, of(9.0).dominanceTo(of(1.0, violation = 0.5)))
        assertEquals(DOMINATED, of(1.0, violation = 0.5).dominanceTo(of(9.0)))
        assertEquals(DOMINATING, of(1.0, violation = 0.2).dominanceTo(of(0.0, violation = 0.5)))
        assertEquals(DOMINATED, of(0.0, violation = 0.5).dominanceTo(of(1.0, violation = 0.2)))
        // Equal violations leave the pair incomparable here, even though the objectives differ.
        assertEquals(INCOMPARABLE, of(0.0, violation = 0.5).dominanceTo(of(1.0, violation = 0.5)))
        assertEquals(DOMINATING, of(1.0).dominanceTo(of(2.0)))
        // Unlike compareDominance, this single-objective case treats a 1e-12 gap as a real
        // difference.
        assertEquals(DOMINATED, of(1.0 + 1e-12).dominanceTo(of(1.0)))
        assertEquals(INCOMPARABLE, of(1.0).dominanceTo(of(1.0)))
        assertEquals(DOMINATING, of(1.0, 2.0).dominanceTo(of(1.0, 3.0)))
    }
}
