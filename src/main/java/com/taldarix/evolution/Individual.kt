package com.taldarix.evolution

import co.touchlab.kermit.Logger
import com.taldarix.evolution.Individual.Dominance.DOMINATED
import com.taldarix.evolution.Individual.Dominance.DOMINATING
import com.taldarix.evolution.Individual.Dominance.INCOMPARABLE
import java.util.concurrent.atomic.AtomicLong

/**
 * Individuals are members of a population. They have
 * objectives and possibly constraints that are to be minimized. An individual
 * has a particular rank in the population, a mark, and an attached information
 * which depending on the configuration of the evolutionary algorithm may vary
 * in its representation. Individuals bear a genome to
 * which population operators are applied.
 */
open class Individual {
    /**
     * Objectives are minimized. The constructor fills them with Double.MAX_VALUE, so an
     * unevaluated individual starts at the worst possible value.
     */
    private var objectives: DoubleArray

    /**
     * @return the number of objectives of this individual
     */
    fun numObjectives(): Int {
        return objectives.size
    }

    /**
     * @return the first (maybe only) objective value
     */
    fun firstObjective(): Double {
        return objectives[0]
    }

    /**
     * @param index
     * int
     * @return double
     */
    fun objective(index: Int): Double {
        return objectives[index]
    }

    /**
     * @param d
     * double
     */
    fun setFirstObjective(d: Double) {
        objectives[0] = d
        // Only this setter updates selectionWeight, e.g. d = 0 gives 1.0 and d = 3 gives 0.25.
        // setObjective(0, d) leaves the weight unchanged.
        selectionWeight = 1.0 / (1.0 + d)  // lower is better
    }

    /**
     * @param index
     * int
     * @param d
     * double
     */
    fun setObjective(index: Int, d: Double) {
        objectives[index] = d
    }

    /**
     * Fitness accumulated through addFitness().
     */
    var accumulatedFitness = 0.0

    /**
     * Can be used to store an individual's non-dominated
     * front rank.
     */
    var rank = -1

    /**
     * Derived from the first objective as 1 / (1 + objective).
     */
    var selectionWeight = 0.0
        private set

    /**
     * Maintains information on an Individual's constraint violation - used
     * to order an infeasible population.
     */
    var constraintViolation = 0.0

    /**
     * Used by mutators as the probability of mutating a gene.
     */
    var violation: Double = 0.0

    /**
     * A flag indicating whether the individual has been evaluated.
     */
    var evaluated: Boolean = false

    /**
     * A flag indicating that an Individual has been "marked".
     */
    var isMarked: Boolean = false

    /**
     * A numeric that allows biasing of an individual during any stage of the
     * evolution process. How the scale is used depends on the evolutionary
     * operator.
     *
     * @return the scale factor
     */
    var scale: Double = 1.0

    /**
     * A mechanism that allows attachment of a 'value type'.
     */
    private var attachment: Any? = null

    /**
     * @return a copy of this individual with a new id
     */
    open fun copy(): Individual {
        val clone = this.newInstance()
        // Objectives and genome are copied, while attachment and owner are shared with the
        // original. The clone always gets a fresh id.
        clone.objectives = objectives.copyOf()
        clone.genome = genome.copy()
        clone.accumulatedFitness = accumulatedFitness
        clone.selectionWeight = selectionWeight
        clone.rank = rank
        clone.attachment = attachment
        clone.constraintViolation = constraintViolation
        clone.violation = violation
        clone.evaluated = evaluated
        clone.isMarked = isMarked
        clone.scale = scale
        clone.owner = owner
        clone.id = nextId()
        LOG.d { "Cloning, id, lastId ${clone.id}, $idCounter" }

        return clone
    }

    /**
     * The population associated with this individual.
     */
    private var owner: Population? = null

    fun setOwner(owner: Population?) {
        this.owner = owner
    }

    /**
     * The current state of the individual's genome.
     */
    var genome: Genome

    /**
     * Accumulates a fitness value for this individual.
     *
     * @param fit
     * double
     */
    fun addFitness(fit: Double) {
        this.accumulatedFitness += fit
    }

    /**
     * Evaluates the individual. The default implementation resets the genome.
     *
     * @see Individual.setFirstObjective
     * @see Individual.addFitness
     */
    open fun evaluate() {
        genome.reset()
    }

    /**
     * Compares the objectives of this individual with those of another one,
     * allowing a small tolerance for round-off error.
     *
     * @param other
     * Individual
     * @return Dominance
     */
    fun compareDominance(other: Individual): Dominance {
        var lessThanOrEqualCnt = 0
        var equalCnt = 0
        var index: Int
        //voodo tolerance for round-off error
        val fudge = 0.0000000001
        val size = objectives.size

        // use 'fudge factors' to account for sufficiently similar values
        index = 0
        // Counts the leading objectives where this is no worse than other within fudge. The loop
        // stops at the first failure, so the count reaches size only if every objective passes.
        while (index < size && objectives[index] <= other.objectives[index] + fudge) {
            lessThanOrEqualCnt++
            if (other.objectives[index] < objectives[index] + fudge) {
                equalCnt++
            }
            index++
        }

        // Example: (1.0, 2.0) against (1.0, 3.0) gives 2 no-worse and 1 equal, so the result is
        // DOMINATING. With zero objectives both counts are 0 and the result is INCOMPARABLE.
        if (lessThanOrEqualCnt == size) {
            return if (equalCnt == size) {
                INCOMPARABLE
            } else {
                DOMINATING
            }
        } else {
            lessThanOrEqualCnt = 0
            equalCnt = 0
        }

        index = 0
        // Same test with the roles of this and other swapped.
        while (index < size && other.objectives[index] <= objectives[index] + fudge) {
            lessThanOrEqualCnt++
            if (objectives[index] < other.objectives[index] + fudge) {
                equalCnt++
            }

            index++
        }

        if (lessThanOrEqualCnt == size) {
            return if (equalCnt == size) {
                INCOMPARABLE
            } else {
                DOMINATED
            }
        } else {
            return INCOMPARABLE
        }
    }

    /**
     * Determines the dominance of this individual over the other one, taking
     * constraint violations into account first.
     *
     * @param other
     * Individual
     * @return Dominance
     */
    fun dominanceTo(other: Individual): Dominance {
        // if this is feasible and the challenger is not
        if ((constraintViolation <= 0.0) && (other.constraintViolation > 0.0)) {
            // A violation of 0.0 or less counts as feasible and beats any infeasible individual.
            return DOMINATING
        } else if ((other.constraintViolation <= 0.0) && (this.constraintViolation > 0.0)) {
            return DOMINATED
        } // both are feasible, compare dominanve
        else if ((constraintViolation <= 0.0) && (other.constraintViolation <= 0.0)) {
            // The single-objective comparison below is exact and does not use the fudge tolerance
            // of compareDominance.
            if (this.numObjectives() > 1) {

                return this.compareDominance(other)
            } else {
                // case with one optimized value
                if (this.firstObjective() < other.firstObjective()) {
                    return DOMINATING
                } else if (other.firstObjective() < this.firstObjective()) {
                    return DOMINATED
                } else {
                    return INCOMPARABLE
                }
            }
        } // both are infeasible
        else {
            // Equal violations are INCOMPARABLE, as equal single objectives are above.
            if (this.constraintViolation < other.constraintViolation) {
                return DOMINATING
            } else if (other.constraintViolation < this.constraintViolation) {
                return DOMINATED
            } else {
                return INCOMPARABLE
            }
        }
    }

    /**
     * Returns a newly instantiated empty object of this object's type.
     *
     * @return the new instance
     */
    protected open fun newInstance(): Individual {
        // Subclasses override this so that copy() returns their own type. Without an override,
        // clones are plain Individual objects.
        return Individual()
    }

    /**
     * Id drawn from a global counter.
     */
    private var id: Long

    /**
     * Creates an instance whose objectives are all set to Double.MAX_VALUE.
     *
     * @param numObjectives
     * int
     */
    @JvmOverloads
    constructor(numObjectives: Int = 1) {
        objectives = DoubleArray(numObjectives) { Double.MAX_VALUE }
        this.genome = EmptyGenome
        // Ids come from a process-wide counter, so they are unique across individuals and start at
        // 1.
        this.id = nextId()
    }

    /**
     * Encodes dominance between individuals.
     */
    enum class Dominance {
        DOMINATING, DOMINATED, INCOMPARABLE
    }

    companion object {
        private val idCounter = AtomicLong(0)

        private val LOG = Logger.withTag("Individual")

        private fun nextId(): Long {
            return idCounter.addAndGet(1)
        }
    }
}
