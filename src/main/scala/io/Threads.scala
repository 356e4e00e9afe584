package io

import java.util.concurrent.{ExecutorService, Executors, ThreadFactory}

object Threads {
  /**
   * Two processors are held back, e.g. 8 processors give 6 Cores and 3 PerPlayerCores, but never
   * fewer than 2 Cores, so each player has at least its own thread.
   */
  val Cores: Int = (Runtime.getRuntime.availableProcessors - 2) max 2
  val PerPlayerCores: Int = Cores / 2
  val Timeout: Int = 10

  /**
   * A single-thread pool whose threads belong to the given group.
   */
  def newPool(group: ThreadGroup): ExecutorService = Executors.newFixedThreadPool(1, new ThreadFactory {
    def newThread(r: Runnable) = new Thread(group, r)
  })
}
