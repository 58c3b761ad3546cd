/*
 * Checks that BoundedDoubleGene draws and mutations respect its bounds, and that a Chromosome
 * holds one value per gene, copies deeply and redraws on reset.
 */
package com.taldarix.evolution

import com.taldarix.random.MersenneTwister
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class GenomeTest {
    @Test
    fun geneDrawsInBoundsAndMutationIsClamped() {
        val random = MersenneTwister(1)
        val gene = BoundedDoubleGene(0.0, 1.0, 0.1, random)
        val drawn = List(1000) { (gene.create() as Score.Value).value }
        assertTrue(drawn.all { it >= 0.0 && it < 1.0 })
        // A uniform draw on [0, 1) should average near 0.5, and the test allows 0.45 to 0.55 over
        // 1000 draws.
        assertTrue(drawn.average() in 0.45..0.55)
        val moved = List(1000) { (gene.mutate(Score.Value(0.5)) as Score.Value).value }
        // Mutation must change some values but stay centred on the input, averaging within 0.01 of
        // 0.5.
        assertTrue(moved.any { it != 0.5 } && moved.average() in 0.49..0.51)
        val wide = BoundedDoubleGene(0.0, 1.0, 100.0, random)
        val clamped = List(100) { (wide.mutate(Score.Value(0.9)) as Score.Value).value }
        // A step of 100 on a range of width 1 pushes the mutations past a bound, so the test
        // expects only the two clamped bounds 0.0 and 1.0.
        assertEquals(setOf(0.0, 1.0), clamped.toSet())
    }

    @Test
    fun chromosomeResetsOneValuePerGeneAndCopiesIndependently() {
        val chromosome = prototype(MersenneTwister(2)).genome as Chromosome
        chromosome.reset()
        assertEquals(3, chromosome.size)
        chromosome.setValue(1, Score.Value(2.5))
        assertEquals(2.5, chromosome.getNumber(1))
        assertEquals(Score.Value(2.5), chromosome.getValue(1))
        val copy = chromosome.copy() as Chromosome
        copy.setValue(1, Score.Value(-1.0))
        assertEquals(2.5, chromosome.getNumber(1))
        val before = List(3) { chromosome.getNumber(it) }
        chromosome.reset()
        // Reset must redraw the genes, so the list of three values changes.
        assertNotEquals(before, List(3) { chromosome.getNumber(it) })
    }
}
