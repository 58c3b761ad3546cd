/*
 * Holds one Score per gene: reset fills the values from each gene's create, callers read or
 * replace them by index, and copy shares the genes but not the values.
 */
package com.taldarix.evolution

/**
 * The implementation of a chromosome, essentially a holder for the genes'
 * values.
 */
class Chromosome(
    val genes: List<Gene<*>>,
    private val values: MutableList<Score> = ArrayList(genes.size)
) : Genome {

    override val size: Int
        get() = genes.size

    override fun reset() {
        // Clearing first keeps exactly one value per gene, in gene order; a new Chromosome's
        // default list stays empty until reset.
        values.clear()
        genes.forEach { gene -> values.add(gene.create()) }
    }

    fun getValue(idx: Int): Score = values[idx]

    fun setValue(idx: Int, value: Score) {
        values[idx] = value
    }

    fun getNumber(idx: Int): Double {
        val v = values[idx]
        // Throws ClassCastException when the stored Score is not a Score.Value.
        return (v as Score.Value).value
    }

    override fun copy(): Genome {
        // The new list lets setValue on the copy leave this chromosome unchanged.
        return Chromosome(genes, ArrayList(values))
    }
}
