/*
 * Runs whole evolutions of the fixture problem through Stepper, with ElitistStep for serial
 * evaluation and ParallelRunner for a thread pool. setUp wires one population of twenty with two
 * elites, an initializer, a breeder, an evaluator and a Best monitor that records each
 * generation's lowest objective. run attaches an Observer that counts listener updates. The tests
 * check that elitism never lets the best get worse and that convergence stops a run after its
 * first generation. They also check that Stepper can stop, pause and log, and that ParallelRunner
 * evaluates, marks, counts, rethrows failures and ends its threads.
 */
package com.taldarix.evolution

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import com.taldarix.random.MersenneTwister
import kotlin.concurrent.thread
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class RunTest {
    private val random = MersenneTwister(31)

    /**
     * Called once per generation, so best.size counts the generations run.
     */
    private class Best : Statistics() {
        val best = mutableListOf<Double>()
        override fun record(population: Population) {
            best += population.individuals.minOf { it.firstObjective() }
        }
    }

    private class Observer(val onUpdate: (Int) -> Unit = {}) : PopulationObserver() {
        var calls = 0
        override fun update(pops: List<Population>) = onUpdate(++calls)
    }

    private fun <T : ElitistStep> setUp(step: T, evaluator: Listener = SumOfSquares(), size: Int = 20): T = step.apply {
        addPopulation(Population(prototype(random)).apply { generation = size; numElites = 2; modified = true })
        addInitializer(SimpleInitializer())
        addBreeder(SimpleGenerationalBreeder(TournamentSelection(2, 1.0, random), UniformCrossover(random), GaussianMutator(random)))
        addEvaluator(evaluator)
        monitor = Best()
    }

    private fun run(step: ElitistStep, generations: Int, observer: Observer) {
        step.listener = observer
        // A step size of n runs n + 1 generations, so generations - 1 yields exactly the number
        // asked for; 14 gives 15.
        Stepper().apply { setStepSize(generations - 1); addStage(step); run() }
    }

    private fun assertImprovesEachGeneration(step: ElitistStep) {
        val observer = Observer()
        run(step, 15, observer)
        val best = (step.monitor as Best).best
        assertEquals(15, best.size)
        assertEquals(15, observer.calls)
        // Two elites carry the best individual forward, so the minimum may stay level but must
        // never rise.
        assertTrue(best.zipWithNext().all { (a, b) -> b <= a }, "elitism keeps the best: $best")
        assertTrue(best.last() < best.first(), "$best")
    }

    /**
     * Pool threads are found by their name prefix.
     */
    private fun evalThreads() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("kevolve-eval") }

    @Test
    fun serialRunImprovesWithElitism() {
        assertImprovesEachGeneration(setUp(ElitistStep()))
    }

    @Test
    fun parallelRunImprovesAndShutsItsPoolDown() {
        assertImprovesEachGeneration(setUp(ParallelRunner(2)))
        evalThreads().forEach { it.join(2000) }
        // Once the run is over every pool thread must have ended, showing that the run shuts its
        // pool down.
        assertTrue(evalThreads().none { it.isAlive })
    }

    @Test
    fun convergenceEndsTheRunEarly() {
        val converging = object : SumOfSquares() {
            override fun onIndividual(individual: Individual) {
                super.onIndividual(individual)
                // Setting evaluated makes the population converge on its first evaluation.
                individual.evaluated = true
            }
        }
        for (step in listOf(setUp(ElitistStep(), converging), setUp(ParallelRunner(2), converging))) {
            val observer = Observer()
            run(step, 10, observer)
            assertEquals(1, (step.monitor as Best).best.size)
            // Convergence ends the run after one recorded generation and before any listener
            // update.
            assertEquals(0, observer.calls)
        }
    }

    @Test
    fun stepperStopsPausesAndLogs() {
        val stepper = Stepper()
        val stopping = setUp(ElitistStep())
        // The third update requests a stop, so three generations are recorded out of the eleven
        // that step size 10 would run.
        stopping.listener = Observer { if (it == 3) stepper.stopRequested = true }
        stepper.apply { setStepSize(10); addStage(stopping); run() }
        assertEquals(3, (stopping.monitor as Best).best.size)

        val paused = setUp(ElitistStep())
        val pausedStepper = Stepper().apply { setStepSize(2); addStage(paused); isPaused = true }
        val runner = thread { pausedStepper.run() }
        Thread.sleep(300)
        // While paused the stepper records nothing within 300 ms, and clearing isPaused lets it
        // finish all three generations.
        assertTrue((paused.monitor as Best).best.isEmpty())
        pausedStepper.isPaused = false
        runner.join(5000)
        assertEquals(3, (paused.monitor as Best).best.size)

        val logged = mutableListOf<String>()
        val writer = object : LogWriter() {
            override fun log(severity: Severity, message: String, tag: String, throwable: Throwable?) {
                if (tag == "Stepper") logged += message
            }
        }
        Logger.addLogWriter(writer)
        try {
            Stepper().apply { setStepSize(2); addStage(setUp(ElitistStep())); verbose = true; run() }
        } finally {
            // Removing the writer keeps this capture from affecting other tests through the shared
            // global Logger.
            Logger.setLogWriters(Logger.config.logWriterList - writer)
        }
        // Verbose mode logs each generation number formatted as a Double, three of them for step
        // size 2.
        assertEquals(listOf("Generation: 0.0", "Generation: 1.0", "Generation: 2.0"), logged)
    }

    @Test
    fun parallelEvaluationMarksCountsAndRethrows() {
        val evaluator = SumOfSquares()
        val runner = setUp(ParallelRunner(3), evaluator, size = 10)
        // initialize and evaluateGeneration are driven directly here, without a Stepper.
        runner.initialize()
        val population = runner.getPopulation(0)
        population.getIndividual(0).isMarked = true
        runner.evaluateGeneration()
        // Nine of ten are evaluated because the marked individual 0 is skipped.
        assertEquals(9, population.evaluationCount)
        assertEquals(9, evaluator.seen.size)
        assertTrue(population.individuals.all { it.isMarked })
        assertFalse(population.converged || runner.converged)

        population.alwaysEvaluate = true
        population.getIndividual(4).evaluated = true
        runner.evaluateGeneration()
        assertEquals(10, population.evaluationCount)
        // With alwaysEvaluate all ten are counted, and the population's converged flag also sets
        // the runner's.
        assertTrue(population.converged && runner.converged)

        val failing = setUp(ParallelRunner(3), object : SumOfSquares() {
            override fun onIndividual(individual: Individual) = error("broken evaluator")
        }, size = 10)
        failing.initialize()
        val thrown = assertFailsWith<RuntimeException> { failing.evaluateGeneration() }
        // The evaluator's exception reaches the caller wrapped, with the original exception as its
        // cause.
        assertEquals("broken evaluator", thrown.cause?.message)
        // Both runners are finished so that their pool threads end.
        runner.finishRun()
        failing.finishRun()
    }
}
