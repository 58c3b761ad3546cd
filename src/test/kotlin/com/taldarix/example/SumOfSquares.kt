/*
 * Solves a three-variable sum-of-squares minimization from start to finish. A prototype individual
 * defines the genome, and a population of 40 with two elites is initialised from it. The chosen
 * step breeds by tournament, uniform crossover and Gaussian mutation, and it scores each
 * individual through an anonymous Listener. A Statistics monitor prints each generation's first
 * individual, and after the Stepper finishes the first elite is printed as the result.
 */
package com.taldarix.example

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.taldarix.evolution.BoundedDoubleGene
import com.taldarix.evolution.Chromosome
import com.taldarix.evolution.ElitistStep
import com.taldarix.evolution.GaussianMutator
import com.taldarix.evolution.Individual
import com.taldarix.evolution.Listener
import com.taldarix.evolution.ParallelRunner
import com.taldarix.evolution.Population
import com.taldarix.evolution.SimpleGenerationalBreeder
import com.taldarix.evolution.SimpleInitializer
import com.taldarix.evolution.Statistics
import com.taldarix.evolution.Stepper
import com.taldarix.evolution.TournamentSelection
import com.taldarix.evolution.UniformCrossover
import com.taldarix.random.MersenneTwister

/**
 * Example: minimizes x² + y² + z² with x, y, z in [-5, 5]. With the argument `parallel` the
 * individuals are evaluated on a thread pool by a ParallelRunner instead of an ElitistStep.
 */
fun main(args: Array<String>) {
    Logger.setMinSeverity(Severity.Info)
    // A fixed seed makes every run repeat the same random sequence.
    val random = MersenneTwister(2026)
    val prototype = Individual().apply {
        genome = Chromosome(List(3) { BoundedDoubleGene(-5.0, 5.0, 0.5, random) })
        violation = 0.3 // probability of mutating each gene
    }
    // SimpleInitializer reads the initial size from generation.
    val population = Population(prototype).apply { generation = 40; numElites = 2; modified = true }
    val evaluator = object : Listener {
        override fun onPopulation(population: Population) {}
        override fun onIndividual(individual: Individual) {
            val chromosome = individual.genome as Chromosome
            // The objective is x² + y² + z², which reaches its minimum of 0 at the origin.
            individual.setFirstObjective((0 until chromosome.size).sumOf { chromosome.getNumber(it).let { x -> x * x } })
        }
        override fun onPopulationDone(population: Population) {}
        override fun onIndividualDone(individual: Individual) {}
    }
    val step = if (args.firstOrNull() == "parallel") ParallelRunner() else ElitistStep()
    // Generation counter for the monitor's output, incremented inside the closure on each record
    // call.
    var generation = 0
    step.addPopulation(population)
    step.addInitializer(SimpleInitializer())
    step.addBreeder(SimpleGenerationalBreeder(TournamentSelection(2, 0.9, random), UniformCrossover(random), GaussianMutator(random)))
    step.addEvaluator(evaluator)
    step.monitor = object : Statistics() {
        override fun record(population: Population) {
            println("generation ${generation++}: best ${population.getIndividual(0).firstObjective()}")
        }
    }
    // Step size 30 gives 31 generations, following the n + 1 count shown in RunTest.
    Stepper().apply { setStepSize(30); addStage(step); run() }
    // Elites are kept best-first, as PopulationTest shows, so the first one is the best found.
    val best = step.getPopulation(0).elites.first()
    val chromosome = best.genome as Chromosome
    println("best ${best.firstObjective()} at ${List(chromosome.size) { chromosome.getNumber(it) }}")
}
